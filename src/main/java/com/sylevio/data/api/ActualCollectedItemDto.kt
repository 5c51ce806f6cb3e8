/*
 * Carries one item's actually collected quantity; only that quantity is required.
 */
package com.sylevio.data.api

data class ActualCollectedItemDto(
    val pickupItemId: String? = null,
    val purchaseOrderItemId: String? = null,
    val itemKey: String? = null,
    val assignedQuantityToPickup: Double? = null,
    val actualCollectedQuantity: Double,
)
