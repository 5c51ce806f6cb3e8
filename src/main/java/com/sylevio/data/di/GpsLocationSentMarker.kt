/*
 * Suspend callback recording in the graph's preferences that a location was sent.
 */
package com.sylevio.data.di

internal class GpsLocationSentMarker(private val graph: DriverAppGraph) : suspend () -> Unit {
    override suspend operator fun invoke() {
        graph.preferences.markLocationSent()
    }
}
