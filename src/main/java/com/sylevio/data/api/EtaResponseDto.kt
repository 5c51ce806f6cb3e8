/*
 * Holds ETA values; etaVisible defaults to false, the rest to null, and the Moshi @Json name
 * equals the property name.
 */
package com.sylevio.data.api

import com.squareup.moshi.Json

data class EtaResponseDto(
    val etaVisible: Boolean = false,
    val etaMinutes: Int? = null,
    val etaAt: String? = null,
    @Json(name = "estimatedTotalRouteTimeMinutes")
    val estimatedTotalRouteTimeMinutes: Int? = null
)
