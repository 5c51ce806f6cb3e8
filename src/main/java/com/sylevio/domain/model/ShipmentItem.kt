/*
 * Holds one shipment line as an immutable value: a required quantity alongside many optional
 * quantity figures, customer pickup details, product data and source-document references, any of
 * which may be null.
 */
package com.sylevio.domain.model

/**
 * As a data class, equality, hashCode and copy() cover every property; only id, orderItemId,
 * quantity, productName and isCustomerPickedUpReference are non-null.
 */
data class ShipmentItem(
    val id: String,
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
    val isCustomerPickedUpReference: Boolean,
    val weightKg: Double?,
    val sku: String?,
    val productName: String,
    val unit: String?,
    val documentOrderId: String?,
    val documentType: String?,
    val documentFolio: String?
)
