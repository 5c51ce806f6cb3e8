/*
 * Groups the required owner, driver and operation identifiers with optional ids of related
 * records.
 */
package com.sylevio.data.gps

data class GpsContext(
    val ownerUserId: String, val driverId: String, val operationType: String,
    val deliveryId: String? = null, val pickupId: String? = null, val purchaseId: String? = null,
    val vehicleId: String? = null, val routeId: String? = null
)
