/*
 * Carries one shipment line as read-only data: links to order, pickup and purchase order items,
 * quantity figures, customer pickup details and source document fields.
 */
package com.sylevio.data.api

/**
 * Only id, orderItemId and quantity are non-null. weightKg, sku, productName and unit have no
 * default, so callers must pass them even when null. isCustomerPickedUpReference defaults to false
 * rather than null.
 */
data class ShipmentItemDto(
    val id: String,
    val orderItemId: String,
    val pickupItemId: String? = null,
    val purchaseOrderItemId: String? = null,
    val itemKey: String? = null,
    val quantity: Double,
    val sentQuantity: Double? = null,
    val assignedQuantityToPickup: Double? = null,
    val pendingQuantity: Double? = null,
    val orderedQuantity: Double? = null,
    val soldQuantity: Double? = null,
    val deliveredQuantity: Double? = null,
    val actualCollectedQuantity: Double? = null,
    val remainingQuantity: Double? = null,
    val customerPickedUpQuantity: Double? = null,
    val pendingDeliveryQuantity: Double? = null,
    val customerPickedUpNotes: String? = null,
    val customerPickedUpRegisteredAt: String? = null,
    val customerPickedUpRegisteredByName: String? = null,
    val isCustomerPickedUpReference: Boolean? = false,
    val weightKg: Double?,
    val sku: String?,
    val productName: String?,
    val unit: String?,
    val documentOrderId: String? = null,
    val documentType: String? = null,
    val documentFolio: String? = null
)
