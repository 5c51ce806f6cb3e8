package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import com.sylevio.domain.repository.PendingProofPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObservePendingProofPreviewsFlow(
    private val upstream: Flow<List<PendingProofUploadEntity>>
) : Flow<List<PendingProofPreview>> {

    override suspend fun collect(collector: FlowCollector<List<PendingProofPreview>>) {
        // Each collection collects upstream once, and every list it emits is mapped and passed
        // straight to the given collector.
        upstream.collect(ObservePendingProofPreviewsCollector(collector))
    }
}
