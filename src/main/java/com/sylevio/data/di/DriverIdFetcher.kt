/*
 * Fetches the driver id from the work schedule, requiring an active owner before and after the
 * call, a matching user id and a non-null driver id.
 */
package com.sylevio.data.di

internal class DriverIdFetcher(
    private val graph: DriverAppGraph,
    private val ownerId: String,
) {
    suspend fun fetch(): String {
        graph.owner.requireActive()
        val profile = graph.authApi.getMyWorkSchedule()
        graph.owner.requireActive()
        if (profile.userId != ownerId) error("GPS_DRIVER_IDENTITY_CHANGED")
        return requireNotNull(profile.driverId) {
            "GPS_DRIVER_ID_UNAVAILABLE"
        }
    }
}
