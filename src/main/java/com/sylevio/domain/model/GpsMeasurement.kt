/*
 * Holds one location fix with its installation id, boot count and two timestamps; provider,
 * accuracy, altitude, speed and bearing are nullable, so a fix may lack them.
 */
package com.sylevio.domain.model

data class GpsMeasurement(
    val installationId: String,
    val bootCount: Long,
    val timeMillis: Long,
    val elapsedRealtimeNanos: Long,
    val provider: String?,
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val altitudeMeters: Double?,
    val speedMetersPerSecond: Float?,
    val bearingDegrees: Float?,
)
