/*
 * Syncs pending locations in the background once ownerGraph accepts the work, and asks WorkManager
 * for a retry when that sync fails.
 */
package com.sylevio.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class LocationSyncWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // Work that ownerGraph skips returns success rather than retry, so WorkManager does not
        // reschedule it.
        val graph = ownerGraph(applicationContext, workerParams) ?: return Result.success()
        return if (graph.trackingRepository.syncPendingLocations().isSuccess) Result.success() else Result.retry()
    }

    companion object {
        const val UNIQUE_NAME = "location-sync"
    }
}
