package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.domain.model.DeliveryStop
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveDeliveriesFlow(
    private val upstream: Flow<List<CachedDeliveryWithItems>>,
) : Flow<List<DeliveryStop>> {
    /**
     * Each collect call starts a fresh upstream collection with its own mapping collector. Nothing
     * is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<DeliveryStop>>) {
        upstream.collect(
            DefaultDeliveryRepositoryObserveDeliveriesCollector(collector),
        )
    }
}
