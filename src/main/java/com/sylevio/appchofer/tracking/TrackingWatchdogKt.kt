/*
 * Picks a blocked-tracking reason code, checking foreground location first, then notifications,
 * then falling back to FGS_NOT_ALLOWED.
 */
@file:JvmName("TrackingWatchdogKt")

package com.sylevio.appchofer.tracking

internal fun TrackingPermissionState.blockedReasonForMandatoryTracking(): String = when {
    !hasForegroundLocation -> "MISSING_LOCATION_PERMISSION"
    !hasNotifications -> "MISSING_NOTIFICATION_PERMISSION"
    else -> "FGS_NOT_ALLOWED"
}
