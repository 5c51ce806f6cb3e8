package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences

import com.sylevio.core.ui.theme.AppThemeMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect starts a new collection of the source, and equal consecutive modes are emitted
 * again.
 */
internal class ThemeModeFlow(
    private val source: Flow<Preferences>
) : Flow<AppThemeMode> {
    override suspend fun collect(collector: FlowCollector<AppThemeMode>) {
        source.collect(ThemeModeMapCollector(collector))
    }
}
