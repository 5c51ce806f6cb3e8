/*
 * Refreshes deliveries inside graph.owner.call and records the sync time only after that refresh
 * returns.
 */
package com.sylevio.data.di

internal class NotificationsSyncLauncher(private val graph: DriverAppGraph) : suspend () -> Unit {
    override suspend operator fun invoke() {
        graph.owner.call {
            graph.delivery.refreshDeliveries()
            graph.preferences.markSyncedNow()
        }
    }
}
