package com.sylevio.data.worker

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import com.sylevio.data.di.DriverAppGraph

/**
 * Returns the current owner's graph once the legacy upgrade is ready and the work's
 * owner input matches it; otherwise returns null so the work is skipped.
 */
internal suspend fun ownerGraph(
    context: Context,
    parameters: WorkerParameters,
): DriverAppGraph? {
    val expectedOwner = parameters.inputData.getString("local_owner_user_id")
    val root = DriverAppGraph.get(context)
    // Awaits the legacy upgrade first, so no owner graph is resolved until the upgrade reports
    // ready.
    val migrationSnapshot = root.legacyUpgradeGuard.await()
    if (!migrationSnapshot.ready) {
        return null
    }

    val graph = root.currentOwnerGraphOrNull() ?: return null
    if (!graph.acceptsWork(
            expectedOwner,
            parameters.inputData.getString("local_owner_namespace"),
        )
    ) {
        // Work enqueued without an owner id logs legacy=true; acceptsWork alone decides whether
        // such work runs.
        Log.w(
            "SSIL_OWNER",
            "LOCAL_OWNER_SESSION_MISMATCH source=worker workSkipped=true legacy=${expectedOwner == null}",
        )
        return null
    }
    return graph
}
