/*
 * Models the reply to a location update; every field is nullable and defaults to null, so an
 * instance can be built with no arguments at all.
 */
package com.sylevio.data.api

data class DriverLocationResponseDto(
    val accepted: Boolean? = null,
    val reason: String? = null,
    val message: String? = null,
    val userId: String? = null,
    val hasActiveDelivery: Boolean? = null,
    val storedAsLiveLocation: Boolean? = null,
    val activeDeliveryId: String? = null,
    val activeRouteId: String? = null,
    val deliveryId: String? = null,
    val lastUpdatedAt: String? = null,
    val driverId: String? = null,
    val vehicleId: String? = null
)
