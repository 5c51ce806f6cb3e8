/*
 * Keeps an in-memory map from delivery id to workflow stage in a StateFlow and reconciles it with
 * backend statuses. updateStage only moves a stage forward by ordinal. resolveStage merges the
 * local stage with the stage mapped from the backend status, and withPersistedEvidence lifts
 * in-route stages once evidence exists.
 */
package com.sylevio.core.state

import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object DeliveryWorkflowStore {
    private val _stages = MutableStateFlow<Map<String, DeliveryWorkflowStage>>(emptyMap())
    val stages: StateFlow<Map<String, DeliveryWorkflowStage>> = _stages.asStateFlow()

    fun withPersistedEvidence(
        stage: DeliveryWorkflowStage,
        hasEvidence: Boolean
    ): DeliveryWorkflowStage {
        // Only mid-route stages are promoted; PENDING with evidence stays PENDING, and DELIVERED
        // is left as it is.
        return if (hasEvidence && stage in setOf(
                DeliveryWorkflowStage.ROUTE_STARTED,
                DeliveryWorkflowStage.ARRIVING
            )
        ) {
            DeliveryWorkflowStage.EVIDENCE_UPLOADED
        } else {
            stage
        }
    }

    fun resolveStage(
        delivery: DeliveryStop,
        localStage: DeliveryWorkflowStage? = _stages.value[delivery.id]
    ): DeliveryWorkflowStage {
        val backendStage = delivery.status.toWorkflowStage()
        return when {
            localStage == null -> backendStage
            // A local DELIVERED gives way when the backend reports anything earlier; e.g. local
            // DELIVERED with backend EN_RUTA gives ROUTE_STARTED.
            localStage == DeliveryWorkflowStage.DELIVERED &&
                backendStage != DeliveryWorkflowStage.DELIVERED -> backendStage
            localStage.ordinal < backendStage.ordinal -> backendStage
            else -> localStage
        }
    }

    fun updateStage(deliveryId: String, stage: DeliveryWorkflowStage) {
        _stages.update { current ->
            val existing = current[deliveryId]
            val mergedStage = when {
                existing == null -> stage
                // Keeps the higher ordinal, so ARRIVING arriving after EVIDENCE_UPLOADED leaves
                // EVIDENCE_UPLOADED.
                existing.ordinal >= stage.ordinal -> existing
                else -> stage
            }
            current + (deliveryId to mergedStage)
        }
    }

    fun clearAll() {
        _stages.value = emptyMap()
    }

    private fun DeliveryStatus.toWorkflowStage(): DeliveryWorkflowStage {
        return when (this) {
            DeliveryStatus.CARGADO_SALIDA,
            DeliveryStatus.EN_RUTA -> DeliveryWorkflowStage.ROUTE_STARTED

            DeliveryStatus.LLEGANDO -> DeliveryWorkflowStage.ARRIVING

            // Final outcomes such as NO_ENTREGADO and CANCELADA also map to DELIVERED; unlisted
            // statuses fall to PENDING.
            DeliveryStatus.ENTREGADO,
            DeliveryStatus.PARCIAL,
            DeliveryStatus.NO_ENTREGADO,
            DeliveryStatus.REPROGRAMADO,
            DeliveryStatus.CANCELADA -> DeliveryWorkflowStage.DELIVERED

            else -> DeliveryWorkflowStage.PENDING
        }
    }
}
