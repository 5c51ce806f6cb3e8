/*
 * Passes every delivery read, refresh, status update and proof sync straight to the injected
 * DeliveryRepository, adding no state, caching or conversion, so values and failures arrive
 * exactly as that repository produces them.
 */
package com.sylevio.feature.delivery.repository

import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.repository.DeliveryRepository
import kotlinx.coroutines.flow.Flow

class DeliveryFeatureRepository(
    private val deliveryRepository: DeliveryRepository,
) {
    /**
     * The nullable element type lets the repository emit null when it has no stop for this id.
     */
    fun observeDelivery(deliveryId: String): Flow<DeliveryStop?> = deliveryRepository.observeDelivery(deliveryId)

    fun observeHasPendingProof(deliveryId: String): Flow<Boolean> = deliveryRepository.observeHasPendingProof(deliveryId)

    suspend fun refreshDelivery(deliveryId: String): Result<DeliveryStop> = deliveryRepository.refreshDelivery(deliveryId)

    /**
     * Only deliveryId and status are required; an omitted reason or acknowledgement is forwarded
     * as null, and omitted collected items as an empty list.
     */
    suspend fun updateStatus(
        deliveryId: String,
        status: DeliveryStatus,
        reason: String? = null,
        paymentCollectionAcknowledgement: PaymentCollectionAcknowledgement? = null,
        actualCollectedItems: List<ActualCollectedItem> = emptyList(),
    ): Result<Unit> =
        deliveryRepository.updateStatus(
            deliveryId = deliveryId,
            status = status,
            reason = reason,
            paymentCollectionAcknowledgement = paymentCollectionAcknowledgement,
            actualCollectedItems = actualCollectedItems,
        )

    suspend fun syncPendingProofs(): Result<Unit> = deliveryRepository.syncPendingProofs()
}
