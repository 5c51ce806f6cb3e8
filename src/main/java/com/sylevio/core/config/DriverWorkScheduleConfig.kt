/*
 * Holds one driver's tracking settings. Every field has a default, so DriverWorkScheduleConfig()
 * equals DriverWorkSchedule.defaultConfig().
 */
package com.sylevio.core.config

data class DriverWorkScheduleConfig(
    val isUserActive: Boolean = true,
    val trackingRequiredEnabled: Boolean = true,
    val timezone: String = "America/Mexico_City",
    val reason: String? = null,
    val weeklySchedule: Map<String, DriverWorkDay> = DriverWorkSchedule.defaultWeeklySchedule()
)
