/*
 * Holds one stop as an immutable value, bundling order identifiers, customer and receiver
 * contacts, payment, assignment, status, items, ETA, coordinates and proof.
 */
package com.sylevio.domain.model

/**
 * As a data class, its equals, hashCode and copy are generated from all forty constructor
 * properties. Each coordinate is a separately nullable Double, so a latitude may be present
 * without its longitude. isFullyDelivered is a nullable Boolean, unlike the other flags.
 */
data class DeliveryStop(
    val id: String,
    val operationType: OperationType,
    val deliveryId: String?,
    val pickupId: String?,
    val purchaseId: String?,
    val orderId: String,
    val folio: String,
    val documentType: String?,
    val documentNumber: String?,
    val label: String,
    val customerName: String,
    val address: String,
    val receiverName: String?,
    val receiverPhone: String?,
    val branchName: String?,
    val branchLat: Double?,
    val branchLng: Double?,
    val notes: String?,
    val paymentStatus: PaymentStatus,
    val paymentWarning: String?,
    val paymentCollection: PaymentCollectionInfo?,
    val priority: String?,
    val vehicleId: String?,
    val vehicleLabel: String?,
    val driverId: String?,
    val driverName: String?,
    val routeId: String?,
    val status: DeliveryStatus,
    val isActiveStop: Boolean,
    val isPartialDelivery: Boolean,
    val isFullyDelivered: Boolean?,
    val partialDeliveryIndex: Int,
    val shipmentWeightKg: Double?,
    val items: List<ShipmentItem>,
    val logisticsGroup: LogisticsGroupInfo?,
    val eta: DeliveryEta?,
    val lat: Double?,
    val lng: Double?,
    val proof: DeliveryProof?,
    val createdAtIso: String?
)
