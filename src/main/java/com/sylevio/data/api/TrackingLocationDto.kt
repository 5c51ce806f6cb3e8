/*
 * Location sample for upload; routeId, speed and heading are optional.
 */
package com.sylevio.data.api

data class TrackingLocationDto(
    val vehicleId: String,
    val driverId: String,
    val routeId: String?,
    val lat: Double,
    val lng: Double,
    val speed: Float?,
    val heading: Float?,
    val timestamp: String
)
