package com.sylevio.data.repository

import com.sylevio.data.datasource.local.dao.PendingSyncSummaryRow
import com.sylevio.domain.repository.PendingSyncSummary
import kotlinx.coroutines.flow.FlowCollector

class ObservePendingSyncSummaryCollector(
    private val collector: FlowCollector<PendingSyncSummary>
) : FlowCollector<PendingSyncSummaryRow> {

    override suspend fun emit(value: PendingSyncSummaryRow) {
        val mapped = value.let {
            // pendingCount becomes the total and retryableCount becomes retryingCount; the
            // collector receives exactly one summary per upstream row.
            PendingSyncSummary(
                totalPendingCount = it.pendingCount,
                needsAttentionCount = it.needsAttentionCount,
                retryingCount = it.retryableCount
            )
        }
        collector.emit(mapped)
    }
}
