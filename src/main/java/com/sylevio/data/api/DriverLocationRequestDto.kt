/*
 * Holds one driver position sample; only latitude, longitude and timestamp must be given, and
 * every other field defaults to null, so callers set just what they know.
 */
package com.sylevio.data.api

data class DriverLocationRequestDto(
    val driverId: String? = null,
    val latitude: Double,
    val longitude: Double,
    val timestamp: String,
    val heading: Float? = null,
    val speed: Float? = null,
    val accuracy: Float? = null,
    val vehicleId: String? = null,
    val routeId: String? = null,
    val deliveryId: String? = null,
    val operationType: String? = null,
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val networkSource: String? = null
)
