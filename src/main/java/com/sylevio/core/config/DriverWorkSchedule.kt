/*
 * Decides whether a driver must be tracked at a given moment by finding that weekday's entry in a
 * weekly schedule and checking the local time against its start and end. Callers pass either a
 * config or nothing, which gives the default Monday-to-Saturday schedule, and either a
 * ZonedDateTime or epoch millis. All checks end in the config-based isWithinMandatoryHours. A
 * missing day, a disabled day or an unparseable time yields false, and a blank or unknown zone
 * falls back to America/Mexico_City.
 */
package com.sylevio.core.config

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime

object DriverWorkSchedule {
    fun defaultConfig(): DriverWorkScheduleConfig = DriverWorkScheduleConfig(
        weeklySchedule = defaultWeeklySchedule()
    )

    fun defaultWeeklySchedule(): Map<String, DriverWorkDay> = mapOf(
        "monday" to DriverWorkDay(true, "09:00", "19:00"),
        "tuesday" to DriverWorkDay(true, "09:00", "19:00"),
        "wednesday" to DriverWorkDay(true, "09:00", "19:00"),
        "thursday" to DriverWorkDay(true, "09:00", "19:00"),
        "friday" to DriverWorkDay(true, "09:00", "19:00"),
        "saturday" to DriverWorkDay(true, "08:30", "14:00"),
        "sunday" to DriverWorkDay(false, "09:00", "14:00")
    )

    fun isTrackingRequiredNow(
        config: DriverWorkScheduleConfig = defaultConfig(),
        now: ZonedDateTime = ZonedDateTime.now(resolveZone(config.timezone))
    ): Boolean {
        // All three must hold, and an inactive user or a disabled flag returns false before the
        // schedule is read.
        return config.isUserActive && config.trackingRequiredEnabled && isWithinMandatoryHours(config, now)
    }

    fun isWithinMandatoryHours(
        now: ZonedDateTime = ZonedDateTime.now(resolveZone())
    ): Boolean {
        return isWithinMandatoryHours(defaultConfig(), now)
    }

    fun isWithinMandatoryHours(
        config: DriverWorkScheduleConfig,
        now: ZonedDateTime = ZonedDateTime.now(resolveZone(config.timezone))
    ): Boolean {
        val day = config.weeklySchedule[dayKey(now.dayOfWeek)] ?: return false
        if (!day.enabled) return false
        val start = parseTime(day.start) ?: return false
        val end = parseTime(day.end) ?: return false
        // With the default schedule, Saturday 13:59 is inside 08:30-14:00 and 14:00 is not. If end
        // is not after start, no time matches.
        return now.toLocalTime().isWithin(start, end)
    }

    fun isWithinMandatoryHours(
        epochMillis: Long,
        zoneId: ZoneId = resolveZone()
    ): Boolean {
        val now = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(epochMillis),
            zoneId
        )
        // This overload uses the default schedule. zoneId only decides which local day and time
        // the instant maps to.
        return isWithinMandatoryHours(now)
    }

    fun isTrackingRequiredNow(
        config: DriverWorkScheduleConfig,
        epochMillis: Long
    ): Boolean {
        // The instant is read in the config's own zone, so the same millis can fall on different
        // days for different drivers.
        val now = ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(epochMillis),
            resolveZone(config.timezone)
        )
        return isTrackingRequiredNow(config = config, now = now)
    }

    fun describe(): String = "Según configuración de Admin"

    fun describe(config: DriverWorkScheduleConfig): String {
        // Days follow the map's iteration order. For the default map this gives "Lun 09:00-19:00,
        // … Sab 08:30-14:00", and Sunday is dropped because it is disabled.
        val activeDays = config.weeklySchedule.entries
            .filter { it.value.enabled }
            .map { (day, workDay) -> "${day.shortDayLabel()} ${workDay.start}-${workDay.end}" }
        return if (activeDays.isEmpty()) {
            "Sin horario activo"
        } else {
            activeDays.joinToString(", ")
        }
    }

    // Start inclusive, end exclusive.
    private fun LocalTime.isWithin(start: LocalTime, end: LocalTime): Boolean {
        return !isBefore(start) && isBefore(end)
    }

    private fun parseTime(value: String): LocalTime? {
        // ISO times such as "09:00" parse, while "9:00" or "" throw and become null.
        return runCatching { LocalTime.parse(value) }.getOrNull()
    }

    private fun resolveZone(timezone: String = "America/Mexico_City"): ZoneId {
        // ZoneId.of throws on an unknown id, and runCatching turns that into the fallback zone.
        return runCatching { ZoneId.of(timezone.ifBlank { "America/Mexico_City" }) }
            .getOrDefault(ZoneId.of("America/Mexico_City"))
    }

    private fun dayKey(dayOfWeek: DayOfWeek): String = when (dayOfWeek) {
        DayOfWeek.MONDAY -> "monday"
        DayOfWeek.TUESDAY -> "tuesday"
        DayOfWeek.WEDNESDAY -> "wednesday"
        DayOfWeek.THURSDAY -> "thursday"
        DayOfWeek.FRIDAY -> "friday"
        DayOfWeek.SATURDAY -> "saturday"
        DayOfWeek.SUNDAY -> "sunday"
    }

    private fun String.shortDayLabel(): String = when (this) {
        "monday" -> "Lun"
        "tuesday" -> "Mar"
        "wednesday" -> "Mie"
        "thursday" -> "Jue"
        "friday" -> "Vie"
        "saturday" -> "Sab"
        "sunday" -> "Dom"
        else -> this
    }
}
