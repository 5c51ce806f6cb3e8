package com.sylevio.data.datasource.session

import android.content.Context

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.sylevio.core.config.DriverWorkDayConfig
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.ownership.OwnerStorageContext

import java.time.ZoneId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Wraps one preferences store per context. Every read flow supplies a default for missing keys, so
 * callers never see a null timestamp or flag.
 */
class AppPreferencesStore(private val context: Context) {
    // The theme is kept in the base context's store rather than the owner-scoped one.
    private val themeContext = (context as? OwnerStorageContext)?.baseContext ?: context

    /**
     * A stored name that no longer matches an AppThemeMode makes valueOf throw, and runCatching
     * turns that into SYSTEM instead of failing the flow.
     */
    val themeMode: Flow<AppThemeMode> = themeContext.appPreferencesDataStore.data
        .map { preferences ->
            runCatching {
                AppThemeMode.valueOf(preferences[Keys.themeMode] ?: AppThemeMode.SYSTEM.name)
            }.getOrDefault(AppThemeMode.SYSTEM)
        }

    /**
     * 0L means never synced. The same zero default applies to the other millisecond flows below.
     */
    val lastSyncAtMillis: Flow<Long> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastSyncAtMillis] ?: 0L
    }

    val lastLocationSentAtMillis: Flow<Long> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastLocationSentAtMillis] ?: 0L
    }

    val trackingServiceActive: Flow<Boolean> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingServiceActive] ?: false
    }

    val lastTrackingAlertAtMillis: Flow<Long> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.lastTrackingAlertAtMillis] ?: 0L
    }

    val trackingFailureStartedAtMillis: Flow<Long> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingFailureStartedAtMillis] ?: 0L
    }

    /**
     * Blank is treated like absent, so an empty reason still reads as not blocked.
     */
    val trackingStartBlockedReason: Flow<String?> = context.appPreferencesDataStore.data.map { preferences ->
        preferences[Keys.trackingStartBlockedReason]?.takeIf { it.isNotBlank() }
    }

    val workSchedule: Flow<DriverWorkScheduleConfig?> = context.appPreferencesDataStore.data.map { preferences ->
        // Nothing saved yet: no user flag and no per-day entries.
        if (!preferences.contains(Keys.workScheduleUserActive) &&
            Keys.workScheduleDays.none { day -> preferences.contains(Keys.workDayEnabled(day)) }
        ) {
            null
        } else {
            // Once any schedule key exists, missing fields take defaults. A blank timezone becomes
            // the device zone id, and the empty strings written on save read back as null.
            DriverWorkScheduleConfig(
                userActive = preferences[Keys.workScheduleUserActive] ?: false,
                trackingRequired = preferences[Keys.workScheduleTrackingRequired] ?: false,
                timezone = preferences[Keys.workScheduleTimezone].orEmpty().ifBlank { ZoneId.systemDefault().id },
                reason = preferences[Keys.workScheduleReason]?.takeIf { it.isNotBlank() },
                days = Keys.workScheduleDays.map { day ->
                    DriverWorkDayConfig(
                        day = day,
                        enabled = preferences[Keys.workDayEnabled(day)] ?: false,
                        start = preferences[Keys.workDayStart(day)]?.takeIf { it.isNotBlank() },
                        end = preferences[Keys.workDayEnd(day)]?.takeIf { it.isNotBlank() },
                    )
                },
            )
        }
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
     * backdated.
     */
    suspend fun markTrackingFailureStarted(nowMillis: Long) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences[Keys.trackingFailureStartedAtMillis] = nowMillis
        }
    }

    /**
     * Both keys go together, so both flows fall back to 0L in the same emission.
     */
    suspend fun clearTrackingAlert() {
        context.appPreferencesDataStore.edit { preferences ->
            preferences.remove(Keys.lastTrackingAlertAtMillis)
            preferences.remove(Keys.trackingFailureStartedAtMillis)
        }
    }

    /**
     * Every schedule key is removed before writing, inside the same edit. A day missing from
     * config then reads as disabled with null times, instead of keeping older values.
     */
    suspend fun saveWorkSchedule(config: DriverWorkScheduleConfig) {
        context.appPreferencesDataStore.edit { preferences ->
            preferences.remove(Keys.workScheduleUserActive)
            preferences.remove(Keys.workScheduleTrackingRequired)
            preferences.remove(Keys.workScheduleTimezone)
            preferences.remove(Keys.workScheduleReason)
            Keys.workScheduleDays.forEach { day ->
                preferences.remove(Keys.workDayEnabled(day))
                preferences.remove(Keys.workDayStart(day))
                preferences.remove(Keys.workDayEnd(day))
            }
            preferences[Keys.workScheduleUserActive] = config.userActive
            preferences[Keys.workScheduleTrackingRequired] = config.trackingRequired
            preferences[Keys.workScheduleTimezone] = config.timezone
            // A null reason is stored as empty, which the reader maps back to null.
            preferences[Keys.workScheduleReason] = config.reason.orEmpty()
            config.days.forEach { day ->
                val dayKey = day.day.lowercase()
                // The day name is lowercased first, so "Monday" is kept, while names outside the
                // seven are dropped. If a day appears twice, the later entry wins.
                if (dayKey !in Keys.workScheduleDays) return@forEach
                preferences[Keys.workDayEnabled(dayKey)] = day.enabled
                preferences[Keys.workDayStart(dayKey)] = day.start.orEmpty()
                preferences[Keys.workDayEnd(dayKey)] = day.end.orEmpty()
            }
        }
    }

    /**
     * Theme is left untouched. After this, workSchedule emits null again because no schedule key
     * remains.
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
