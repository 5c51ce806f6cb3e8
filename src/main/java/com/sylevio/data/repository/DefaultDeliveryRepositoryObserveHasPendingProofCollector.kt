package com.sylevio.data.repository

import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveHasPendingProofCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Any positive count gives true, e.g. 3 becomes true. Zero gives false.
        val value = value > 0
        downstream.emit(value)
    }
}
