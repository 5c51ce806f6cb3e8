/*
 * Syncs pending delivery status updates in the background once ownerGraph accepts the work, and
 * asks WorkManager for a retry when that sync fails.
 */
package com.sylevio.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class StatusSyncWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // Null means the upgrade is not ready, there is no owner graph, or the owner does not
        // match, and the work still ends as success.
        val graph = ownerGraph(applicationContext, workerParams) ?: return Result.success()
        return if (graph.deliveryRepository.syncPendingStatusUpdates().isSuccess) Result.success() else Result.retry()
    }

    companion object {
        const val UNIQUE_NAME = "status-sync"
    }
}
