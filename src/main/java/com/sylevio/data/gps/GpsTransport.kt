package com.sylevio.data.gps

/** Abstraction over the generated Retrofit service. */
interface GpsTransport {
    /**
     * The Retrofit implementation returns error statuses as results rather than throwing.
     */
    suspend fun capabilities(): GpsHttpResult
    suspend fun register(wire: Map<String, Any?>): GpsHttpResult
    suspend fun upload(wire: Map<String, Any?>): GpsHttpResult
}
