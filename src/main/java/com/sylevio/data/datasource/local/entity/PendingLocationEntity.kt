/*
 * Holds one position fix (latitude, longitude and ISO timestamp) together with optional vehicle,
 * driver, route, delivery, motion and network details.
 */
package com.sylevio.data.datasource.local.entity

/**
 * Latitude, longitude and timestampIso are the only non-null fields without defaults; when
 * omitted, localId becomes 0, clientLocationId and envelopeJson become null, and syncState becomes
 * "LEGACY_UNBOUND".
 */
data class PendingLocationEntity(
    val localId: Long = 0L,
    val vehicleId: String?,
    val driverId: String?,
    val routeId: String?,
    val deliveryId: String?,
    val latitude: Double,
    val longitude: Double,
    val speedMetersPerSecond: Float?,
    val headingDegrees: Float?,
    val accuracyMeters: Float?,
    val operationType: String?,
    val pickupId: String?,
    val purchaseId: String?,
    val networkSource: String?,
    val timestampIso: String,
    val clientLocationId: String? = null,
    val envelopeJson: String? = null,
    val syncState: String = "LEGACY_UNBOUND"
)
