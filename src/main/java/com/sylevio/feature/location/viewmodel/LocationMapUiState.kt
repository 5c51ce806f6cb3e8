/*
 * Holds the map screen state, which defaults to stopped tracking with no deliveries, no active
 * context and no refresh.
 */
package com.sylevio.feature.location.viewmodel

import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState

data class LocationMapUiState(
    val deliveries: List<DeliveryStop> = emptyList(),
    val trackingState: TrackingState = TrackingState.STOPPED,
    val activeContext: TrackingContext? = null,
    val isRefreshing: Boolean = false
)
