/*
 * Wraps another DeliveryRepository so that each operation passes through a LocalOwnerSession
 * before reaching it. Suspend operations are handed to owner.call as lambdas that invoke the
 * delegate, and their results come back unchanged in type. Each observed flow is built by
 * owner.observe from the delegate's flow together with a fallback value chosen for that flow's
 * type. The two lookup methods at the end check owner.isActive() themselves before delegating, and
 * return null otherwise.
 */
package com.sylevio.data.ownership

import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.model.ProofDraft
import com.sylevio.domain.model.TrackingState
import com.sylevio.domain.repository.DeliveryRepository
import com.sylevio.domain.repository.PendingProofPreview
import com.sylevio.domain.repository.PendingSyncSummary
import kotlinx.coroutines.flow.Flow

class OwnerDeliveryRepository(
    private val owner: LocalOwnerSession,
    private val delegate: DeliveryRepository
) : DeliveryRepository {
    override suspend fun refreshDeliveries() = owner.call { delegate.refreshDeliveries() }
    override suspend fun refreshDelivery(deliveryId: String): Result<DeliveryStop> = owner.call { delegate.refreshDelivery(deliveryId) }

    /**
     * The fallback given to observe matches the flow's element type: an empty list here, null for
     * a single delivery, false for the proof flag, 0 for the count, and a default-constructed
     * PendingSyncSummary.
     */
    override fun observeDeliveries(): Flow<List<DeliveryStop>> = owner.observe(emptyList()) { delegate.observeDeliveries() }

    override fun observeDelivery(deliveryId: String): Flow<DeliveryStop?> = owner.observe(null) { delegate.observeDelivery(deliveryId) }

    override fun observeHomeSummary(driverName: String, trackingState: TrackingState): Flow<HomeSummary?> {
        // Fallback summary with blank text fields, zero counts and STOPPED tracking. It is used
        // even though the flow's type would also allow null.
        val empty = HomeSummary("", "", "", 0, 0, 0, 0, TrackingState.STOPPED, 0, 0)
        return owner.observe(empty) { delegate.observeHomeSummary(driverName, trackingState) }
    }

    /**
     * All five arguments are forwarded to the delegate in the same order.
     */
    override suspend fun updateStatus(
        deliveryId: String,
        status: DeliveryStatus,
        reason: String?,
        paymentCollectionAcknowledgement: PaymentCollectionAcknowledgement?,
        actualCollectedItems: List<ActualCollectedItem>
    ) = owner.call { delegate.updateStatus(deliveryId, status, reason, paymentCollectionAcknowledgement, actualCollectedItems) }

    override fun observeHasPendingProof(deliveryId: String): Flow<Boolean> = owner.observe(false) { delegate.observeHasPendingProof(deliveryId) }
    override fun observePendingSyncCount(): Flow<Int> = owner.observe(0) { delegate.observePendingSyncCount() }
    override fun observePendingSyncSummary(): Flow<PendingSyncSummary> = owner.observe(PendingSyncSummary()) { delegate.observePendingSyncSummary() }
    override fun observePendingProofPreviews(): Flow<List<PendingProofPreview>> = owner.observe(emptyList()) { delegate.observePendingProofPreviews() }

    override suspend fun enqueueProof(proofDraft: ProofDraft) = owner.call { delegate.enqueueProof(proofDraft) }
    override suspend fun syncPendingStatusUpdates() = owner.call { delegate.syncPendingStatusUpdates() }
    override suspend fun syncPendingProofs() = owner.call { delegate.syncPendingProofs() }
    override suspend fun requestPendingSync() = owner.call { delegate.requestPendingSync() }

    /**
     * Unlike the other suspend methods, an inactive owner short-circuits to null here, so
     * owner.call and the delegate are never reached.
     */
    override suspend fun getActiveTrackingDelivery(): DeliveryStop? = if (owner.isActive()) owner.call { delegate.getActiveTrackingDelivery() } else null
    override suspend fun getAutoArrivalCandidate(): DeliveryStop? = if (owner.isActive()) owner.call { delegate.getAutoArrivalCandidate() } else null
}
