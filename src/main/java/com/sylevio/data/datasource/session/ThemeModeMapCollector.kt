package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences

import com.sylevio.core.ui.theme.AppThemeMode

import kotlinx.coroutines.flow.FlowCollector

internal class ThemeModeMapCollector(
    private val collector: FlowCollector<AppThemeMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Maps every preferences emission to a theme; null reaches fromStorage when nothing is
        // stored.
        collector.emit(AppThemeMode.fromStorage(value[AppPreferencesStore.Keys.themeMode]))
    }
}
