package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TrackingServiceActiveFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A missing key reads as false, so a never-written store reports the service inactive.
        upstream.collect { preferences ->
            collector.emit(preferences[AppPreferencesStore.Keys.trackingServiceActive] == true)
        }
    }
}
