/*
 * Forwards proof-screen actions to DeliveryRepository: queues a proof draft, marks a stop
 * ENTREGADO, and reads one stop, returning the repository's results unchanged.
 */
package com.sylevio.feature.proof.repository

import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.ProofDraft
import com.sylevio.domain.repository.DeliveryRepository
import kotlinx.coroutines.flow.first

class ProofFeatureRepository(
    private val deliveryRepository: DeliveryRepository
) {

    suspend fun saveProof(proofDraft: ProofDraft): Result<Unit> {
        return deliveryRepository.enqueueProof(proofDraft)
    }

    suspend fun completeDelivery(deliveryId: String): Result<Unit> {
        return deliveryRepository.updateStatus(deliveryId, DeliveryStatus.ENTREGADO)
    }

    suspend fun getDelivery(deliveryId: String): DeliveryStop? {
        // first() suspends until the flow emits, then stops collecting, so later changes to the
        // stop are not seen.
        return deliveryRepository.observeDelivery(deliveryId).first()
    }
}
