/*
 * Immutable record of one location reading, tying a coordinate pair and timestamp to vehicle,
 * driver, route and delivery identifiers.
 */
package com.sylevio.domain.model

/**
 * Only latitude, longitude and timestampIso must be non-null; six fields default to null and may
 * be omitted.
 */
data class LocationSample(
    val vehicleId: String?,
    val driverId: String?,
    val routeId: String?,
    val deliveryId: String?,
    val operationType: OperationType? = null,
    val operationTypeOverride: String? = null,
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val networkSource: String? = null,
    val latitude: Double,
    val longitude: Double,
    val speedMetersPerSecond: Float?,
    val headingDegrees: Float?,
    val accuracyMeters: Float?,
    val timestampIso: String,
    val measurement: GpsMeasurement? = null
)
