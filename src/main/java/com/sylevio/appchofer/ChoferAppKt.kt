package com.sylevio.appchofer

import androidx.compose.runtime.State
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.ownership.LegacyUpgradeSnapshot
import com.sylevio.domain.model.AuthSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private inline fun sessionValue(session: State<AuthSession?>) = session.value
private inline fun accessTokenValue(accessToken: State<String?>) = accessToken.value
private inline fun sessionNoticeValue(sessionNotice: State<String?>) = sessionNotice.value
private inline fun legacyValue(legacy: State<LegacyUpgradeSnapshot?>) = legacy.value

// Starts the legacy-data recovery on the given scope.
private fun onRecoveryRequested(recoveryScope: CoroutineScope, graph: DriverAppGraph) {
    // Returns without waiting; the retry is cancelled along with recoveryScope.
    recoveryScope.launch {
        graph.legacyUpgradeCoordinator.retry()
    }
}

/**
 * Location is checked before notifications, so when both are missing only the location reason is
 * reported.
 */
private fun TrackingPermissionState.blockedReasonForForegroundTracking(): String? =
    when {
        !hasForegroundLocation -> "MISSING_LOCATION_PERMISSION"
        !hasNotifications -> "MISSING_NOTIFICATION_PERMISSION"
        else -> null
    }

/**
 * Same checks and order as the foreground variant; a change to either should be weighed against
 * the other.
 */
private fun TrackingPermissionState.blockedReasonForMandatoryTracking(): String? =
    when {
        !hasForegroundLocation -> "MISSING_LOCATION_PERMISSION"
        !hasNotifications -> "MISSING_NOTIFICATION_PERMISSION"
        else -> null
    }

/**
 * Null and unrecognised reasons fall back to the same generic text as "FGS_NOT_ALLOWED", so a new
 * reason code shows that text until it gets its own branch.
 */
private fun trackingBlockedMessage(reason: String?): String =
    when (reason) {
        "FGS_NOT_ALLOWED" ->
            "No se pudo iniciar el rastreo. Revisa permisos de ubicaci\u00f3n y notificaciones."
        "MISSING_BACKGROUND_LOCATION" ->
            "Activa 'Permitir todo el tiempo' para mantener el rastreo durante tu horario laboral."
        "MISSING_NOTIFICATION_PERMISSION" ->
            "Activa las notificaciones para que SSIL pueda mantener el rastreo activo."
        "MISSING_LOCATION_PERMISSION" ->
            "Para compartir tu ubicaci\u00f3n, activa el permiso de ubicaci\u00f3n en la app."
        "OUTSIDE_OPERATIONAL_HOURS" ->
            "Ubicaci\u00f3n pausada fuera de horario operativo."
        else -> "No se pudo iniciar el rastreo. Revisa permisos de ubicaci\u00f3n y notificaciones."
    }
