package com.sylevio.data.repository

import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.TrackingState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DefaultDeliveryRepositoryObserveHomeSummaryFlow(
    private val upstream: Flow<List<DeliveryStop>>,
    private val driverName: String,
    private val trackingState: TrackingState,
) : Flow<HomeSummary> {
    /**
     * driverName and trackingState are fixed at construction. Every summary this flow emits
     * carries that same trackingState, and each upstream list yields one summary.
     */
    override suspend fun collect(collector: FlowCollector<HomeSummary>) {
        upstream.collect(
            DefaultDeliveryRepositoryObserveHomeSummaryCollector(
                collector,
                driverName,
                trackingState,
            ),
        )
    }
}
