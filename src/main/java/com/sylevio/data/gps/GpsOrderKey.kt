/*
 * Gives GPS envelopes a total order and converts keys to and from string maps.
 */
package com.sylevio.data.gps

data class GpsOrderKey(val boot: Long, val elapsed: Long, val digest: String) : Comparable<GpsOrderKey> {
    /**
     * Fields are compared in turn: (3, 500, "a") sorts before (4, 10, "a"), and the digest string
     * only breaks ties.
     */
    override fun compareTo(other: GpsOrderKey): Int =
        compareValuesBy(this, other, GpsOrderKey::boot, GpsOrderKey::elapsed, GpsOrderKey::digest)

    /**
     * Numbers are written as decimal strings, and from() reads them back.
     */
    fun json(): Map<String, String> = mapOf(
        "boot" to boot.toString(), "elapsed" to elapsed.toString(), "digest" to digest)

    companion object {
        fun of(envelope: GpsEnvelope): GpsOrderKey {
            val measurement = gpsObject(envelope.wire["measurement"])
            return GpsOrderKey(GpsIdentity.decimal(measurement["bootCount"]),
                GpsIdentity.decimal(measurement["elapsedRealtimeNanos"]),
                string(envelope.wire, "measurementId").removePrefix("m1:"))
        }

        fun from(value: Map<String, Any?>): GpsOrderKey = GpsOrderKey(GpsIdentity.decimal(value["boot"]),
            GpsIdentity.decimal(value["elapsed"]), string(value, "digest"))
    }
}
