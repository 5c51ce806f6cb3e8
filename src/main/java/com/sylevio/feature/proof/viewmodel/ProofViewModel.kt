package com.sylevio.feature.proof.viewmodel

import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop

internal fun DeliveryStop?.isLockedForDriver(): Boolean {
    // A null stop counts as unlocked.
    if (this == null) return false

    val delivery = this
    val workflowStage = DeliveryWorkflowStore.stages.value[delivery.id]
    // Workflow stage wins first, locking a DELIVERED stop even when its status is outside the set
    // below.
    if (DeliveryWorkflowStore.resolveStage(delivery, workflowStage) == DeliveryWorkflowStage.DELIVERED) return true

    return delivery.status in setOf(
        DeliveryStatus.ENTREGADO,
        DeliveryStatus.PARCIAL,
        DeliveryStatus.NO_ENTREGADO,
        DeliveryStatus.REPROGRAMADO,
        DeliveryStatus.CANCELADA
    )
}
