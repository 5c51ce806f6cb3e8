package com.sylevio.feature.location.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Runtime permissions the tracking service needs before it may start in the foreground.
 */
object TrackingRuntimePermissions {
    fun hasForegroundLocation(context: Context): Boolean =
        context.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            context.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    // Before Android 10 the foreground grant also covers the background.
    fun hasBackgroundLocation(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            hasForegroundLocation(context)
        }

    /**
     * The first missing permission, in the order location, background location (only when
     * required), notifications (Android 13+); null when nothing blocks the start.
     */
    fun firstBlockedReason(context: Context, requireBackgroundLocation: Boolean): TrackingStartBlockedReason? = when {
        !hasForegroundLocation(context) -> TrackingStartBlockedReason.MISSING_LOCATION_PERMISSION
        requireBackgroundLocation && !hasBackgroundLocation(context) -> TrackingStartBlockedReason.MISSING_BACKGROUND_LOCATION
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !context.isGranted(Manifest.permission.POST_NOTIFICATIONS) -> TrackingStartBlockedReason.MISSING_NOTIFICATION_PERMISSION
        else -> null
    }

    private fun Context.isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}
