/*
 * Holds a shipment's required id plus nullable status, route, driver and vehicle fields.
 */
package com.sylevio.data.api

data class ShipmentDto(
    val id: String,
    val status: String?,
    val routeId: String?,
    val driverId: String?,
    val vehicleId: String?
)
