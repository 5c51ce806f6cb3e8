package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.domain.model.DeliveryStop
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveDeliveryFlow(
    private val upstream: Flow<CachedDeliveryWithItems?>,
) : Flow<DeliveryStop?> {
    /**
     * Wraps the caller's collector on each collect. Null values from upstream reach the caller
     * unchanged.
     */
    override suspend fun collect(collector: FlowCollector<DeliveryStop?>) {
        upstream.collect(
            DefaultDeliveryRepositoryObserveDeliveryCollector(collector),
        )
    }
}
