/*
 * Maps the tracking state to a Spanish status label, testing conditions in priority order so that
 * the first failing one decides the label.
 */
@file:JvmName("TrackingReadinessKt")

package com.sylevio.appchofer.tracking

fun trackingHealthLabel(
    reportingExpected: Boolean,
    hasRequirementsMissing: Boolean,
    serviceActive: Boolean,
    lastLocationSentAtMillis: Long?,
    nowMillis: Long,
    staleThresholdMillis: Long,
): String = when {
    !reportingExpected -> "Rastreo fuera de jornada"
    hasRequirementsMissing -> "Rastreo requiere atención"
    !serviceActive -> "Servicio de rastreo pendiente"
    lastLocationSentAtMillis == null -> "Sin ubicación confirmada"
    // The boundary is inclusive, and a send time later than now counts as stale. Example:
    // threshold 120000 and last 1000 give "recent" at now 121000, but at now 500 the result is the
    // stale label.
    nowMillis >= lastLocationSentAtMillis &&
        nowMillis - lastLocationSentAtMillis <= staleThresholdMillis -> "Ubicación confirmada recientemente"
    else -> "Sin ubicación reciente confirmada"
}
