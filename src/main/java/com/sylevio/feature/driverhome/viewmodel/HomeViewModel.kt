/*
 * Builds the driver home screen by combining observed deliveries, the pending-sync summary, the
 * tracking state and local refresh, error and timestamp flows into a single StateFlow. Stops in
 * final statuses are hidden, stops of one logistics group collapse into one card, and pending and
 * completed counts are split by operation type. refresh runs once at construction and again on
 * demand, and its flag, error and timestamp changes flow back into uiState through the combine. A
 * companion factory supplies the repository and driver name.
 */
package com.sylevio.feature.driverhome.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.core.util.formatEta
import com.sylevio.core.util.toDriverStatusLabel
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.TrackingState
import com.sylevio.feature.driverhome.repository.HomeFeatureRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val repository: HomeFeatureRepository,
    private val driverName: String
) : ViewModel() {
    /**
     * Set to true only while a refresh coroutine runs; an error message or timestamp from that
     * refresh is written before it resets to false.
     */
    private val refreshing = MutableStateFlow(false)
    private val error = MutableStateFlow<String?>(null)
    private val lastUpdatedAtMillis = MutableStateFlow<Long?>(null)
    /**
     * The deliveries and the sync summary are paired here because the typed combine overloads take
     * at most five flows, while uiState needs six inputs.
     */
    private val deliveriesWithPendingSync = combine(
        repository.deliveryRepository.observeDeliveries(),
        repository.deliveryRepository.observePendingSyncSummary()
    ) { deliveries, summary -> deliveries to summary }

    /**
     * Recomputed on every emission of any input; WhileSubscribed(5_000) keeps the upstream
     * collection alive for five seconds after the last collector leaves, and collectors see an
     * empty HomeScreenState until the first combination.
     */
    val uiState: StateFlow<HomeScreenState> = combine(
        deliveriesWithPendingSync,
        repository.trackingRepository.trackingState,
        refreshing,
        error,
        lastUpdatedAtMillis
    ) { deliveriesAndPending, trackingState, isRefreshing, currentError, lastUpdated ->
        val (deliveries, pendingSyncSummary) = deliveriesAndPending
        // Only stops still to be worked remain, e.g. an EN_RUTA stop stays while ENTREGADO or
        // CANCELADA stops are dropped.
        val visibleDeliveries = deliveries.filter {
            it.status !in setOf(
                DeliveryStatus.ENTREGADO,
                DeliveryStatus.PARCIAL,
                DeliveryStatus.NO_ENTREGADO,
                DeliveryStatus.REPROGRAMADO,
                DeliveryStatus.CANCELADA
            )
        }
        // Stops of the same logistics group and partial delivery collapse into a single card.
        val visibleOperationalStops = visibleDeliveries.distinctBy { delivery ->
            delivery.logisticsGroup?.let { "${it.id}:entrega-${delivery.partialDeliveryIndex}" } ?: delivery.id
        }
        // Pending counts use the collapsed list, so a logistics group counts once per partial
        // delivery.
        val visibleDeliveriesOnly = visibleOperationalStops.filter { it.operationType == OperationType.DELIVERY }
        val visiblePickupsOnly = visibleOperationalStops.filter { it.operationType == OperationType.PICKUP }
        // Completed counts use the unfiltered, uncollapsed list, so every member stop of a group
        // counts; REPROGRAMADO and CANCELADA are not counted as completed.
        val completedDeliveriesOnly = deliveries.filter { it.operationType == OperationType.DELIVERY }
        val completedPickupsOnly = deliveries.filter { it.operationType == OperationType.PICKUP }
        // Identity fields come from the first stop of the unfiltered list. A blank driverName
        // falls back to that stop's driver name, then to "Chofer".
        val summary = HomeSummary(
            driverDisplayName = driverName.ifBlank { deliveries.firstOrNull()?.driverName?.takeIf { it.isNotBlank() } ?: "Chofer" },
            vehicleDisplayName = deliveries.firstOrNull()?.vehicleLabel ?: "Pendiente de asignación",
            routeLabel = deliveries.firstOrNull()?.routeId?.let { "Ruta $it" } ?: "Sin ruta activa",
            pendingDeliveries = visibleDeliveriesOnly.size,
            completedDeliveries = completedDeliveriesOnly.count { it.status in setOf(DeliveryStatus.ENTREGADO, DeliveryStatus.PARCIAL, DeliveryStatus.NO_ENTREGADO) },
            pendingPickups = visiblePickupsOnly.size,
            completedPickups = completedPickupsOnly.count { it.status in setOf(DeliveryStatus.ENTREGADO, DeliveryStatus.PARCIAL, DeliveryStatus.NO_ENTREGADO) },
            trackingState = trackingState,
            pendingSyncItems = pendingSyncSummary.pendingCount,
            syncItemsNeedingAttention = pendingSyncSummary.needsAttentionCount
        )
        // Only the first collapsed stop is marked as next, so card order follows the order the
        // repository emits.
        val cards = visibleOperationalStops.mapIndexed { index, stop -> stop.toCard(index == 0) }
        // The route counts as active if tracking is ACTIVE or any visible stop is EN_RUTA or
        // LLEGANDO.
        val hasActiveRoute = trackingState == TrackingState.ACTIVE || visibleDeliveries.any {
            it.status in setOf(DeliveryStatus.EN_RUTA, DeliveryStatus.LLEGANDO)
        }
        // The active route label wins over the pickup label; a pickup first card yields "Iniciar
        // recolección" only when no route is active.
        HomeScreenState(
            isRefreshing = isRefreshing,
            lastUpdatedAtMillis = lastUpdated,
            summary = summary,
            primaryActionLabel = if (hasActiveRoute) {
                "Continuar ruta"
            } else if (cards.firstOrNull()?.isPickup == true) {
                "Iniciar recolección"
            } else {
                "Iniciar ruta"
            },
            nextDelivery = cards.firstOrNull(),
            deliveries = cards,
            error = currentError
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HomeScreenState()
    )

    init {
        // Loads on creation, so the screen fetches without an explicit call.
        refresh()
    }

    fun refresh() {
        // Each call launches its own coroutine, so overlapping refreshes can interleave their flag
        // writes.
        viewModelScope.launch {
            refreshing.value = true
            error.value = null
            // Pending status updates are pushed before refetching. getOrThrow turns a failed sync
            // into an exception, so refreshDeliveries is skipped. refreshDeliveries fails the
            // result only by throwing.
            val result = runCatching {
                repository.deliveryRepository.syncPendingStatusUpdates().getOrThrow()
                repository.deliveryRepository.refreshDeliveries()
            }
            // An exception without a message still surfaces as a generic route-loading error.
            result.exceptionOrNull()?.let { throwable ->
                error.value = throwable.message ?: "No fue posible cargar tu ruta"
            }
            // After a failure, the previous timestamp stays in place.
            if (result.isSuccess) {
                lastUpdatedAtMillis.value = System.currentTimeMillis()
            }
            refreshing.value = false
        }
    }

    /**
     * The folio prefers the group's distinct member folios, e.g. ["A1","A1","B2"] gives "A1, B2".
     * Without a group, or when that join is blank, it uses the stop's own folio.
     */
    private fun DeliveryStop.toCard(isNext: Boolean) = HomeDeliveryCard(
        deliveryId = id,
        folio = logisticsGroup?.memberFolios?.distinct()?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: folio,
        label = logisticsGroup?.let {
            // Grouped deliveries also show the group's sequence label, while grouped pickups show
            // only the document count.
            if (operationType == OperationType.PICKUP) {
                "Recolección agrupada · ${it.membersCount} documentos"
            } else {
                "Entrega agrupada · ${it.membersCount} documentos · ${it.operationSequenceLabel}"
            }
        } ?: label.ifBlank { if (isPartialDelivery) "Entrega parcial" else "" },
        customerName = customerName,
        address = address,
        statusLabel = toDriverStatusLabel(),
        etaLabel = formatEta(eta?.etaAt),
        isPartial = isPartialDelivery,
        isPickup = operationType == OperationType.PICKUP,
        hasCustomerPickedUpReference = operationType == OperationType.DELIVERY && items.any {
            // A null picked-up quantity counts as zero, so the flag needs a flagged item with a
            // positive quantity and only applies to deliveries.
            it.isCustomerPickedUpReference && (it.customerPickedUpQuantity ?: 0.0) > 0.0
        },
        logisticsGroupLabel = logisticsGroup?.let {
            if (operationType == OperationType.PICKUP) "Recolección agrupada" else "Pedido agrupado"
        },
        logisticsGroupFolios = logisticsGroup?.memberFolios?.distinct()?.joinToString(", ")?.takeIf { it.isNotBlank() },
        isNext = isNext
    )

    companion object {
        // The factory builds a HomeViewModel whatever modelClass is requested, relying on the
        // unchecked cast.
        fun factory(
            repository: HomeFeatureRepository,
            driverName: String
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HomeViewModel(repository, driverName) as T
        }
    }
}
