/*
 * Schedules a one-off TrackingWatchdogWorker through WorkManager, keyed by the session's storage
 * namespace, and only for an active session with an owner. `ensureScheduled` waits off the main
 * thread for the legacy upgrade guard, then calls `schedule`. `cancel` removes the work under its
 * unscoped, namespace-scoped and owner-scoped names and dismisses the critical notification.
 */
package com.sylevio.appchofer.tracking

import android.content.Context

import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.service.SyncScheduler
import com.sylevio.domain.model.AuthSession

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object TrackingWatchdogScheduler {
    private const val CRITICAL_NOTIFICATION_ID = 4101
    private const val UNIQUE_NAME = "ssil-tracking-watchdog"

    /**
     * The delay is coerced to at least one minute, so 0 or a negative value becomes 1.
     */
    fun schedule(context: Context, delayMinutes: Long = 1L, sessionGraph: DriverAppGraph? = null) {
        val graph = sessionGraph ?: DriverAppGraph.get(context).forCurrentSession()
        if (!graph.isSessionActive()) return
        // A session without an owner id schedules nothing.
        val ownerId = graph.ownerId ?: return
        val namespace = graph.storageNamespace
        val request = OneTimeWorkRequestBuilder<TrackingWatchdogWorker>()
            .setInputData(workDataOf(
                "local_owner_user_id" to ownerId,
                "local_owner_namespace" to namespace,
            ))
            .addTag(SyncScheduler.scopeTag(namespace))
            .setInitialDelay(delayMinutes.coerceAtLeast(1L), TimeUnit.MINUTES)
            .build()

        // REPLACE means a repeat call restarts the delay instead of queuing a second watchdog.
        WorkManager.getInstance(context).enqueueUniqueWork(
            SyncScheduler.scopeWorkName(UNIQUE_NAME, namespace),
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun ensureScheduled(context: Context) {
        val appContext = context.applicationContext
        val root = DriverAppGraph.get(appContext)
        val expectedSession: AuthSession? = root.authRepository.session.value
        // A new scope is created on every call and is tied to no lifecycle, and the work runs on
        // Dispatchers.Default.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            val snapshot = root.legacyUpgradeGuard.await()
            // Skip when the session was replaced while waiting for the upgrade guard.
            if (!snapshot.ready || root.authRepository.session.value !== expectedSession) return@launch
            val graph = root.currentOwnerGraphOrNull() ?: return@launch
            schedule(appContext, sessionGraph = graph)
        }
    }

    fun cancel(context: Context) {
        // `schedule` enqueues only the namespace-scoped name, but the unscoped and owner-scoped
        // names are cancelled too, so work under any of the three forms is removed.
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME)
        DriverAppGraph.get(context).currentOwnerGraphOrNull()?.let { graph ->
            WorkManager.getInstance(context)
                .cancelUniqueWork(SyncScheduler.scopeWorkName(UNIQUE_NAME, graph.storageNamespace))
        }
        DriverAppGraph.get(context).activeOwnerId?.let { ownerId ->
            WorkManager.getInstance(context).cancelUniqueWork(SyncScheduler.workName(UNIQUE_NAME, ownerId))
        }
        // The notification is dismissed whether or not any work was found to cancel.
        NotificationManagerCompat.from(context).cancel(CRITICAL_NOTIFICATION_ID)
    }

}
