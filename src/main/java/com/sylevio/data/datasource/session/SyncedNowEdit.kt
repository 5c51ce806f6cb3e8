package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites the last sync time with the timestamp given at construction.
 */
internal class SyncedNowEdit(
    private val nowMillis: Long
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.lastSyncAtMillis] = nowMillis
    }
}
