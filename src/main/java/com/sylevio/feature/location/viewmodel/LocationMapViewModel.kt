/*
 * Builds the map screen's state from four sources: the stored deliveries, the tracking state, the
 * active tracking context and a local refresh flag. It also lets the screen trigger a delivery
 * refresh. refresh() is the only writer of the flag. New deliveries do not come from refresh's
 * result; they reach the map when observeDeliveries emits.
 */
package com.sylevio.feature.location.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.feature.location.repository.LocationFeatureRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LocationMapViewModel(
    private val repository: LocationFeatureRepository
) : ViewModel() {
    /**
     * Declared above uiState because property initializers run top to bottom, and the combine
     * below needs this flow already built.
     */
    private val refreshing = MutableStateFlow(false)

    /**
     * The four values go to LocationMapUiState by position, so their order here must match its
     * constructor.
     */
    val uiState: StateFlow<LocationMapUiState> = combine(
        repository.deliveryRepository.observeDeliveries(),
        repository.trackingRepository.trackingState,
        repository.trackingRepository.activeContext,
        refreshing
    ) { deliveries, trackingState, activeContext, isRefreshing ->
        LocationMapUiState(deliveries, trackingState, activeContext, isRefreshing)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LocationMapUiState())

    /**
     * A failed refresh keeps the stops already stored; the map has no error line to show.
     */
    fun refresh() {
        viewModelScope.launch {
            refreshing.value = true
            runCatching { repository.deliveryRepository.refreshDeliveries() }
            // Cleared after runCatching whether the refresh returned or threw, so the spinner also
            // goes off after a failure.
            refreshing.value = false
        }
    }

    companion object {
        fun factory(repository: LocationFeatureRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return LocationMapViewModel(repository) as T
                }
            }
        }
    }
}
