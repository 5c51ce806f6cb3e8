/*
 * Holds one delivery record as a plain data class. Only id, orderId and estatus are required;
 * every other field is nullable with a default, so a record can be built from partial data. The
 * generated equals and copy compare and rebuild records field by field.
 */
package com.sylevio.data.api

/**
 * Leaving arguments out gives isActiveStop and isPartialDelivery false, partialDeliveryIndex 1 and
 * shipmentItems an empty list, and every other omitted field null. Timestamps and version values
 * are kept as raw strings and are not parsed here.
 */
data class DeliveryApiDto(
    val id: String,
    val orderId: String,
    val estatus: String,
    val operationType: String? = null,
    val type: String? = null,
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val purchaseOrderId: String? = null,
    val pickupIndex: Int? = null,
    val routeId: String? = null,
    val displayFolio: String? = null,
    val isActiveStop: Boolean? = false,
    val vehicleId: String? = null,
    val driverId: String? = null,
    val partialDeliveryIndex: Int? = 1,
    val isPartialDelivery: Boolean? = false,
    val isFullyDelivered: Boolean? = null,
    val shipmentWeightKg: Double? = null,
    val deliveryLabel: String? = null,
    val shipment: ShipmentDto? = null,
    val shipmentItems: List<ShipmentItemDto>? = emptyList(),
    val logisticsGroup: LogisticsGroupDto? = null,
    val orders: OrderDto? = null,
    val drivers: DriverDto? = null,
    val vehicles: VehicleDto? = null,
    val payment: PaymentDto? = null,
    val proof: ProofDto? = null,
    val isClosed: Boolean? = null,
    val evidenceCurrent: Boolean? = null,
    val evidenceInvalidated: Boolean? = null,
    val resetVersion: String? = null,
    val updatedAt: String? = null,
    val lastAdminInterventionAt: String? = null,
    val operationVersion: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val createdAt: String? = null,
)
