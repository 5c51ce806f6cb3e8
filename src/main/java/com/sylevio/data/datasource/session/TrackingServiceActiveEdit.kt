package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the active flag as given, overwriting any earlier value.
 */
internal class TrackingServiceActiveEdit(
    private val active: Boolean
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.trackingServiceActive] = active
    }
}
