/*
 * Groups vehicle, driver and route data; only routeId may be null.
 */
package com.sylevio.domain.model

data class TrackingContext(
    val vehicleId: String,
    val driverId: String,
    val routeId: String?,
    val routeLabel: String
)
