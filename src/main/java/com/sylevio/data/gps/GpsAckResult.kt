/*
 * Validated GPS acknowledgement, built by GpsAckParser and cached by GpsAckCache.
 */
package com.sylevio.data.gps

internal data class GpsAckResult(
    val accepted: Boolean, val originalOutcome: String, val reason: String?,
    val duplicate: Boolean, val pauseTracking: Boolean,
)
