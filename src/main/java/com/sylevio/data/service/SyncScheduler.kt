/*
 * Schedules one-time WorkManager jobs that sync status, proofs and locations for one local owner.
 * Each job needs a connected network and retries with exponential backoff starting at 30 seconds.
 * Every request carries the owner id and namespace as input data and gets the namespace's scope
 * tag. It is enqueued as unique work named by kind and namespace, so each owner has one chain per
 * kind. The companion builds the same names and tags from a namespace or owner id, so other code
 * can find or cancel this work without an instance.
 */
package com.sylevio.data.service

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sylevio.data.ownership.ownerNamespace
import com.sylevio.data.worker.LocationSyncWorker
import com.sylevio.data.worker.ProofSyncWorker
import com.sylevio.data.worker.StatusSyncWorker
import java.util.concurrent.TimeUnit

/**
 * ownerActive is checked again on every enqueue, so an owner that stops being active gets no new
 * work. namespace defaults to ownerNamespace(ownerId) and is null when ownerId is null.
 */
class SyncScheduler(
    private val context: Context,
    private val ownerId: String? = null,
    private val ownerActive: () -> Boolean = { ownerId != null },
    private val namespace: String? = ownerId?.let(::ownerNamespace)
) {
    // Three-argument form that always derives the namespace from ownerId instead of taking one.
    constructor(context: Context, ownerId: String?, ownerActive: () -> Boolean) :
        this(context, ownerId, ownerActive, ownerId?.let(::ownerNamespace))
    private val workManager = WorkManager.getInstance(context)

    fun enqueueStatusSync(
        policy: ExistingWorkPolicy = ExistingWorkPolicy.APPEND_OR_REPLACE
    ) {
        // With no owner, no namespace or an inactive owner, the method returns before building a
        // request, so nothing is enqueued.
        val owner = ownerId ?: return
        val key = namespace ?: return
        if (!ownerActive()) return
        val request = OneTimeWorkRequestBuilder<StatusSyncWorker>()
            .setInputData(
                workDataOf(OWNER_ID to owner, OWNER_NAMESPACE to key)
            )
            .addTag(scopeTag(key))
            .setConstraints(networkConstraints())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        // The default APPEND_OR_REPLACE chains this request after pending status work of the same
        // name, and replaces that work if it has failed or been cancelled.
        workManager.enqueueUniqueWork(
            scopeWorkName("status-sync", key), policy, request
        )
    }

    // Same checks and request shape as enqueueStatusSync, under the unique name
    // "proof-sync:<namespace>".
    fun enqueueProofSync(
        policy: ExistingWorkPolicy = ExistingWorkPolicy.APPEND_OR_REPLACE
    ) {
        val owner = ownerId ?: return
        val key = namespace ?: return
        if (!ownerActive()) return
        val request = OneTimeWorkRequestBuilder<ProofSyncWorker>()
            .setInputData(
                workDataOf(OWNER_ID to owner, OWNER_NAMESPACE to key)
            )
            .addTag(scopeTag(key))
            .setConstraints(networkConstraints())
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()
        workManager.enqueueUniqueWork(
            scopeWorkName("proof-sync", key), policy, request
        )
    }

    fun enqueueLocationSync() {
        val owner = ownerId ?: return
        val key = namespace ?: return
        if (!ownerActive()) return
        val request =
            OneTimeWorkRequestBuilder<LocationSyncWorker>()
                .setInputData(
                    workDataOf(OWNER_ID to owner, OWNER_NAMESPACE to key)
                )
                .addTag(scopeTag(key))
                .setConstraints(networkConstraints())
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    30,
                    TimeUnit.SECONDS
                )
                .build()
        // KEEP drops this request while a location sync for the namespace is pending or running,
        // so repeated calls do not stack.
        workManager.enqueueUniqueWork(
            scopeWorkName("location-sync", key),
            ExistingWorkPolicy.KEEP,
            request
        )
    }

    // Status and proof syncs use KEEP here, so resuming leaves existing chains as they are instead
    // of appending to them. Each call still applies its own owner checks.
    fun resumePendingWork() {
        enqueueStatusSync(ExistingWorkPolicy.KEEP)
        enqueueProofSync(ExistingWorkPolicy.KEEP)
        enqueueLocationSync()
    }

    private fun networkConstraints(): Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    companion object {
        const val OWNER_ID = "local_owner_user_id"
        const val OWNER_NAMESPACE = "local_owner_namespace"

        // For example, namespace "abc" gives the tag "ssil-owner:abc", which every request from
        // this scheduler carries.
        fun scopeTag(namespace: String): String = "ssil-owner:$namespace"

        // For example, "status-sync" and "abc" give "status-sync:abc".
        fun scopeWorkName(kind: String, namespace: String): String =
            "$kind:$namespace"

        // Goes through ownerNamespace, so the tag matches one set by a scheduler built from the
        // same ownerId.
        fun ownerTag(ownerId: String): String =
            scopeTag(ownerNamespace(ownerId))

        fun workName(kind: String, ownerId: String): String =
            scopeWorkName(kind, ownerNamespace(ownerId))

        // Cancels all three kinds at once, because each request is tagged with its scope.
        fun cancelScope(context: Context, namespace: String) {
            WorkManager.getInstance(context)
                .cancelAllWorkByTag(scopeTag(namespace))
        }

        fun cancelOwner(context: Context, ownerId: String) {
            WorkManager.getInstance(context)
                .cancelAllWorkByTag(ownerTag(ownerId))
        }
    }
}
