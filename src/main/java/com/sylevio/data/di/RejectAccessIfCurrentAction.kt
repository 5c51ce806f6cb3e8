/*
 * Asks the enrollment coordinator to reject access for the given token if it is still current;
 * cancellation propagates, while any other exception is only logged as a failed persist that needs
 * recovery.
 */
package com.sylevio.data.di

import android.util.Log
import java.util.concurrent.CancellationException

internal class RejectAccessIfCurrentAction(
    private val graph: DriverAppGraph,
    private val token: String,
) {
    suspend fun execute() {
        try {
            graph.enrollmentCoordinator.rejectAccessIfCurrent(token)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            Log.w(
                "SSIL_SESSION",
                "DEVICE_ACCESS_BLOCK_PERSIST_FAILED recoveryRequired=true",
            )
        }
    }
}
