/*
 * Turns the stored deliveries into route-list rows, with a refresh flag for the spinner, and
 * starts a refresh as soon as the model is created. Rows are rebuilt on every emission of either
 * the deliveries or the flag. Only the previous row's folio is compared, so folios A, A, B, A give
 * headers on rows 1, 3 and 4. A stop labelled "Bodega" gets title "Bodega" and subtitle "customer
 * · address". An unlabelled stop gets the customer as title and only the address as subtitle.
 */
package com.sylevio.feature.route.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.core.util.formatEta
import com.sylevio.core.util.toDriverStatusLabel
import com.sylevio.feature.route.repository.RouteFeatureRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RouteListViewModel(
    private val repository: RouteFeatureRepository
) : ViewModel() {
    /**
     * Must stay above uiState and init: initializers and init blocks run in declaration order, and
     * refresh() in init writes this flow.
     */
    private val refreshing = MutableStateFlow(false)

    /**
     * Rows keep the repository's order; the folio header shows only on the first of consecutive
     * rows sharing a folio, so the partial deliveries of one order sit under one header.
     */
    val uiState: StateFlow<RouteListUiState> = combine(
        repository.deliveryRepository.observeDeliveries(),
        refreshing
    ) { deliveries, isRefreshing ->
        RouteListUiState(
            isRefreshing = isRefreshing,
            items = deliveries.mapIndexed { index, stop ->
                RouteListItem(
                    deliveryId = stop.id,
                    folio = stop.folio,
                    showFolioHeader = deliveries.getOrNull(index - 1)?.folio != stop.folio,
                    title = stop.label.ifBlank { stop.customerName },
                    subtitle = if (stop.label.isBlank()) stop.address else "${stop.customerName} · ${stop.address}",
                    status = stop.toDriverStatusLabel(),
                    eta = formatEta(stop.eta?.etaAt),
                    isPartial = stop.isPartialDelivery
                )
            }
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = RouteListUiState()
    )

    /**
     * Runs after refreshing and uiState exist, so the first load starts on creation without
     * waiting for a collector.
     */
    init {
        refresh()
    }

    /**
     * A failed refresh keeps the stored list; only the spinner is cleared.
     */
    fun refresh() {
        viewModelScope.launch {
            refreshing.value = true
            runCatching { repository.deliveryRepository.refreshDeliveries() }
            // Reset after either outcome, since runCatching swallows the failure and the stored
            // list stays as it was.
            refreshing.value = false
        }
    }

    companion object {
        /**
         * create returns a RouteListViewModel whatever modelClass is requested.
         */
        fun factory(repository: RouteFeatureRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = RouteListViewModel(repository) as T
        }
    }
}
