package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.Preferences
import com.sylevio.core.config.DriverWorkDay
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each stored Preferences snapshot into a full DriverWorkScheduleConfig, filling every
 * missing key from the default config.
 */
class AppPreferencesStoreFlowMapCollector(
    private val collector: FlowCollector<DriverWorkScheduleConfig>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val preferences = value
        val defaults = DriverWorkSchedule.defaultConfig()
        val userActive = preferences[AppPreferencesStore.Keys.workScheduleUserActive]
            ?: defaults.isUserActive
        val trackingRequired = preferences[AppPreferencesStore.Keys.workScheduleTrackingRequired]
            ?: defaults.trackingRequiredEnabled
        val timezone = preferences[AppPreferencesStore.Keys.workScheduleTimezone]
            ?: defaults.timezone
        // No fallback here: an absent reason emits null, replacing any reason the default config
        // carries.
        val reason = preferences[AppPreferencesStore.Keys.workScheduleReason]
        // Stored values win; otherwise fall back to the default schedule, then to fixed hours.
        val weeklySchedule = AppPreferencesStore.Keys.workScheduleDays.associateWith { day ->
            DriverWorkDay(
                enabled = preferences[AppPreferencesStore.Keys.workDayEnabled(day)]
                    ?: defaults.weeklySchedule[day]?.enabled ?: false,
                start = preferences[AppPreferencesStore.Keys.workDayStart(day)]
                    ?: defaults.weeklySchedule[day]?.start ?: "09:00",
                end = preferences[AppPreferencesStore.Keys.workDayEnd(day)]
                    ?: defaults.weeklySchedule[day]?.end ?: "19:00",
            )
        }
        // Fields not read from preferences keep their default values; weeklySchedule holds only
        // the days in workScheduleDays.
        val config = defaults.copy(
            isUserActive = userActive,
            trackingRequiredEnabled = trackingRequired,
            timezone = timezone,
            reason = reason,
            weeklySchedule = weeklySchedule,
        )
        collector.emit(config)
    }
}
