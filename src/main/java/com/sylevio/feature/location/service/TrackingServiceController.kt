/*
 * Sends commands to DriverLocationService as explicit intents whose action names a start,
 * mandatory start, pause, resume or stop. Start, mandatory start, pause and resume go through
 * startForegroundServiceSafely, which first asks TrackingRuntimePermissions for a blocking reason
 * and then requests a foreground start, returning true only when the request was handed to the
 * system. Stop sends a plain service start and returns nothing. Only start and resume can copy
 * tracking context fields into intent extras, and diagnostics are written only in debuggable
 * builds.
 */
package com.sylevio.feature.location.service

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.core.content.ContextCompat
import com.sylevio.core.device.DeviceProfile
import com.sylevio.domain.model.TrackingContext

object TrackingServiceController {
    private const val LOG_TAG = "ChoferTracking"

    /**
     * Returns false when a permission blocks the start or the start throws; a null trackingContext
     * sends the intent with no extras.
     */
    fun start(context: Context, trackingContext: TrackingContext? = null) =
        startForegroundServiceSafely(
            context = context,
            intent = baseIntent(context, "com.sylevio.feature.location.driver.START", trackingContext),
            requireBackgroundLocation = false
        )

    fun startMandatory(context: Context) =
        startForegroundServiceSafely(
            context = context,
            intent = baseIntent(context, "com.sylevio.feature.location.driver.START_MANDATORY"),
            requireBackgroundLocation = false
        )

    fun pause(context: Context) =
        startForegroundServiceSafely(
            context = context,
            intent = baseIntent(context, "com.sylevio.feature.location.driver.PAUSE"),
            requireBackgroundLocation = false
        )

    fun resume(context: Context, trackingContext: TrackingContext? = null) =
        startForegroundServiceSafely(
            context = context,
            intent = baseIntent(context, "com.sylevio.feature.location.driver.RESUME", trackingContext),
            requireBackgroundLocation = false
        )

    /**
     * Skips the permission check and the foreground start; any exception is caught and only
     * logged, so callers get no failure signal.
     */
    fun stop(context: Context) {
        runCatching {
            context.startService(baseIntent(context, "com.sylevio.feature.location.driver.STOP"))
        }.onFailure {
            debugLog(context, "SSIL_FOREGROUND_SERVICE: stop failed reason=${sanitizeForLog(it.message.orEmpty())}")
        }
    }

    /**
     * Every caller here passes false, so background location permission is never a precondition
     * for these commands.
     */
    private fun startForegroundServiceSafely(context: Context, intent: Intent, requireBackgroundLocation: Boolean): Boolean {
        val blockedReason = TrackingRuntimePermissions.firstBlockedReason(
            context = context,
            requireBackgroundLocation = requireBackgroundLocation
        )
        // Returning before any intent is sent means the service never sees a blocked action.
        if (blockedReason != null) {
            debugLog(
                context,
                "SSIL_FOREGROUND_SERVICE: start blocked reason=${blockedReason.storageValue} ${DeviceProfile.summary()} colorOsFamily=${DeviceProfile.isColorOsFamily()}"
            )
            return false
        }
        return try {
            ContextCompat.startForegroundService(context, intent)
            debugLog(
                context,
                "SSIL_FOREGROUND_SERVICE: start requested action=${intent.action} ${DeviceProfile.summary()} colorOsFamily=${DeviceProfile.isColorOsFamily()}"
            )
            true
        } catch (error: SecurityException) {
            debugLog(
                context,
                "SSIL_FOREGROUND_SERVICE: start failed reason=${TrackingStartBlockedReason.MISSING_LOCATION_PERMISSION.storageValue} message=${sanitizeForLog(error.message.orEmpty())}"
            )
            false
        } catch (error: IllegalStateException) {
            debugLog(
                context,
                "SSIL_FOREGROUND_SERVICE: start failed reason=${TrackingStartBlockedReason.FGS_NOT_ALLOWED.storageValue} message=${sanitizeForLog(error.message.orEmpty())}"
            )
            false
        } catch (error: RuntimeException) {
            val reason = if (error::class.java.simpleName == "ForegroundServiceStartNotAllowedException") {
                TrackingStartBlockedReason.FGS_NOT_ALLOWED
            } else {
                TrackingStartBlockedReason.UNKNOWN
            }
            debugLog(
                context,
                "SSIL_FOREGROUND_SERVICE: start failed reason=${reason.storageValue} message=${sanitizeForLog(error.message.orEmpty())}"
            )
            false
        }
    }

    private fun baseIntent(
        context: Context,
        action: String,
        trackingContext: TrackingContext? = null
    ): Intent {
        return Intent(context, DriverLocationService::class.java)
            .setAction(action)
            .apply {
                // Without a context, none of the four extras are added.
                if (trackingContext != null) {
                    putExtra("vehicle_id", trackingContext.vehicleId)
                    putExtra("driver_id", trackingContext.driverId)
                    putExtra("route_id", trackingContext.routeId)
                    putExtra("route_label", trackingContext.routeLabel)
                }
            }
    }

    private fun debugLog(context: Context, message: String) {
        // A bit test on the application flags, so release builds skip logging entirely.
        if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(LOG_TAG, message)
        }
    }

    /**
     * Whitespace runs collapse to one space before truncation, so "  a\n\n  b " becomes "a b". A
     * null message arrives as an empty string and stays empty.
     */
    private fun sanitizeForLog(input: String, maxLength: Int = 180): String {
        return input.trim()
            .replace("\\s+".toRegex(), " ")
            .take(maxLength)
    }
}
