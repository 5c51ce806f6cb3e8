/*
 * Starts tracking with an explicit context or otherwise resumes the existing session, then always
 * requests NORMAL-mode location updates.
 */
package com.sylevio.feature.location.service

import com.sylevio.domain.model.TrackingContext

internal suspend fun DriverLocationService.handleStartCommand(explicitContext: TrackingContext?) {
    if (explicitContext != null) {
        graph.trackingRepository.startTracking(explicitContext)
    } else {
        graph.trackingRepository.resumeTracking()
    }
    requestUpdatesWhenAllowed(DriverLocationService.LocationRequestMode.NORMAL)
}
