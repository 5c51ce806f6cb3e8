package com.sylevio.appchofer

import com.sylevio.data.di.DriverAppGraph

private suspend fun refreshAndMarkSynced(graph: DriverAppGraph) {
    // Failures are dropped silently, and the sync time is marked only after refreshing.
    runCatching {
        graph.deliveryRepository.refreshDeliveries()
        graph.appPreferencesStore.markSyncedNow()
    }
}
