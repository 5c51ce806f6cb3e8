/*
 * Holds one weekday's entry: whether it counts as a workday, plus start and end times as text.
 */
package com.sylevio.core.config

data class DriverWorkDay(
    val enabled: Boolean,
    val start: String,
    val end: String
)
