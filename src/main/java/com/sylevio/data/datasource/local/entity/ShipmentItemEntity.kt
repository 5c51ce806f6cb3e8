/*
 * Holds one shipment line as an immutable value that links a delivery and an order item to
 * optional quantity figures, customer pickup details and document references.
 */
package com.sylevio.data.datasource.local.entity

/**
 * Only id, deliveryId, orderItemId, quantity and productName are non-null, yet every nullable
 * field still has to be passed, even if as null, because none has a default.
 * isCustomerPickedUpReference is the only parameter that can be left out, and it then becomes
 * false.
 */
data class ShipmentItemEntity(
    val id: String,
    val deliveryId: String,
    val orderItemId: String,
    val pickupItemId: String?,
    val purchaseOrderItemId: String?,
    val quantity: Double,
    val sentQuantity: Double?,
    val assignedQuantityToPickup: Double?,
    val pendingQuantity: Double?,
    val orderedQuantity: Double?,
    val soldQuantity: Double?,
    val deliveredQuantity: Double?,
    val actualCollectedQuantity: Double?,
    val remainingQuantity: Double?,
    val customerPickedUpQuantity: Double?,
    val pendingDeliveryQuantity: Double?,
    val customerPickedUpNotes: String?,
    val customerPickedUpRegisteredAt: String?,
    val customerPickedUpRegisteredByName: String?,
    val isCustomerPickedUpReference: Boolean = false,
    val weightKg: Double?,
    val sku: String?,
    val productName: String,
    val unit: String?,
    val documentOrderId: String?,
    val documentType: String?,
    val documentFolio: String?,
)
