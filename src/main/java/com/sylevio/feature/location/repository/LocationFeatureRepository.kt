/*
 * Passes tracking start, pause, resume and stop straight through to the injected
 * TrackingRepository as suspend calls, keeping no state of its own. Both repositories are public,
 * so callers can reach them directly.
 */
package com.sylevio.feature.location.repository

import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.repository.DeliveryRepository
import com.sylevio.domain.repository.TrackingRepository

class LocationFeatureRepository(
    val deliveryRepository: DeliveryRepository,
    val trackingRepository: TrackingRepository,
) {
    suspend fun startTracking(context: TrackingContext) {
        trackingRepository.startTracking(context)
    }

    suspend fun pauseTracking() {
        trackingRepository.pauseTracking()
    }

    suspend fun resumeTracking() {
        trackingRepository.resumeTracking()
    }

    suspend fun stopTracking() {
        trackingRepository.stopTracking()
    }
}
