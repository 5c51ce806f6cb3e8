package com.sylevio.data.repository

import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.TrackingState
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveHomeSummaryCollector(
    private val downstream: FlowCollector<HomeSummary>,
    private val driverName: String,
    private val trackingState: TrackingState,
) : FlowCollector<List<DeliveryStop>> {
    override suspend fun emit(value: List<DeliveryStop>) {
        val deliveries = value
        // Vehicle and route labels come only from the first stop. An empty list yields the
        // fallback texts.
        val firstStop = deliveries.firstOrNull()
        // Stops with any other operation type are left out of all four counts.
        val activeDeliveries = deliveries.filter { it.operationType == OperationType.DELIVERY }
        val activePickups = deliveries.filter { it.operationType == OperationType.PICKUP }
        // The name falls back from driverName to the first stop's name, then to "Chofer", and
        // blank counts as missing. REPROGRAMADO and CANCELADA are neither pending nor attended. So
        // deliveries ENTREGADO, REPROGRAMADO, CANCELADA plus one status outside both sets give
        // pending 1, attended 1.
        val value =
            HomeSummary(
                driverName.takeIf { it.isNotBlank() }
                    ?: firstStop?.driverName?.takeIf { it.isNotBlank() }
                    ?: "Chofer",
                firstStop?.vehicleLabel ?: "Sin unidad asignada",
                firstStop?.routeId?.let { "Ruta $it" } ?: "Sin ruta activa",
                // deliveries not yet in a final status
                activeDeliveries.count { it.status !in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                    DeliveryStatus.REPROGRAMADO,
                    DeliveryStatus.CANCELADA,
                ) },
                // deliveries already attended
                activeDeliveries.count { it.status in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                ) },
                // pickups not yet in a final status
                activePickups.count { it.status !in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                    DeliveryStatus.REPROGRAMADO,
                    DeliveryStatus.CANCELADA,
                ) },
                // pickups already attended
                activePickups.count { it.status in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                ) },
                trackingState,
            )
        downstream.emit(value)
    }
}
