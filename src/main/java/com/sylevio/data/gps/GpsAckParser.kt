/*
 * Validates a GPS upload acknowledgement against the envelope that was sent and reduces it to a
 * GpsAckResult; any inconsistent field makes a require fail, so a partly valid response is never
 * returned.
 */
package com.sylevio.data.gps

import java.time.Instant

internal object GpsAckParser {
    @Suppress("CyclomaticComplexMethod")
    fun parse(status: Int, body: String?, expected: GpsEnvelope): GpsAckResult {
        // Only HTTP 200 with a body is parsed; anything else fails with GPS_PROTOCOL_ERROR.
        require(status == 200 && body != null) { "GPS_PROTOCOL_ERROR" }
        val payload = GpsJson.decode(body)
        version(payload, "contractVersion", 1)
        version(payload, "identityVersion", if (expected.legacy) 0 else 1)
        require(string(payload, "clientLocationId") == expected.id && string(payload, "receiptStatus") == "COMMITTED" && string(payload, "pendingDisposition") == "RETIRE")
        // The parsed receipt id is discarded; only the call's success matters.
        GpsIdentity.canonicalUuid(string(payload, "receiptId"))
        val measuredAt = Instant.parse(string(payload, "measurementAt"))
        val receivedAt = Instant.parse(string(payload, "receivedAt"))
        val retainedUntil = Instant.parse(string(payload, "receiptRetainUntil"))
        // The receipt must be kept at least 8 days (691,200 s) past receivedAt.
        require(measuredAt == expected.measurementAt && retainedUntil >= receivedAt.plusSeconds(8L * 24 * 60 * 60))
        val accepted = bool(payload, "accepted"); val promoted = bool(payload, "wasPromotedAsCurrent")
        val duplicate = bool(payload, "duplicate"); val paused = bool(payload, "pauseTracking")
        val outcome = string(payload, "outcome"); val original = string(payload, "originalOutcome")
        val rawReason = payload.getValue("reason")
        require(rawReason == null || rawReason is String)
        val reason = rawReason as String?
        require(outcome == if (duplicate) "DUPLICATE_REPLAY" else original)
        // E.g. replaying a NEW_APPLIED upload has promoted true but promotionAppliedThisRequest
        // false.
        require(bool(payload, "promotionAppliedThisRequest") == (!duplicate && promoted))
        require(paused == !accepted)
        // Each original outcome fixes accepted, promoted, code and the allowed reasons; an unknown
        // one throws.
        when (original) { "NEW_APPLIED" -> require(accepted && promoted && string(payload, "code") == "LOCATION_APPLIED" && reason == null)
            "STALE_ACCEPTED_NOT_PROMOTED" -> require(accepted && !promoted && string(payload, "code") == "LOCATION_STALE" && reason in setOf("OLDER_ORDER_KEY", "INACTIVE_SOURCE", "PRE_ACTIVATION_SAMPLE", "CLOSED_CONTEXT", "LEGACY_NO_MONOTONIC_TIME"))
            "REJECTED" -> require(!accepted && !promoted && string(payload, "code") == "LOCATION_REJECTED" && reason in setOf("TRACKING_DISABLED", "SOURCE_SUPERSEDED"))
            "OUTSIDE_SCHEDULE" -> require(!accepted && !promoted && string(payload, "code") == "LOCATION_OUTSIDE_OPERATIONAL_HOURS" && reason == "OUTSIDE_SCHEDULE")
            else -> throw IllegalStateException("GPS_PROTOCOL_ERROR")
        }
        // Rejected results must send revision as an explicit null, not omit it.
        if (accepted) require(GpsIdentity.decimal(payload.getValue("revision")) > 0) else require(payload.containsKey("revision") && payload["revision"] == null)
        // Legacy envelopes may only end as a stale legacy sample.
        if (expected.legacy) require(original == "STALE_ACCEPTED_NOT_PROMOTED" && reason == "LEGACY_NO_MONOTONIC_TIME")
        return GpsAckResult(accepted, original, reason, duplicate, paused)
    }
}
