/*
 * Syncs pending delivery proofs in the background once ownerGraph accepts the work, and asks
 * WorkManager for a retry when that sync fails.
 */
package com.sylevio.data.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class ProofSyncWorker(
    appContext: Context,
    private val workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val graph = ownerGraph(applicationContext, workerParams) ?: return Result.success()
        // A failed proof sync returns retry, so WorkManager runs this worker again later.
        return if (graph.deliveryRepository.syncPendingProofs().isSuccess) Result.success() else Result.retry()
    }

    companion object {
        const val UNIQUE_NAME = "proof-sync"
    }
}
