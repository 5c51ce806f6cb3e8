/*
 * Holds the delivery detail screen's state as one immutable value; every property is a val, so
 * updates must go through copy().
 */
package com.sylevio.feature.delivery.viewmodel

import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.domain.model.DeliveryStop

/**
 * Defaults describe the screen before any stop loads: a null delivery, the PENDING stage, every
 * flag false, empty text and inputs, and no selected status, error or message.
 */
data class DeliveryDetailUiState(
    val delivery: DeliveryStop? = null,
    val workflowStage: DeliveryWorkflowStage = DeliveryWorkflowStage.PENDING,
    val evidenceReady: Boolean = false,
    val isLocked: Boolean = false,
    val mustCompleteAsPartial: Boolean = false,
    val selectedFinalStatus: FinalDeliveryOption? = null,
    val noDeliveryReason: String = "",
    val paymentCloseAcknowledged: Boolean = false,
    val pickupQuantitiesConfirmed: Boolean = false,
    val pickupQuantityAdjustmentMode: Boolean = false,
    val pickupActualQuantityInputs: Map<String, String> = emptyMap(),
    val pickupQuantityError: String? = null,
    val isWorking: Boolean = false,
    val message: String? = null
)
