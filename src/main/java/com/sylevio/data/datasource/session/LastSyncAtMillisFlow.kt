package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LastSyncAtMillisFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Emits once per preferences snapshot; missing, zero or negative times all become null.
        upstream.collect { preferences ->
            collector.emit(
                preferences[AppPreferencesStore.Keys.lastSyncAtMillis]
                    ?.takeIf { it > 0L },
            )
        }
    }
}
