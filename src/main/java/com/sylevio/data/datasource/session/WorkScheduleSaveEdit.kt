package com.sylevio.data.datasource.session

import androidx.datastore.preferences.core.MutablePreferences

import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig

/**
 * Every day in workScheduleDays is rewritten, so no day keeps values from an earlier save;
 * getValue throws if the default schedule lacks a day.
 */
internal class WorkScheduleSaveEdit(
    private val config: DriverWorkScheduleConfig
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[AppPreferencesStore.Keys.workScheduleUserActive] = config.isUserActive
        preferences[AppPreferencesStore.Keys.workScheduleTrackingRequired] = config.trackingRequiredEnabled
        preferences[AppPreferencesStore.Keys.workScheduleTimezone] = config.timezone
        // A null or blank reason removes the key instead of storing empty text.
        val scheduleReason = config.reason?.takeIf { it.isNotBlank() }
        if (scheduleReason != null) {
            preferences[AppPreferencesStore.Keys.workScheduleReason] = scheduleReason
        } else {
            preferences.remove(AppPreferencesStore.Keys.workScheduleReason)
        }
        // Days missing from the config fall back to the default weekly schedule.
        AppPreferencesStore.Keys.workScheduleDays.forEach { day ->
            val schedule = config.weeklySchedule[day] ?: DriverWorkSchedule.defaultWeeklySchedule().getValue(day)
            preferences[AppPreferencesStore.Keys.workDayEnabled(day)] = schedule.enabled
            preferences[AppPreferencesStore.Keys.workDayStart(day)] = schedule.start
            preferences[AppPreferencesStore.Keys.workDayEnd(day)] = schedule.end
        }
    }
}
