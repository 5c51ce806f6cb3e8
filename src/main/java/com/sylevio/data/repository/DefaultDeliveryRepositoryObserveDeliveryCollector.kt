package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.data.mapper.toDomain
import com.sylevio.domain.model.DeliveryStop
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveDeliveryCollector(
    private val downstream: FlowCollector<DeliveryStop?>,
) : FlowCollector<CachedDeliveryWithItems?> {
    override suspend fun emit(value: CachedDeliveryWithItems?) {
        // A null row is forwarded as null instead of being dropped, so every upstream emission
        // reaches downstream.
        val value = value?.toDomain()
        downstream.emit(value)
    }
}
