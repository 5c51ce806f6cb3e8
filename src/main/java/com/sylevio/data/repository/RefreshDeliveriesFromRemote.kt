package com.sylevio.data.repository

import androidx.room.withTransaction
import com.sylevio.data.api.DeliveryApiDto
import com.sylevio.data.api.EtaResponseDto
import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity
import com.sylevio.data.mapper.toEntity
import com.sylevio.data.mapper.toItemEntities

internal suspend fun DefaultDeliveryRepository.refreshDeliveriesFromRemote(
    remote: List<DeliveryApiDto>,
    pendingStatusByDelivery: Map<String, PendingStatusUpdateEntity>,
    cachedStatusByDelivery: Map<String, String>,
    etaByDelivery: Map<String, EtaResponseDto>
) {
    // Step 1: statuses still queued in the operation queue take precedence over remote ones.
    val durableStatuses = operationQueue?.pendingDisplayStatuses().orEmpty()

    // Step 2: full refresh of cached deliveries and items, in one transaction so that readers
    // never see the emptied cache.
    database.withTransaction {
    database.deliveryDao().clearItems()
    // Both tables are emptied first, so a cached delivery or item missing from the remote list
    // does not survive the refresh.
    database.deliveryDao().clearDeliveries()

    // Protect deliveries reset by backend by cleaning their draft
    remote
        .filter { dto ->
            val deliveryId = dto.id
            // A delivery with a queued durable status is never treated as reset, so its local
            // pending status and proof remain.
            !durableStatuses.containsKey(deliveryId) && dto.isAdministrativeResetSignal(pendingStatusByDelivery[deliveryId])
        }
        .forEach { dto ->
            val deliveryId = dto.id
            database.pendingStatusDao().deleteByDeliveryId(deliveryId)
            database.pendingProofDao().deleteByDeliveryId(deliveryId)
            logDeliveryDebug(
                "SSIL_OPERATION_RESET_DETECTED operationType=${dto.resolveOperationTypeForLog()} " +
                    "operationId=$deliveryId oldLocalStatus=${cachedStatusByDelivery[deliveryId] ?: pendingStatusByDelivery[deliveryId]?.status ?: "unknown"} " +
                    "newRemoteStatus=${dto.estatus} clearedLocalClosure=true clearedCurrentEvidence=true"
            )
        }

    // Store all remote deliveries, overlaying locally pending statuses.
    val deliveries = remote.mapIndexed { index, dto ->
        val deliveryId = dto.id
        // The stop order is the 1-based position in the remote list, so the third delivery gets
        // stop 3.
        val base = dto.toEntity(stopOrder = index + 1, eta = etaByDelivery[deliveryId])
        when {
            durableStatuses.containsKey(deliveryId) ->
                base.copy(status = durableStatuses.getValue(deliveryId))
            else -> {
                val pending = pendingStatusByDelivery[deliveryId]
                // pendingStatusByDelivery was read before the reset deletions, so the reset check
                // is repeated here to keep a just-cleared status from being reapplied.
                if (pending != null && !dto.isAdministrativeResetSignal(pending)) {
                    base.copy(status = pending.status)
                } else {
                    base
                }
            }
        }
    }
    database.deliveryDao().upsertDeliveries(deliveries)

    // Store the items of every remote delivery
    val items = remote.flatMap { it.toItemEntities() }
    database.deliveryDao().upsertItems(items)
    }
}
