package com.sylevio.data.datasource.session

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.sylevio.core.config.DriverWorkDay
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.ownership.OwnerStorageContext
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Process-wide cache keyed by absolute path; entries are never removed, so a store lives as long
 * as the process.
 */
private val preferenceStores = mutableMapOf<String, DataStore<Preferences>>()

internal val Context.appPreferencesDataStore: DataStore<Preferences> get() {
    val file = File(filesDir, "datastore/chofer_app_preferences.preferences_pb")
    // `PreferenceDataStoreFactory.create` rejects more than one active store for the same path
    // inside one process, so stores are cached per file path.
    return synchronized(preferenceStores) {
        preferenceStores.getOrPut(file.absolutePath) {
            PreferenceDataStoreFactory.create(produceFile = { file })
        }
    }
}

/**
 * Wraps one preferences store per context. Timestamps read as null while unset (zero or less), flags
 * default to false and the work schedule falls back to the default config.
 */
class AppPreferencesStore(private val context: Context) {
    // The theme is kept in the base context's store rather than the owner-scoped one.
    private val themeContext = (context as? OwnerStorageContext)?.baseContext ?: context

    /**
     * A stored name that no longer matches an AppThemeMode reads as SYSTEM instead of failing the
     * flow.
     */
    val themeMode: Flow<AppThemeMode> = themeContext.appPreferencesDataStore.data
        .map { preferences ->
            AppThemeMode.fromStorage(preferences[Keys.themeMode])
        }

