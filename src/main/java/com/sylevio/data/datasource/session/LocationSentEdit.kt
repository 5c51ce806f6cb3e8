package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites the last-location-sent time with the timestamp given at construction.
 */
internal class LocationSentEdit(
    private val nowMillis: Long
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.lastLocationSentAtMillis] = nowMillis
    }
}
