package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

internal class TrackingStartBlockedEdit(
    private val reason: String
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.trackingStartBlockedReason] = reason
        // A blocked start also clears the active flag so both keys agree.
        preferences[AppPreferencesStore.Keys.trackingServiceActive] = false
    }
}
