/*
 * Takes a one-time snapshot of the device and permission conditions that location tracking depends
 * on, and turns the gaps into an ordered list of unmet requirements. The companion `resolve` reads
 * the notification, location, power and activity system services plus `TrackingPermissionState`,
 * and stores the results as plain booleans. `missing` turns those booleans into
 * `TrackingRequirement` values. `requiredIssues` reports them only while reporting is expected.
 */
package com.sylevio.appchofer.tracking

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.location.LocationManagerCompat

data class TrackingReadiness(
    val permissions: TrackingPermissionState,
    val locationEnabled: Boolean,
    val notificationsEnabled: Boolean,
    val batteryExempt: Boolean,
    val backgroundRestricted: Boolean,
) {
    /**
     * Rebuilt on every read, in the same order as the enum declaration. Example: fine location
     * granted, background location denied, not battery exempt gives [BACKGROUND_LOCATION,
     * BATTERY_OPTIMIZED].
     */
    val missing: List<TrackingRequirement>
        get() = buildList {
            if (!locationEnabled) add(TrackingRequirement.LOCATION_DISABLED)
            if (!permissions.hasFineLocation) add(TrackingRequirement.PRECISE_LOCATION)
            if (!permissions.hasBackgroundLocation) add(TrackingRequirement.BACKGROUND_LOCATION)
            // A missing notification permission and a disabled system setting both map to one
            // NOTIFICATIONS entry, which is never added twice.
            if (!permissions.hasNotifications || !notificationsEnabled) {
                add(TrackingRequirement.NOTIFICATIONS)
            }
            if (!batteryExempt) add(TrackingRequirement.BATTERY_OPTIMIZED)
            if (backgroundRestricted) add(TrackingRequirement.BACKGROUND_RESTRICTED)
        }

    /**
     * When no reporting is expected, gaps are hidden rather than surfaced, even if settings are
     * missing.
     */
    fun requiredIssues(reportingExpected: Boolean): List<TrackingRequirement> =
        if (reportingExpected) missing else emptyList()

    companion object {
        fun resolve(context: Context): TrackingReadiness {
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // A missing channel counts as visible; a disabled channel or blocked group does not.
            val trackingChannelsVisible = listOf("driver-location", "ssil_tracking_alerts").all { channelId ->
                val channel = notificationManager?.getNotificationChannel(channelId) ?: return@all true
                // A channel the user switched off fails the check whatever its group says.
                if (channel.importance == NotificationManager.IMPORTANCE_NONE) return@all false
                // Group blocking is queried only on API 28 and above, so on older versions any
                // channel that is not switched off counts as visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // A grouped channel returns the group's result directly, and a group lookup
                    // that yields null counts as not blocked because of the != true test.
                    channel.group?.let { groupId ->
                        return@all notificationManager.getNotificationChannelGroup(groupId)?.isBlocked != true
                    }
                }
                true
            }
            val locationManager = context.getSystemService(LocationManager::class.java)
            val permissions = TrackingPermissionState.resolve(context)

            // If the LocationManager service is unavailable, location counts as disabled.
            val locationEnabled = locationManager?.let(LocationManagerCompat::isLocationEnabled) ?: false
            // Notifications count as enabled only if app-wide notifications are on and both
            // tracking channels passed the check above.
            val notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled() &&
                trackingChannelsVisible

            val powerManager = context.getSystemService(PowerManager::class.java)
            // A null PowerManager counts as not exempt.
            val batteryExempt = powerManager?.isIgnoringBatteryOptimizations(context.packageName) == true

            // Below API 28 the app is never reported as background restricted.
            val backgroundRestricted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                context.getSystemService(ActivityManager::class.java)?.isBackgroundRestricted == true

            return TrackingReadiness(
                permissions = permissions,
                locationEnabled = locationEnabled,
                notificationsEnabled = notificationsEnabled,
                batteryExempt = batteryExempt,
                backgroundRestricted = backgroundRestricted,
            )
        }
    }
}
