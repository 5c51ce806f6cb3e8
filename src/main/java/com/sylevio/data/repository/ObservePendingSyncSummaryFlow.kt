package com.sylevio.data.repository

import com.sylevio.data.datasource.local.dao.PendingSyncSummaryRow
import com.sylevio.domain.repository.PendingSyncSummary
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObservePendingSyncSummaryFlow(
    private val upstream: Flow<PendingSyncSummaryRow>
) : Flow<PendingSyncSummary> {

    override suspend fun collect(collector: FlowCollector<PendingSyncSummary>) {
        // Each collection collects upstream once, and every row it emits is mapped and passed
        // straight to the given collector.
        upstream.collect(ObservePendingSyncSummaryCollector(collector))
    }
}
