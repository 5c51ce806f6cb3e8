/*
 * Holds an item's actually collected quantity beside optional identifiers and assigned quantity.
 */
package com.sylevio.domain.model

data class ActualCollectedItem(
    val pickupItemId: String?,
    val purchaseOrderItemId: String?,
    val itemKey: String?,
    val assignedQuantityToPickup: Double?,
    val actualCollectedQuantity: Double
)
