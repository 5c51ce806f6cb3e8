package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class LastLocationSentAtMillisFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Every snapshot emits, even if only other keys changed; missing or non-positive times map
        // to null.
        upstream.collect { preferences ->
            collector.emit(
                preferences[AppPreferencesStore.Keys.lastLocationSentAtMillis]
                    ?.takeIf { it > 0L },
            )
        }
    }
}
