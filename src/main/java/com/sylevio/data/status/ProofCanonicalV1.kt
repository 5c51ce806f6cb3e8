/*
 * Turns a proof command context into two encoded JSON payloads: a canonical one and a wire one.
 * Text, coordinates, timestamp and files are normalized and checked, and any breach throws. Both
 * payloads share one ordered map of common fields. The canonical payload puts version, kind and
 * root operation before those fields, while the wire payload puts only clientProofId before them.
 */
package com.sylevio.data.status

import java.math.BigDecimal
import java.text.Normalizer
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder

object ProofCanonicalV1 {
    /**
     * Formats every instant with exactly three fractional-second digits, so whole seconds are
     * written as .000.
     */
    private val UTC_MILLIS = DateTimeFormatterBuilder().appendInstant(3).toFormatter()

    fun freeze(context: ProofCommandContext): FrozenProofPayload {
        val receiver = text(context.receiverName, required = true)!!
        val notes = text(context.notes, required = false)
        val latitude = coordinate(context.gpsLat, 90)
        val longitude = coordinate(context.gpsLng, 180)
        val timestamp = context.timestamp?.let { UTC_MILLIS.format(parseInstant(it)) }
        // Sorting by role and then order gives the same sequence the ack validator expects.
        val files = context.files.map { it.normalized() }.sortedWith(compareBy<ProofFileV1> { it.role }.thenBy { it.order })
        val photos = files.filter { it.role == "PHOTO" }
        val signatures = files.filter { it.role == "SIGNATURE" }
        // Photo orders must run 0, 1, 2 with no gaps, so orders [0, 2] are rejected.
        require(photos.size <= PROOF_MAX_PHOTOS && photos.map { it.order } == photos.indices.toList())
        require(signatures.size <= 1 && signatures.all { it.order == 0 })
        require(files.sumOf { it.sizeBytes } <= PROOF_UPLOAD_MAX_TOTAL_BYTES)
        // Sorting by type and then id gives a stable list whatever order the revisions map has.
        val affected = context.revisions.entries
            .sortedWith(compareBy<Map.Entry<StatusOperation, String>> { it.key.type }.thenBy { it.key.id })
            .map { linkedMapOf("operationType" to it.key.type, "operationId" to it.key.id, "expectedRevision" to it.value) }
        val frozenFiles = files.map {
            linkedMapOf(
                "role" to it.role, "order" to it.order, "sha256" to it.sha256,
                "sizeBytes" to it.sizeBytes, "mimeType" to it.mimeType,
            )
        }
        val common = linkedMapOf<String, Any?>(
            "expectedRevision" to context.revisions.getValue(context.root),
            "affectedOperations" to affected,
            "receiverName" to receiver,
            "confirmation" to true,
            "gpsLat" to latitude,
            "gpsLng" to longitude,
            "notes" to notes,
            "timestamp" to timestamp,
            "files" to frozenFiles,
        )
        val canonical = linkedMapOf<String, Any?>(
            "version" to 1, "commandKind" to "PROOF",
            "operationType" to context.root.type, "operationId" to context.root.id,
        )
        canonical.putAll(common)
        val wire = linkedMapOf<String, Any?>("clientProofId" to context.clientProofId)
        wire.putAll(common)
        return FrozenProofPayload(StatusV1Json.encode(canonical), StatusV1Json.encode(wire))
    }

    // Normalizes line endings and Unicode form, trims, and maps blank text to null.
    private fun text(value: String?, required: Boolean): String? {
        // CRLF is converted first, so a lone CR does not turn it into two newlines.
        val normalized = value?.replace("\r\n", "\n")?.replace('\r', '\n')
            ?.let { Normalizer.normalize(it, Normalizer.Form.NFC).trim() }
            ?.takeIf { it.isNotEmpty() }
        require(!required || normalized != null)
        // The limit counts UTF-16 chars after trimming.
        normalized?.let { require(it.length <= 262144) }
        return normalized
    }

    private fun coordinate(value: String?, max: Int): String? {
        if (value == null) return null
        // Any parse failure is rethrown as an IllegalStateException with message INVALID_DECIMAL.
        val decimal = try { BigDecimal(value) } catch (e: Throwable) { error("INVALID_DECIMAL") }
        require(decimal.abs() <= BigDecimal(max))
        // For example, "45.5000" becomes "45.5" and "1E+2" becomes "100".
        return decimal.stripTrailingZeros().toPlainString().takeUnless { it == "-0" } ?: "0"
    }

    /**
     * Accepts the Z form first, then an explicit offset such as +02:00.
     */
    private fun parseInstant(value: String): Instant = runCatching { Instant.parse(value) }
        .getOrElse { OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }
}
