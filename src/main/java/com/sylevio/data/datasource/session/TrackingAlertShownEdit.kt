package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Overwrites the last tracking alert time, so the latest write wins.
 */
internal class TrackingAlertShownEdit(
    private val nowMillis: Long
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.lastTrackingAlertAtMillis] = nowMillis
    }
}
