/*
 * Takes a snapshot of the location and notification grants that tracking checks, so callers
 * compare plain booleans instead of asking the permission system themselves. The API level decides
 * which grants exist at all.
 */
package com.sylevio.appchofer.tracking

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Runtime permissions tracking depends on, read at one moment. Foreground location is fine or
 * coarse; below API 29 background follows foreground and below API 33 notifications need no grant.
 */
data class TrackingPermissionState(
    val hasFineLocation: Boolean,
    val hasForegroundLocation: Boolean,
    val hasBackgroundLocation: Boolean,
    val hasNotifications: Boolean,
) {
    /**
     * Same value as hasForegroundLocation, so a coarse-only grant is enough for any caller that
     * checks this.
     */
    val hasOperationalLocationPermission: Boolean
        get() = hasForegroundLocation

    companion object {
        /**
         * Every grant is read at call time and the result never changes afterwards, so call
         * resolve again after a permission prompt.
         */
        fun resolve(context: Context): TrackingPermissionState {
            fun granted(permission: String) =
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            val fine = granted(Manifest.permission.ACCESS_FINE_LOCATION)
            // A fine grant already counts as foreground, and because || short-circuits, coarse is
            // only checked when fine is missing.
            val foreground = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION)
            return TrackingPermissionState(
                hasFineLocation = fine,
                hasForegroundLocation = foreground,
                hasBackgroundLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    foreground
                },
                hasNotifications = Build.VERSION.SDK_INT < 33 || granted(Manifest.permission.POST_NOTIFICATIONS),
            )
        }
    }
}
