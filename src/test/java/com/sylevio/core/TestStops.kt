/*
 * Builds DeliveryStop values for the tests, varying only the status, operation type,
 * partial-delivery flag and id while every other field stays fixed.
 */
package com.sylevio.core

import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentStatus

/**
 * The id doubles as deliveryId; payment is PAID, items are empty, location and proof are null and
 * isActiveStop is false, so tests differ only through the four parameters.
 */
fun stopOf(
    status: DeliveryStatus,
    operationType: OperationType = OperationType.DELIVERY,
    isPartialDelivery: Boolean = false,
    id: String = "stop-1"
) = DeliveryStop(
    id = id, operationType = operationType, deliveryId = id, pickupId = null, purchaseId = null,
    orderId = "order-1", folio = "F-1", documentType = null, documentNumber = null, label = "Parada",
    customerName = "Cliente", address = "Calle 1", receiverName = null, receiverPhone = null,
    branchName = null, branchLat = null, branchLng = null, notes = null,
    paymentStatus = PaymentStatus.PAID, paymentWarning = null, paymentCollection = null, priority = null,
    vehicleId = null, vehicleLabel = null, driverId = null, driverName = null, routeId = null,
    status = status, isActiveStop = false, isPartialDelivery = isPartialDelivery, isFullyDelivered = null,
    partialDeliveryIndex = 0, shipmentWeightKg = null, items = emptyList(), logisticsGroup = null,
    eta = null, lat = null, lng = null, proof = null, createdAtIso = null
)
