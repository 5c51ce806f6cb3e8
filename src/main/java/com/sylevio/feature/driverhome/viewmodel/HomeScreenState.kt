/*
 * Immutable snapshot of the home screen where every field has a default, so HomeScreenState()
 * alone gives a non-refreshing, error-free state with placeholder summary labels, zero delivery
 * counts, STOPPED tracking and no delivery cards.
 */
package com.sylevio.feature.driverhome.viewmodel

import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.TrackingState

data class HomeScreenState(
    val isRefreshing: Boolean = false,
    val lastUpdatedAtMillis: Long? = null,
    val summary: HomeSummary = HomeSummary(
        driverDisplayName = "",
        vehicleDisplayName = "Sin unidad",
        routeLabel = "Sin ruta activa",
        pendingDeliveries = 0,
        completedDeliveries = 0,
        trackingState = TrackingState.STOPPED,
    ),
    val primaryActionLabel: String = "Iniciar ruta",
    val nextDelivery: HomeDeliveryCard? = null,
    val deliveries: List<HomeDeliveryCard> = emptyList(),
    val error: String? = null,
)
