package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TrackingFailureStartedAtMillisFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Null when the key is absent or holds zero or less; unchanged values repeat per snapshot.
        upstream.collect { preferences ->
            collector.emit(
                preferences[AppPreferencesStore.Keys.trackingFailureStartedAtMillis]
                    ?.takeIf { it > 0L },
            )
        }
    }
}
