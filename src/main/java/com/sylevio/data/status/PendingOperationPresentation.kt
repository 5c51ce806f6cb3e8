/*
 * Builds a delivery-id-to-status map from one owner's protocol-1 rows, treating each delivery's
 * row with the highest localId as its latest.
 */
package com.sylevio.data.status

import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity

public object PendingOperationPresentation {
    public fun statuses(owner: String, history: List<PendingStatusUpdateEntity>): Map<String, String> =
        history.filter { it.ownerUserId == owner && it.protocolVersion == 1 }
            .groupBy { it.deliveryId }
            .mapNotNull { (cacheId, rows) ->
                val latest = rows.maxByOrNull { it.localId } ?: return@mapNotNull null
                // If that latest row is in any other state, the delivery is dropped and older rows
                // are not used.
                if (latest.reconciliationState in setOf("NONE", "AUTH_REQUIRED")) cacheId to latest.status else null
            }.toMap()
}
