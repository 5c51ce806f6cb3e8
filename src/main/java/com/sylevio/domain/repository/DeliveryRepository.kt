/*
 * Delivery data contract: stops, the home summary and pending-sync state are observed as Flows,
 * while suspend calls refresh data, change status, queue proofs and sync pending work. Status
 * updates, proof queuing and syncs report their outcome as a Result.
 */
package com.sylevio.domain.repository

import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.model.ProofDraft
import com.sylevio.domain.model.TrackingState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

interface DeliveryRepository {
    fun observeHomeSummary(
        driverName: String,
        trackingState: TrackingState
    ): Flow<HomeSummary?>

    fun observeDeliveries(): Flow<List<DeliveryStop>>
    fun observeDelivery(deliveryId: String): Flow<DeliveryStop?>
    fun observeHasPendingProof(deliveryId: String): Flow<Boolean>
    /**
     * Defaults to a Flow that emits one empty list, so an implementation that does not override it
     * reports no pending proof previews.
     */
    fun observePendingProofPreviews(): Flow<List<PendingProofPreview>> = flowOf(emptyList())
    fun observePendingSyncSummary(): Flow<PendingSyncSummary>
    fun observePendingSyncCount(): Flow<Int>
    suspend fun refreshDeliveries()
    suspend fun refreshDelivery(deliveryId: String): Result<DeliveryStop>
    /**
     * Only deliveryId and status are required; reason and the acknowledgement default to null, and
     * collected items default to an empty list.
     */
    suspend fun updateStatus(
        deliveryId: String,
        status: DeliveryStatus,
        reason: String? = null,
        paymentCollectionAcknowledgement: PaymentCollectionAcknowledgement? = null,
        actualCollectedItems: List<ActualCollectedItem> = emptyList(),
    ): Result<Unit>
    suspend fun syncPendingStatusUpdates(): Result<Unit>
    suspend fun enqueueProof(proofDraft: ProofDraft): Result<Unit>
    suspend fun getActiveTrackingDelivery(): DeliveryStop?
    suspend fun getAutoArrivalCandidate(): DeliveryStop?
    suspend fun syncPendingProofs(): Result<Unit>
    /**
     * The default body does nothing and returns Unit.
     */
    suspend fun requestPendingSync() = Unit
}
