/*
 * Groups pickup-closing inputs into one value with structural equality; quantities stay unparsed
 * strings keyed by id.
 */
package com.sylevio.feature.delivery.viewmodel

internal data class PickupCloseInputs(
    val pickupConfirmedDeliveryIds: Set<String>,
    val pickupQuantityAdjustmentMode: Boolean,
    val pickupActualQuantityInputs: Map<String, String>,
    val pickupQuantityError: String?
)
