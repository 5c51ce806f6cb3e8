package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the timestamp only when none is stored, so repeat calls leave the first time unchanged.
 */
internal class TrackingFailureStartedEdit(
    private val nowMillis: Long
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Keep the first failure timestamp; later failures don't overwrite it.
        if (preferences[AppPreferencesStore.Keys.trackingFailureStartedAtMillis] == null) {
            preferences[AppPreferencesStore.Keys.trackingFailureStartedAtMillis] = nowMillis
        }
    }
}