    /**
     * null means never synced. The other millisecond flows below also read zero or less as null.
     */
    val lastSyncAtMillis: Flow<Long?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastSyncAtMillis]?.takeIf { it > 0L }
    }

    val lastLocationSentAtMillis: Flow<Long?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastLocationSentAtMillis]?.takeIf { it > 0L }
    }

    val trackingServiceActive: Flow<Boolean> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingServiceActive] ?: false
    }

    val lastTrackingAlertAtMillis: Flow<Long?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastTrackingAlertAtMillis]?.takeIf { it > 0L }
    }

    val trackingFailureStartedAtMillis: Flow<Long?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingFailureStartedAtMillis]?.takeIf { it > 0L }
    }

    /**
     * The stored string passes through unfiltered; null only when unset.
     */
    val trackingStartBlockedReason: Flow<String?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingStartBlockedReason]
    }

    /**
     * Every missing key is filled from the default config; an absent reason reads as null.
     */
    val workSchedule: Flow<DriverWorkScheduleConfig> = context.appPreferencesDataStore.data.map { preferences ->
        val defaults = DriverWorkSchedule.defaultConfig()
        // Stored values win; otherwise fall back to the default schedule, then to fixed hours.
        defaults.copy(
            isUserActive = preferences[Keys.workScheduleUserActive] ?: defaults.isUserActive,
            trackingRequiredEnabled = preferences[Keys.workScheduleTrackingRequired] ?: defaults.trackingRequiredEnabled,
            timezone = preferences[Keys.workScheduleTimezone] ?: defaults.timezone,
            reason = preferences[Keys.workScheduleReason],
            weeklySchedule = Keys.workScheduleDays.associateWith { day ->
                DriverWorkDay(
                    enabled = preferences[Keys.workDayEnabled(day)] ?: defaults.weeklySchedule[day]?.enabled ?: false,
                    start = preferences[Keys.workDayStart(day)] ?: defaults.weeklySchedule[day]?.start ?: "09:00",
                    end = preferences[Keys.workDayEnd(day)] ?: defaults.weeklySchedule[day]?.end ?: "19:00",
                )
            },
        )
    }

    suspend fun setThemeMode(themeMode: AppThemeMode) {
        themeContext.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.themeMode] = themeMode.name
        }
    }

    suspend fun markSyncedNow(nowMillis: Long = System.currentTimeMillis()) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.lastSyncAtMillis] = nowMillis
        }
    }

    suspend fun markLocationSent(nowMillis: Long = System.currentTimeMillis()) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.lastLocationSentAtMillis] = nowMillis
        }
    }

    suspend fun markTrackingServiceActive(active: Boolean) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.trackingServiceActive] = active
        }
    }

    suspend fun markTrackingStartBlocked(reason: String) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.trackingStartBlockedReason] = reason
            // A blocked start also clears the active flag so both keys agree.
            preferences[Keys.trackingServiceActive] = false
        }
    }

    suspend fun clearTrackingStartBlocked() {
        context.appPreferencesDataStore.edit { preferences ->
            preferences.remove(Keys.trackingStartBlockedReason)
        }
    }

    suspend fun markTrackingAlertShown(nowMillis: Long = System.currentTimeMillis()) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.lastTrackingAlertAtMillis] = nowMillis
        }
    }

    /**
     * Unlike the other mark methods, the caller must pass the time, so the failure start can be
     * backdated. Only the first failure time is kept; later calls leave it unchanged.
     */
    suspend fun markTrackingFailureStarted(nowMillis: Long) {
        context.appPreferencesDataStore.edit { preferences ->
            if (preferences[Keys.trackingFailureStartedAtMillis] == null) {
                preferences[Keys.trackingFailureStartedAtMillis] = nowMillis
            }
        }
    }

    /**
     * Both keys go together, so both flows fall back to null in the same emission.
     */
    suspend fun clearTrackingAlert() {
        context.appPreferencesDataStore.edit { preferences ->
            preferences.remove(Keys.lastTrackingAlertAtMillis)
            preferences.remove(Keys.trackingFailureStartedAtMillis)
        }
    }

    /**
     * Every day in workScheduleDays is rewritten, so no day keeps values from an earlier save; days
     * missing from config fall back to the default weekly schedule.
     */
    suspend fun saveWorkSchedule(config: DriverWorkScheduleConfig) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.workScheduleUserActive] = config.isUserActive
            preferences[Keys.workScheduleTrackingRequired] = config.trackingRequiredEnabled
            preferences[Keys.workScheduleTimezone] = config.timezone
            // A null or blank reason removes the key instead of storing empty text.
            val scheduleReason = config.reason?.takeIf { it.isNotBlank() }
            if (scheduleReason != null) {
                preferences[Keys.workScheduleReason] = scheduleReason
            } else {
                preferences.remove(Keys.workScheduleReason)
            }
            Keys.workScheduleDays.forEach { day ->
                val schedule = config.weeklySchedule[day] ?: DriverWorkSchedule.defaultWeeklySchedule().getValue(day)
                preferences[Keys.workDayEnabled(day)] = schedule.enabled
                preferences[Keys.workDayStart(day)] = schedule.start
                preferences[Keys.workDayEnd(day)] = schedule.end
            }
        }
    }

    /**
     * Theme is left untouched. After this, workSchedule emits the default config again because no
     * schedule key remains.
     */
    suspend fun clearTransientState() {
        context.appPreferencesDataStore.edit { preferences ->
            preferences.remove(Keys.lastSyncAtMillis)
            preferences.remove(Keys.lastLocationSentAtMillis)
            preferences.remove(Keys.trackingServiceActive)
            preferences.remove(Keys.trackingStartBlockedReason)
            preferences.remove(Keys.lastTrackingAlertAtMillis)
            preferences.remove(Keys.trackingFailureStartedAtMillis)
            preferences.remove(Keys.workScheduleUserActive)
            preferences.remove(Keys.workScheduleTrackingRequired)
            preferences.remove(Keys.workScheduleTimezone)
            preferences.remove(Keys.workScheduleReason)
            Keys.workScheduleDays.forEach { day ->
                preferences.remove(Keys.workDayEnabled(day))
                preferences.remove(Keys.workDayStart(day))
                preferences.remove(Keys.workDayEnd(day))
            }
        }
    }

    /**
     * These strings are the persisted key names, so renaming one orphans stored values. Per-day
     * keys expand like "work_schedule_monday_start".
     */
    private object Keys {
        val themeMode = stringPreferencesKey("theme_mode")
        val lastSyncAtMillis = longPreferencesKey("last_sync_at_millis")
        val lastLocationSentAtMillis = longPreferencesKey("last_location_sent_at_millis")
        val trackingServiceActive = booleanPreferencesKey("tracking_service_active")
        val trackingStartBlockedReason = stringPreferencesKey("tracking_start_blocked_reason")
        val lastTrackingAlertAtMillis = longPreferencesKey("last_tracking_alert_at_millis")
        val trackingFailureStartedAtMillis = longPreferencesKey("tracking_failure_started_at_millis")
        val workScheduleUserActive = booleanPreferencesKey("work_schedule_user_active")
        val workScheduleTrackingRequired = booleanPreferencesKey("work_schedule_tracking_required")
        val workScheduleTimezone = stringPreferencesKey("work_schedule_timezone")
        val workScheduleReason = stringPreferencesKey("work_schedule_reason")
        fun workDayEnabled(day: String) = booleanPreferencesKey("work_schedule_${day}_enabled")
        fun workDayStart(day: String) = stringPreferencesKey("work_schedule_${day}_start")
        fun workDayEnd(day: String) = stringPreferencesKey("work_schedule_${day}_end")
        val workScheduleDays = listOf(
            "monday",
            "tuesday",
            "wednesday",
            "thursday",
            "friday",
            "saturday",
            "sunday",
        )
    }
}
