/*
 * Pairs a wire map with local bookkeeping such as the payload hash and attempt count, and
 * serializes both together as one JSON object under "wire" and "local" keys.
 */
package com.sylevio.data.gps

import java.time.Instant

data class GpsEnvelope(val wire: Map<String, Any?>, val local: Map<String, Any?>) {
    val id: String get() = string(wire, "clientLocationId")
    val hash: String get() = string(local, "payloadHash")
    /**
     * Only an identityVersion that is numerically 0 counts as legacy, so a missing or non-numeric
     * value is treated as the newer format.
     */
    val legacy: Boolean get() = (wire["identityVersion"] as? Number)?.toInt() == 0
    // Legacy records carry the original ISO timestamp; newer ones store the measurement time in millis.
    val measurementAt: Instant get() = if (legacy) Instant.parse(string(gpsObject(wire["original"]), "timestampIso")).let { require(it.toEpochMilli() > 0L); Instant.ofEpochMilli(it.toEpochMilli()) } else Instant.ofEpochMilli(GpsIdentity.decimal(gpsObject(wire["measurement"])["timeMillis"]))

    fun encode(): String = GpsJson.encode(mapOf("wire" to wire, "local" to local))
    /**
     * Later pairs overwrite existing local keys with the same name, while the wire map stays
     * unchanged.
     */
    fun updateLocal(vararg changes: Pair<String, Any?>): GpsEnvelope = copy(local = local + changes)

    companion object {
        fun from(identity: GpsIdentity): GpsEnvelope = GpsEnvelope(identity.wire, mapOf("payloadHash" to identity.payloadHash, "attempts" to 0))
        fun decode(value: String): GpsEnvelope = GpsJson.decode(value).let { GpsEnvelope(gpsObject(it["wire"]), gpsObject(it["local"])) }
    }
}
