package com.sylevio.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveHasPendingProofFlow(
    private val upstream: Flow<Int>,
) : Flow<Boolean> {
    /**
     * Emits one Boolean per upstream count, repeats included. Equal consecutive values are not
     * deduplicated.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(
            DefaultDeliveryRepositoryObserveHasPendingProofCollector(collector),
        )
    }
}
