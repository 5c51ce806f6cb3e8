package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LastTrackingAlertAtMillisFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Zero or negative values count as unset and emit null; each preferences snapshot emits
        // again.
        upstream.collect { preferences ->
            collector.emit(
                preferences[AppPreferencesStore.Keys.lastTrackingAlertAtMillis]
                    ?.takeIf { it > 0L },
            )
        }
    }
}
