package com.sylevio.appchofer.tracking

enum class TrackingAlertAction { HEALTHY, PAUSED, DEBOUNCED, REPEAT_SUPPRESSED, ALERT }

/**
 * Decides, on each watchdog run, whether a tracking failure is alerted. A failure must last the
 * disconnect grace before the first alert, and alerts repeat at most once per repeat window.
 * Times of 0 or less count as never set (the preferences store reads a missing time as 0).
 */
object TrackingAlertPolicy {
    data class Decision(
        val action: TrackingAlertAction,
        val failureStartedAtMillis: Long?,
        val failureDurationMillis: Long,
        val locationIsRecent: Boolean,
    )

    fun evaluate(
        nowMillis: Long,
        trackingExpected: Boolean,
        permissionsReady: Boolean,
        serviceActive: Boolean,
        lastLocationSentAtMillis: Long?,
        failureStartedAtMillis: Long?,
        lastAlertAtMillis: Long?,
        staleThresholdMillis: Long,
        disconnectGraceMillis: Long,
        alertRepeatMillis: Long,
    ): Decision {
        val lastSentAt = lastLocationSentAtMillis?.takeIf { it > 0 }
        val locationIsRecent = lastSentAt != null && nowMillis - lastSentAt in 0..staleThresholdMillis
        if (!trackingExpected) return Decision(TrackingAlertAction.PAUSED, null, 0L, locationIsRecent)
        if (permissionsReady && serviceActive && locationIsRecent) {
            return Decision(TrackingAlertAction.HEALTHY, null, 0L, true)
        }
        val failureStart = failureStartedAtMillis?.takeIf { it > 0 } ?: nowMillis
        val failureDuration = (nowMillis - failureStart).coerceAtLeast(0L)
        val lastAlertAt = lastAlertAtMillis?.takeIf { it > 0 }
        val action = when {
            failureDuration < disconnectGraceMillis -> TrackingAlertAction.DEBOUNCED
            lastAlertAt != null && nowMillis - lastAlertAt < alertRepeatMillis -> TrackingAlertAction.REPEAT_SUPPRESSED
            else -> TrackingAlertAction.ALERT
        }
        return Decision(action, failureStart, failureDuration, locationIsRecent)
    }
}
