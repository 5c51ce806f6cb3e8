/*
 * Exposes the stored work schedule as a flow and refreshes it from the server. The fetched
 * schedule is merged field by field over the built-in default and then saved to the same
 * preferences store the flow reads. A failure anywhere in the fetch, merge or save comes back as a
 * failed Result instead of a config.
 */
package com.sylevio.data.repository

import com.sylevio.core.config.DriverWorkDay
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.data.api.AuthApi
import com.sylevio.data.datasource.session.AppPreferencesStore
import com.sylevio.data.ownership.LocalOwnerSession
import kotlinx.coroutines.flow.Flow

/**
 * The owner's work schedule: kept in preferences, refreshed from the server.
 */
class WorkScheduleRepository(
    private val authApi: AuthApi,
    private val preferences: AppPreferencesStore,
    private val owner: LocalOwnerSession
) {
    val schedule: Flow<DriverWorkScheduleConfig> = preferences.workSchedule

    /**
     * Missing flags count as true and missing days or hours keep the default schedule's values.
     */
    suspend fun refreshWorkSchedule(): Result<DriverWorkScheduleConfig> = runCatching {
        owner.call {
            val response = authApi.getMyWorkSchedule()
            val defaults = DriverWorkSchedule.defaultConfig()
            // Days come from the keys of the defaults. A day the server omits keeps its default,
            // and a server day that is not among the defaults is ignored. For example, a day sent
            // as enabled=false with no hours stays disabled, with the default start and end.
            val config = DriverWorkScheduleConfig(
                isUserActive = response.isUserActive ?: true,
                trackingRequiredEnabled = response.trackingRequiredEnabled ?: true,
                timezone = response.timezone ?: defaults.timezone,
                reason = response.reason,
                weeklySchedule = defaults.weeklySchedule.mapValues { (day, fallback) ->
                    response.weeklySchedule?.get(day)?.let {
                        DriverWorkDay(it.enabled ?: fallback.enabled, it.start ?: fallback.start, it.end ?: fallback.end)
                    } ?: fallback
                }
            )
            // The save runs only after the whole config is built, so a failing fetch leaves the
            // stored schedule unchanged.
            preferences.saveWorkSchedule(config)
            config
        }
    }
}
