package com.sylevio.feature.delivery.viewmodel

import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.domain.model.DeliveryStop

/**
 * File-private immutable view of the detail screen. Data class equality makes identical snapshots
 * compare equal. delivery is nullable, so readers must handle a missing stop.
 */
private data class DeliveryDetailSnapshot(
    val delivery: DeliveryStop?,
    val workflowStage: DeliveryWorkflowStage,
    val evidenceReady: Boolean,
    val isLocked: Boolean,
    val mustCompleteAsPartial: Boolean,
    val selectedFinalStatus: FinalDeliveryOption?,
    val noDeliveryReason: String,
    val paymentCloseAcknowledged: Boolean,
    val pickupQuantitiesConfirmed: Boolean,
    val pickupQuantityAdjustmentMode: Boolean,
    val pickupActualQuantityInputs: Map<String, String>,
    val pickupQuantityError: String?,
    val isWorking: Boolean,
)
