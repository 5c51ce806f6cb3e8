package com.sylevio.appchofer

import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph

private suspend fun applyThemeMode(
    graph: DriverAppGraph,
    selectedTheme: AppThemeMode
) {
    // Suspends until the preferences store has taken the selected mode.
    graph.appPreferencesStore.setThemeMode(selectedTheme)
}
