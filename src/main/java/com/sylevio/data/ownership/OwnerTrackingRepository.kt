/*
 * Wraps another TrackingRepository so that each operation goes through a LocalOwnerSession. Both
 * state flows come from owner.state, given a starting value and the delegate's flow. Every suspend
 * method runs its delegate call inside owner.call.
 */
package com.sylevio.data.ownership

import com.sylevio.domain.model.LocationSample
import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState
import com.sylevio.domain.repository.TrackingRepository
import kotlinx.coroutines.flow.StateFlow

internal class OwnerTrackingRepository(
    private val owner: LocalOwnerSession,
    private val delegate: TrackingRepository
) : TrackingRepository {
    /**
     * The first argument pairs the delegate's flow with TrackingState.STOPPED; activeContext below
     * pairs its flow with null.
     */
    override val trackingState: StateFlow<TrackingState> =
        owner.state(TrackingState.STOPPED, delegate.trackingState)

    override val activeContext: StateFlow<TrackingContext?> =
        owner.state(null, delegate.activeContext)

    override suspend fun restoreTracking() {
        // Unlike start, pause and resume, this skips owner.call entirely when owner.isActive() is
        // false and simply returns.
        if (owner.isActive()) owner.call {
            delegate.restoreTracking()
        }
    }

    override suspend fun startTracking(context: TrackingContext) {
        owner.call { delegate.startTracking(context) }
    }

    override suspend fun pauseTracking() {
        owner.call { delegate.pauseTracking() }
    }

    override suspend fun resumeTracking() {
        owner.call { delegate.resumeTracking() }
    }

    override suspend fun stopTracking() {
        // Same guard as restoreTracking: with no active owner, stop returns without reaching the
        // delegate.
        if (owner.isActive()) owner.call { delegate.stopTracking() }
    }

    override suspend fun queueLocation(sample: LocationSample) {
        owner.call { delegate.queueLocation(sample) }
    }

    /**
     * Returns whatever owner.call yields for the delegate's Result.
     */
    override suspend fun reportLocation(sample: LocationSample): Result<Unit> =
        owner.call { delegate.reportLocation(sample) }

    override suspend fun syncPendingLocations(): Result<Unit> =
        owner.call { delegate.syncPendingLocations() }
}
