/*
 * Checks DriverWorkSchedule's mandatory-hours rule: the built-in weekly hours, admin configs it
 * must refuse, epoch milliseconds read through a zone, and the flags that gate tracking. The at
 * helper fixes June 2024 dates in Mexico City.
 */
package com.sylevio.core.config

import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DriverWorkScheduleTest {
    private val mx = ZoneId.of("America/Mexico_City")

    // 2024-06-03 is a Monday, 2024-06-08 a Saturday, 2024-06-09 a Sunday.
    private fun at(day: Int, hour: Int, minute: Int = 0) = ZonedDateTime.of(2024, 6, day, hour, minute, 0, 0, mx)

    @Test
    fun defaultHoursAreStartInclusiveEndExclusiveAndSundayIsOff() {
        // Monday edges: 08:59 is out, 09:00 and 18:59 are in, 19:00 is out, so the window runs
        // from nine inclusive to seven exclusive.
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(at(3, 8, 59)))
        assertTrue(DriverWorkSchedule.isWithinMandatoryHours(at(3, 9)))
        assertTrue(DriverWorkSchedule.isWithinMandatoryHours(at(3, 18, 59)))
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(at(3, 19)))
        // Saturday 08:30 counts but 14:00 does not, so Saturday opens no later than 08:30 and
        // closes before 14:00.
        assertTrue(DriverWorkSchedule.isWithinMandatoryHours(at(8, 8, 30)))
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(at(8, 14)))
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(at(9, 10)))
    }

    @Test
    fun adminConfigWithOvernightOrUnparseableDaysIsNeverMandatory() {
        val config = DriverWorkScheduleConfig(
            weeklySchedule = mapOf(
                "monday" to DriverWorkDay(true, "22:00", "06:00"),
                "tuesday" to DriverWorkDay(true, "9h", "19:00")
            )
        )
        // An overnight range is not wrapped past midnight: Monday 23:00 still falls outside
        // 22:00-06:00.
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(config, at(3, 23)))
        // A start written as 9h cannot be parsed, so Tuesday has no mandatory hours at all.
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(config, at(4, 12)))
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(config, at(5, 12))) // day missing
        // describe still prints the refused ranges as written, with Spanish day abbreviations.
        assertEquals("Lun 22:00-06:00, Mar 9h-19:00", DriverWorkSchedule.describe(config))
    }

    @Test
    fun epochMillisAreReadInTheScheduleZone() {
        val mondayUtc1430 = ZonedDateTime.of(2024, 6, 3, 14, 30, 0, 0, ZoneId.of("UTC")).toInstant().toEpochMilli()
        // 08:30 in Mexico City (default zone), 14:30 in UTC.
        assertFalse(DriverWorkSchedule.isWithinMandatoryHours(mondayUtc1430))
        assertTrue(DriverWorkSchedule.isWithinMandatoryHours(mondayUtc1430, ZoneId.of("UTC")))
        // The config's zone is used: 14:30 UTC is 16:30 in Madrid in June, inside weekday hours.
        assertTrue(DriverWorkSchedule.isTrackingRequiredNow(DriverWorkScheduleConfig(timezone = "Europe/Madrid"), mondayUtc1430))
        // An unknown zone falls back to Mexico City.
        assertFalse(DriverWorkSchedule.isTrackingRequiredNow(DriverWorkScheduleConfig(timezone = "Nowhere/Bogus"), mondayUtc1430))
    }

    @Test
    fun trackingIsRequiredOnlyForAnActiveUserWithTrackingEnabled() {
        val noon = at(3, 12)
        assertTrue(DriverWorkSchedule.isTrackingRequiredNow(DriverWorkScheduleConfig(), noon))
        assertFalse(DriverWorkSchedule.isTrackingRequiredNow(DriverWorkScheduleConfig(isUserActive = false), noon))
        // Either flag set to false turns tracking off even at Monday noon.
        assertFalse(DriverWorkSchedule.isTrackingRequiredNow(DriverWorkScheduleConfig(trackingRequiredEnabled = false), noon))
    }
}
