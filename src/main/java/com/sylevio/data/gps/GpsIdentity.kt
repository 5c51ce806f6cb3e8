/*
 * Builds content-derived identities for GPS location records. v1 validates a measurement and its
 * operation context and encodes both into versioned big-endian byte blocks. From their SHA-256
 * digests it derives a client location id, a measurement id and a payload hash, and returns them
 * with a wire map of the same data. legacy does the same from an old record's field map at version
 * 0, and sourceHash digests a request map. Every digest input passes through binary, which
 * prefixes a name and version so blocks of different kinds never share a prefix, while the private
 * writers fix each field's byte layout.
 */
package com.sylevio.data.gps

import com.sylevio.domain.model.GpsMeasurement
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.UUID

data class GpsIdentity(
    val wire: Map<String, Any?>,
    val payloadHash: String
) {
    /**
     * getValue throws if the key is missing; both factories put a String here, prefixed "c1:" or
     * "c0:".
     */
    val clientLocationId: String get() = wire.getValue("clientLocationId") as String

    companion object {
        fun v1(m: GpsMeasurement, c: GpsContext, network: String): GpsIdentity {
            // The index becomes the operation byte written into the client block: IDLE_DRIVER is
            // 0, DELIVERY 1, PICKUP 2; any other text gives -1 and throws.
            val operation = listOf("IDLE_DRIVER", "DELIVERY", "PICKUP").indexOf(c.operationType).takeIf { it >= 0 }
                ?: throw IllegalArgumentException("Failed requirement.")
            // Each operation fixes which ids may be set, e.g. PICKUP needs pickupId and purchaseId
            // but no deliveryId, and IDLE_DRIVER allows none of the four.
            require(
                when (operation) {
                    0 -> c.deliveryId == null && c.pickupId == null && c.purchaseId == null && c.routeId == null
                    1 -> c.deliveryId != null && c.pickupId == null && c.purchaseId == null
                    2 -> c.deliveryId == null && c.pickupId != null && c.purchaseId != null
                    else -> false
                }
            )
            require(network in setOf("WIFI", "MOBILE", "ETHERNET", "NONE", "UNKNOWN"))
            // The measurement bytes feed three digests: the measurement id, the client block (as
            // its hash) and the payload hash (in full).
            val mb = measurementBytes(m)
            // Optional ids are written in a fixed order, each behind a presence byte, so a missing
            // deliveryId cannot be mistaken for a shifted pickupId.
            val cb = binary("CLIENT", 1) {
                uuid(it, c.ownerUserId)
                uuid(it, c.driverId)
                it.writeByte(operation)
                listOf(c.deliveryId, c.pickupId, c.purchaseId, c.vehicleId, c.routeId).forEach { id -> optionalUuid(it, id) }
                it.write(sha(mb))
            }
            val id = sha(cb)
            val mid = sha(mb)
            val measurement = linkedMapOf<String, Any?>(
                "installationId" to m.installationId,
                "bootCount" to m.bootCount.toString(),
                "timeMillis" to m.timeMillis.toString(),
                "elapsedRealtimeNanos" to m.elapsedRealtimeNanos.toString(),
                "provider" to m.provider,
                "latitudeBits" to m.latitude.bits(),
                "longitudeBits" to m.longitude.bits(),
                "accuracyBits" to m.accuracyMeters?.bits(),
                "altitudeBits" to m.altitudeMeters?.bits(),
                "speedBits" to m.speedMetersPerSecond?.bits(),
                "bearingBits" to m.bearingDegrees?.bits()
            )
            // Longs travel as decimal strings and floating values as raw-bit hex, so the wire map
            // carries exactly the values that were hashed.
            return GpsIdentity(
                linkedMapOf(
                    "contractVersion" to 1,
                    "identityVersion" to 1,
                    "clientLocationId" to "c1:${id.hex()}",
                    "measurementId" to "m1:${mid.hex()}",
                    "ownerUserId" to c.ownerUserId,
                    "driverId" to c.driverId,
                    "operationType" to c.operationType,
                    "deliveryId" to c.deliveryId,
                    "pickupId" to c.pickupId,
                    "purchaseId" to c.purchaseId,
                    "vehicleId" to c.vehicleId,
                    "routeId" to c.routeId,
                    "measurement" to measurement,
                    "transport" to linkedMapOf("sourceBindingId" to null, "networkSource" to network)
                ),
                sha(binary("PAYLOAD", 1) { it.write(cb); it.write(mb) }).hex()
            )
        }

        fun legacy(owner: String, driver: String, lineage: String, localId: Long, original: Map<String, Any?>): GpsIdentity {
            // Rejects zero and negative local ids before any hashing.
            require(localId > 0)
            val digest = sha(
                binary("LEGACY", 0) {
                    uuid(it, owner)
                    uuid(it, lineage)
                    it.writeLong(localId)
                    // Missing or null keys encode as length -1; a value of the wrong type fails
                    // the cast, and missing coordinates make getValue throw.
                    listOf("vehicleId", "driverId", "routeId", "deliveryId").forEach { key -> string(it, original[key] as String?) }
                    f64(it, (original.getValue("latitude") as Number).toDouble())
                    f64(it, (original.getValue("longitude") as Number).toDouble())
                    listOf("speedMetersPerSecond", "headingDegrees", "accuracyMeters")
                        .forEach { key -> optionalFloat(it, (original[key] as Number?)?.toFloat()) }
                    listOf("operationType", "pickupId", "purchaseId", "networkSource", "timestampIso")
                        .forEach { key -> string(it, original[key] as String?) }
                }
            ).hex()
            return GpsIdentity(
                linkedMapOf(
                    "contractVersion" to 1,
                    "identityVersion" to 0,
                    "origin" to "ROOM15",
                    "clientLocationId" to "c0:$digest",
                    "measurementId" to null,
                    "ownerUserId" to owner,
                    "driverId" to driver,
                    "dbLineageId" to lineage,
                    "localId" to localId.toString(),
                    "original" to original.toMap()
                ),
                digest
            )
        }

        /**
         * The four counters must be canonical decimal strings (see decimal), and mode must be
         * ACTIVATE or HISTORY_ONLY or the call throws.
         */
        fun sourceHash(owner: String, driver: String, request: Map<String, Any?>): String =
            sha(
                binary("SOURCE", 1) {
                    uuid(it, owner)
                    uuid(it, driver)
                    uuid(it, request.getValue("registrationId") as String)
                    uuid(it, request.getValue("installationId") as String)
                    listOf("bootCount", "minElapsedNanos", "requestedAtMillis", "expectedActiveGeneration")
                        .forEach { key -> it.writeLong(decimal(request.getValue(key))) }
                    it.writeByte(
                        when (request["mode"]) {
                            "ACTIVATE" -> 1
                            "HISTORY_ONLY" -> 0
                            else -> throw IllegalArgumentException("Failed requirement.")
                        }
                    )
                }
            ).hex()

        fun decimal(value: Any?): Long {
            // Accepts only canonical non-negative integers: "42" gives 42, while "042", "-1" and a
            // Long value are rejected; text beyond Long.MAX_VALUE makes toLong throw.
            require(value is String && Regex("0|[1-9][0-9]*").matches(value))
            return value.toLong().also { require(it >= 0) }
        }

        /**
         * UUID.fromString also accepts uppercase or unpadded forms; comparing with toString
         * rejects them, so one id has one encoding.
         */
        fun canonicalUuid(value: String): UUID =
            UUID.fromString(value).also { require(it.toString() == value) }

        fun measurementBytes(m: GpsMeasurement): ByteArray {
            // Validation runs before encoding, so invalid input never reaches a digest.
            require(m.bootCount >= 0 && m.timeMillis > 0 && m.elapsedRealtimeNanos >= 0) { "LOCATION_MEASUREMENT_INVALID" }
            // Limits the provider to 128 UTF-8 bytes and rejects text that does not survive a
            // UTF-8 round trip, such as a lone surrogate.
            m.provider?.let { require(it.toByteArray().size <= 128 && String(it.toByteArray()) == it) }
            require(m.latitude.isFinite() && m.latitude in -90.0..90.0 && m.longitude.isFinite() && m.longitude in -180.0..180.0)
            m.accuracyMeters?.let { require(it.isFinite() && it >= 0f) }
            m.speedMetersPerSecond?.let { require(it.isFinite() && it >= 0f) }
            m.bearingDegrees?.let { require(it.isFinite() && it in 0f..<360f) }
            return binary("MEASUREMENT", 1) {
                uuid(it, m.installationId)
                it.writeLong(m.bootCount)
                it.writeLong(m.timeMillis)
                it.writeLong(m.elapsedRealtimeNanos)
                string(it, m.provider)
                f64(it, m.latitude)
                f64(it, m.longitude)
                optionalFloat(it, m.accuracyMeters)
                optionalDouble(it, m.altitudeMeters)
                optionalFloat(it, m.speedMetersPerSecond)
                optionalFloat(it, m.bearingDegrees)
            }
        }

        // Domain-separated encoding: "SSIL.GPS.<name>\0", a version byte, then the block's fields.
        private fun binary(name: String, version: Int, block: (DataOutputStream) -> Unit): ByteArray =
            ByteArrayOutputStream().also { stream ->
                DataOutputStream(stream).use {
                    it.write("SSIL.GPS.$name\u0000".toByteArray(Charsets.US_ASCII))
                    it.writeByte(version)
                    block(it)
                }
            }.toByteArray()

        /**
         * Writes 16 bytes, the high and low halves big-endian.
         */
        private fun uuid(output: DataOutputStream, id: String) {
            val value = canonicalUuid(id)
            output.writeLong(value.mostSignificantBits)
            output.writeLong(value.leastSignificantBits)
        }

        private fun optionalUuid(output: DataOutputStream, id: String?) {
            output.writeByte(if (id == null) 0 else 1)
            id?.let { uuid(output, it) }
        }

        private fun string(output: DataOutputStream, value: String?) {
            // Length -1 marks null, keeping it distinct from an empty string, which writes length
            // 0.
            if (value == null) output.writeInt(-1)
            else value.toByteArray().also { output.writeInt(it.size); output.write(it) }
        }

        // -0.0 is written as 0.0 so equal values always encode the same way.
        private fun f64(output: DataOutputStream, value: Double) {
            require(value.isFinite())
            output.writeDouble(if (value == 0.0) 0.0 else value)
        }

        private fun optionalFloat(output: DataOutputStream, value: Float?) {
            output.writeByte(if (value == null) 0 else 1)
            value?.let {
                require(it.isFinite())
                // -0f equals 0f, so it is written as positive zero, as in f64.
                output.writeFloat(if (it == 0f) 0f else it)
            }
        }

        private fun optionalDouble(output: DataOutputStream, value: Double?) {
            output.writeByte(if (value == null) 0 else 1)
            value?.let { f64(output, it) }
        }

        /**
         * Yields 16 lowercase hex digits of the raw bits: 1.0 gives "3ff0000000000000", and
         * toULong keeps -1.0 as "bff0000000000000" with no minus sign.
         */
        private fun Double.bits() = (if (this == 0.0) 0.0 else this)
            .toRawBits().toULong().toString(16).padStart(16, '0')

        /**
         * Same as for Double but 8 digits: 1.0f gives "3f800000".
         */
        private fun Float.bits() = (if (this == 0f) 0f else this)
            .toRawBits().toUInt().toString(16).padStart(8, '0')

        private fun sha(value: ByteArray) =
            MessageDigest.getInstance("SHA-256").digest(value)

        /**
         * Masking with 255 makes bytes above 127 print as two digits: byte -1 becomes "ff".
         */
        private fun ByteArray.hex() = joinToString("") { "%02x".format(it.toInt() and 255) }
    }
}
