/*
 * One day's work schedule; enabled, start and end all default to null.
 */
package com.sylevio.data.api

data class WorkScheduleDayDto(
    val enabled: Boolean? = null,
    val start: String? = null,
    val end: String? = null
)
