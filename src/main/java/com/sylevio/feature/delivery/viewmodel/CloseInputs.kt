package com.sylevio.feature.delivery.viewmodel

/**
 * File-private; carries the close-form choices together as one value.
 */
private data class CloseInputs(
    val selectedFinalStatus: FinalDeliveryOption?,
    val noDeliveryReason: String,
    val acknowledgedDeliveryIds: Set<String>,
    val pickupInputs: PickupCloseInputs,
)
