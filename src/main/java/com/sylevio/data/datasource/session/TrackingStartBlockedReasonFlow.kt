package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TrackingStartBlockedReasonFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Unlike the timestamp flows, the stored string passes through unfiltered; null only when
        // unset.
        upstream.collect { preferences ->
            collector.emit(preferences[AppPreferencesStore.Keys.trackingStartBlockedReason])
        }
    }
}
