/*
 * Carries one user's work schedule reply; only userId is required, both flags default to true, the
 * rest to null.
 */
package com.sylevio.data.api

data class WorkScheduleResponseDto(
    val userId: String,
    val driverId: String? = null,
    val isUserActive: Boolean? = true,
    val trackingRequiredEnabled: Boolean? = true,
    val timezone: String? = null,
    val weeklySchedule: Map<String, WorkScheduleDayDto>? = null,
    val reason: String? = null
)
