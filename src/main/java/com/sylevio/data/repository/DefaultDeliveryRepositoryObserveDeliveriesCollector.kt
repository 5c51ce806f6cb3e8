package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.data.mapper.toDomain
import com.sylevio.domain.model.DeliveryStop
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveDeliveriesCollector(
    private val downstream: FlowCollector<List<DeliveryStop>>,
) : FlowCollector<List<CachedDeliveryWithItems>> {
    override suspend fun emit(value: List<CachedDeliveryWithItems>) {
        // Maps each cached row to its domain model. An empty list is forwarded as an empty list,
        // not skipped.
        val value = value.map { entity -> entity.toDomain() }
        downstream.emit(value)
    }
}
