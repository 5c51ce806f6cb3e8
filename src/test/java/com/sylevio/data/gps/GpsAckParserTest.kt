/*
 * Drives GpsAckParser.parse with acks built as maps and encoded by GpsJson, and checks which
 * outcomes become which GpsAckResult and which faulty acks are refused. The ack helper starts from
 * a body that echoes the expected envelope's id, identity version and measurement time. Each case
 * therefore differs from a valid ack only by its arguments or by named overrides. The refused
 * helper turns any exception from parse into true, so one assertTrue covers every kind of
 * rejection.
 */
package com.sylevio.data.gps

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GpsAckParserTest {
    /**
     * The ack builder copies this id into clientLocationId, so valid acks match it and the
     * clientLocationId override in refusesFaultyAcks does not.
     */
    private val id = "c1:" + "a".repeat(64)
    private val timeMillis = 1_760_000_000_000L
    private val envelope = GpsEnvelope(
        mapOf("clientLocationId" to id, "identityVersion" to 1.0, "measurement" to mapOf("timeMillis" to "$timeMillis")),
        mapOf("payloadHash" to "h"),
    )
    private val legacy = GpsEnvelope(
        mapOf("clientLocationId" to "c0:" + "b".repeat(64), "identityVersion" to 0.0,
            "original" to mapOf("timestampIso" to "2025-10-09T08:53:20.123456Z")),
        mapOf("payloadHash" to "h"),
    )

    /**
     * Derives the flags the parser cross-checks. pauseTracking is !accepted, and outcome becomes
     * DUPLICATE_REPLAY when duplicate is set while originalOutcome keeps the real one.
     * promotionAppliedThisRequest is true only for a promoted non-duplicate, and revision is "7"
     * when accepted and null otherwise. overrides comes after defaulted parameters, so callers
     * pass it by name.
     */
    private fun ack(
        original: String, code: String, reason: String?, accepted: Boolean, promoted: Boolean,
        duplicate: Boolean = false, expected: GpsEnvelope = envelope, vararg overrides: Pair<String, Any?>,
    ): String {
        val receivedAt = Instant.parse("2025-10-09T09:00:00Z")
        // receiptRetainUntil lies 8 × 86,400 = 691,200 seconds after receivedAt; refusesFaultyAcks
        // shows that an ack retained only one day past receivedAt is refused.
        val body = linkedMapOf<String, Any?>(
            "contractVersion" to 1, "identityVersion" to if (expected.legacy) 0 else 1,
            "clientLocationId" to expected.id, "receiptStatus" to "COMMITTED", "pendingDisposition" to "RETIRE",
            "receiptId" to "3f1c2a4e-5b6d-4e7f-8a9b-0c1d2e3f4a5b",
            "measurementAt" to expected.measurementAt.toString(), "receivedAt" to receivedAt.toString(),
            "receiptRetainUntil" to receivedAt.plusSeconds(8L * 86_400).toString(),
            "accepted" to accepted, "wasPromotedAsCurrent" to promoted, "duplicate" to duplicate,
            "pauseTracking" to !accepted, "outcome" to if (duplicate) "DUPLICATE_REPLAY" else original,
            "originalOutcome" to original, "reason" to reason,
            "promotionAppliedThisRequest" to (!duplicate && promoted), "code" to code,
            "revision" to if (accepted) "7" else null,
        )
        // putAll replaces keys already in the linked map in place, so an override changes one
        // field and leaves the rest valid.
        body.putAll(overrides)
        return GpsJson.encode(body)
    }

    /**
     * Any exception from parse, whatever its type, makes this true.
     */
    private fun refused(status: Int, body: String?, expected: GpsEnvelope = envelope) =
        runCatching { GpsAckParser.parse(status, body, expected) }.isFailure

    @Test
    fun outcomeTable() {
        // As the cases below show, the fourth result field follows duplicate and the fifth follows
        // pauseTracking; a fresh applied ack gives false for both.
        assertEquals(
            GpsAckResult(true, "NEW_APPLIED", null, false, false),
            GpsAckParser.parse(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true), envelope),
        )
        // A duplicate replay still reports the original outcome NEW_APPLIED, with only the
        // duplicate field set.
        assertEquals(
            GpsAckResult(true, "NEW_APPLIED", null, true, false),
            GpsAckParser.parse(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, duplicate = true), envelope),
        )
        assertEquals(
            GpsAckResult(true, "STALE_ACCEPTED_NOT_PROMOTED", "OLDER_ORDER_KEY", false, false),
            GpsAckParser.parse(200, ack("STALE_ACCEPTED_NOT_PROMOTED", "LOCATION_STALE", "OLDER_ORDER_KEY", true, false), envelope),
        )
        // A refused ack sets the last field because the builder makes pauseTracking !accepted.
        assertEquals(
            GpsAckResult(false, "REJECTED", "TRACKING_DISABLED", false, true),
            GpsAckParser.parse(200, ack("REJECTED", "LOCATION_REJECTED", "TRACKING_DISABLED", false, false), envelope),
        )
        assertEquals(
            GpsAckResult(false, "OUTSIDE_SCHEDULE", "OUTSIDE_SCHEDULE", false, true),
            GpsAckParser.parse(200, ack("OUTSIDE_SCHEDULE", "LOCATION_OUTSIDE_OPERATIONAL_HOURS", "OUTSIDE_SCHEDULE", false, false), envelope),
        )
        // A legacy envelope is acked at millisecond precision and only as stale with the legacy reason.
        assertEquals(
            GpsAckResult(true, "STALE_ACCEPTED_NOT_PROMOTED", "LEGACY_NO_MONOTONIC_TIME", false, false),
            GpsAckParser.parse(200, ack("STALE_ACCEPTED_NOT_PROMOTED", "LOCATION_STALE", "LEGACY_NO_MONOTONIC_TIME", true, false, expected = legacy), legacy),
        )
    }

    @Test
    fun refusesFaultyAcks() {
        val good = ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true)
        // A 409 is refused even with an otherwise well-formed body.
        assertTrue(refused(409, good))
        assertTrue(refused(200, null))
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("clientLocationId" to "c1:" + "f".repeat(64)))))
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("contractVersion" to 2))))
        // measurementAt must equal the envelope's measurement time.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("measurementAt" to "2020-01-01T00:00:00Z"))))
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("receiptRetainUntil" to "2025-10-10T09:00:00Z"))))
        // The flags must agree with the outcome and with each other.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_STALE", null, true, true)))
        // An accepted ack that asks to pause tracking contradicts itself.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("pauseTracking" to true))))
        // A stale ack needs a known reason: OLDER_ORDER_KEY and LEGACY_NO_MONOTONIC_TIME pass,
        // UNKNOWN does not.
        assertTrue(refused(200, ack("STALE_ACCEPTED_NOT_PROMOTED", "LOCATION_STALE", "UNKNOWN", true, false)))
        // A duplicate must report DUPLICATE_REPLAY as its outcome.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("outcome" to "NEW_APPLIED", "duplicate" to true))))
        // An accepted ack needs a positive revision; a refused one an explicit null.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, overrides = arrayOf("revision" to "0"))))
        assertTrue(refused(200, ack("REJECTED", "LOCATION_REJECTED", "SOURCE_SUPERSEDED", false, false, overrides = arrayOf("revision" to "3"))))
        // A legacy envelope acked as NEW_APPLIED is refused, even though its identity version and
        // measurement time match.
        assertTrue(refused(200, ack("NEW_APPLIED", "LOCATION_APPLIED", null, true, true, expected = legacy), legacy))
    }
}
