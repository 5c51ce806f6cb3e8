/*
 * Implements tracking control by saving the session context and state in TrackingPrefsStorage and
 * passing location samples to GpsCoordinator. The storage's flows are exposed as-is. Start saves
 * the context as ACTIVE, pause and resume change only the state, and stop clears storage. Location
 * calls run through protectedResult, so GPS exceptions become failed Results while cancellation
 * still propagates.
 */
package com.sylevio.data.repository

import com.sylevio.data.datasource.session.TrackingPrefsStorage
import com.sylevio.data.gps.GpsCoordinator
import com.sylevio.domain.model.LocationSample
import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState
import com.sylevio.domain.repository.TrackingRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.StateFlow

internal class DefaultTrackingRepository(
    private val trackingPrefsStorage: TrackingPrefsStorage,
    private val gps: GpsCoordinator,
) : TrackingRepository {
    override val trackingState: StateFlow<TrackingState> = trackingPrefsStorage.state

    override val activeContext: StateFlow<TrackingContext?> = trackingPrefsStorage.contextFlow

    override suspend fun restoreTracking() = Unit

    override suspend fun startTracking(context: TrackingContext) {
        trackingPrefsStorage.save(context, TrackingState.ACTIVE)
    }

    override suspend fun pauseTracking() {
        trackingPrefsStorage.updateState(TrackingState.PAUSED)
    }

    override suspend fun resumeTracking() {
        // Resume does nothing when no context is saved, for example after stopTracking, so the
        // state cannot turn ACTIVE without a context.
        if (trackingPrefsStorage.contextFlow.value != null) {
            trackingPrefsStorage.updateState(TrackingState.ACTIVE)
        }
    }

    override suspend fun stopTracking() {
        trackingPrefsStorage.clear()
    }

    override suspend fun queueLocation(sample: LocationSample) {
        // The Result is discarded, so callers never see a failed queue.
        protectedResult {
            gps.submit(sample, false)
        }
    }

    override suspend fun reportLocation(sample: LocationSample): Result<Unit> {
        return protectedResult {
            gps.submit(sample)
        }
    }

    override suspend fun syncPendingLocations(): Result<Unit> {
        return protectedResult {
            gps.sync()
        }
    }

    // Cancellation is rethrown; any other exception becomes a failed Result.
    private suspend fun protectedResult(block: suspend () -> Result<Unit>): Result<Unit> {
        return try {
            block()
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Exception) {
            Result.failure(throwable)
        }
    }
}
