package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

import com.sylevio.core.ui.theme.AppThemeMode

internal class ThemeModeEdit(
    private val themeMode: AppThemeMode
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Stored by enum name, so renaming an AppThemeMode constant changes what is read back.
        preferences[AppPreferencesStore.Keys.themeMode] = themeMode.name
    }
}
