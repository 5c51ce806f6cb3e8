package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import com.sylevio.core.config.DriverWorkScheduleConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect subscribes to source anew and emits one config per Preferences snapshot it
 * receives.
 */
class AppPreferencesStoreFlowMap(
    private val source: Flow<Preferences>,
) : Flow<DriverWorkScheduleConfig> {
    override suspend fun collect(collector: FlowCollector<DriverWorkScheduleConfig>) {
        source.collect(AppPreferencesStoreFlowMapCollector(collector))
    }
}
