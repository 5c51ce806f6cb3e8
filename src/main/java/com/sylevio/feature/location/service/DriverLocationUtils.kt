/*
 * Helper extensions for the driver location service: mapping a delivery stop to a tracking
 * context, formatting coordinates and log text, and checking whether the app is exempt from
 * battery optimizations.
 */
package com.sylevio.feature.location.service

import android.content.Context
import android.os.PowerManager
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.TrackingContext
import java.util.Locale

/**
 * Returns null if either vehicleId or driverId is missing. The route label reads "Ruta 42" when
 * routeId is 42, and "Ruta activa" when it is null.
 */
internal fun DeliveryStop.toTrackingContext(): TrackingContext? {
    return TrackingContext(
        vehicleId = vehicleId ?: return null,
        driverId = driverId ?: return null,
        routeId = routeId,
        routeLabel = routeId?.let { "Ruta $it" } ?: "Ruta activa",
    )
}

/**
 * The US locale keeps the decimal point as "." whatever the device locale is. For example,
 * 12.3456789 becomes "12.34568".
 */
private fun Double.formatCoordinate(): String = String.format(Locale.US, "%.5f", this)

// Collapses whitespace and truncates so messages stay on a single bounded log line.
internal fun String.sanitizeForLog(maxLength: Int = 180): String =
    trim().replace(Regex("\\s+"), " ").take(maxLength)

internal fun Context.isIgnoringBatteryOptimizations(): Boolean {
    // Reports false when no PowerManager is available instead of throwing.
    val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
    return powerManager.isIgnoringBatteryOptimizations(packageName)
}
