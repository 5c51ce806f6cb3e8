/*
 * Bundles display names, route label, delivery and pickup counts, tracking state and sync counts;
 * pickup and sync counts default to zero when a caller omits them.
 */
package com.sylevio.domain.model

data class HomeSummary(
    val driverDisplayName: String,
    val vehicleDisplayName: String,
    val routeLabel: String,
    val pendingDeliveries: Int,
    val completedDeliveries: Int,
    val pendingPickups: Int = 0,
    val completedPickups: Int = 0,
    val trackingState: TrackingState,
    val pendingSyncItems: Int = 0,
    val syncItemsNeedingAttention: Int = 0
)
