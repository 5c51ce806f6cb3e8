/*
 * Contract for location tracking: tracking state and active context are exposed as StateFlows, and
 * suspend calls drive the tracking lifecycle and let a sample be either reported directly or
 * queued for a later sync.
 */
package com.sylevio.domain.repository

import com.sylevio.domain.model.LocationSample
import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState

import kotlinx.coroutines.flow.StateFlow

interface TrackingRepository {
    val trackingState: StateFlow<TrackingState>
    val activeContext: StateFlow<TrackingContext?>

    suspend fun startTracking(context: TrackingContext)
    suspend fun restoreTracking()
    suspend fun pauseTracking()
    suspend fun resumeTracking()
    suspend fun stopTracking()
    /**
     * Unlike queueLocation, this reports its outcome through the returned Result.
     */
    suspend fun reportLocation(sample: LocationSample): Result<Unit>
    suspend fun queueLocation(sample: LocationSample)
    suspend fun syncPendingLocations(): Result<Unit>
}
