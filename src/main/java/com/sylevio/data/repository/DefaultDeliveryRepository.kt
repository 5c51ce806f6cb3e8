/*
 * Keeps one owner's deliveries, status changes and proofs in Room and exchanges them with the
 * server through DeliveryApi. A write is stored locally first, in the v1 operation queue when that
 * queue claims the operation's root, otherwise in the legacy pending-status or pending-proof
 * tables, and then asks SyncScheduler for a worker. The sync methods drain the v1 queue first and
 * then the legacy rows, marking each row's sync state as they go. Every call into the operation
 * queue holds operationQueueLock, and each refresh holds refreshLock. Errors shown to the driver
 * are rethrown through the user-facing exception helpers with Spanish messages.
 */
package com.sylevio.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.sylevio.data.BuildConfig
import com.sylevio.data.api.DeliveryApi
import com.sylevio.data.api.StatusUpdateRequestDto
import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity
import com.sylevio.data.datasource.session.SessionStorage
import com.sylevio.data.mapper.sortedForDriver
import com.sylevio.data.mapper.toDomain
import com.sylevio.data.mapper.toEntity
import com.sylevio.data.mapper.toItemEntities
import com.sylevio.data.service.SyncScheduler
import com.sylevio.data.status.OperationQueueSync
import com.sylevio.data.status.ProofFileV1
import com.sylevio.data.status.StatusOperation
import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.HomeSummary
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.model.ProofDraft
import com.sylevio.domain.model.TrackingState
import com.sylevio.domain.repository.DeliveryRepository
import com.sylevio.domain.repository.PendingProofPreview
import com.sylevio.domain.repository.PendingSyncSummary
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Deliveries of one owner: Room is the source the screens observe, the server is read on refresh,
 * and status changes and proofs are queued locally and sent by the sync workers. Operations whose
 * server state is v1 go through [operationQueue]; the others use the legacy endpoints.
 */
class DefaultDeliveryRepository(
    private val context: Context,
    internal val database: DriverDatabase,
    private val api: DeliveryApi,
    private val scheduler: SyncScheduler,
    private val sessionStorage: SessionStorage,
    internal val operationQueue: OperationQueueSync?,
    private val apiBaseUrl: String
) : DeliveryRepository {

    // One call into the operation queue at a time, so that a state fetched before an
    // acknowledgement is never stored after it.
    private val operationQueueLock = Mutex()

    // Refreshes run one at a time, so the last list written is the last one fetched.
    private val refreshLock = Mutex()

    /**
     * Each Room emission is mapped entity by entity to domain stops, so the list keeps the order
     * the DAO query returns.
     */
    override fun observeDeliveries(): Flow<List<DeliveryStop>> =
        database.deliveryDao().observeDeliveries().map { value -> value.map { entity -> entity.toDomain() } }

    /**
     * Emits null while no row with that id is cached, and emits again when the row appears or
     * changes.
     */
    override fun observeDelivery(deliveryId: String): Flow<DeliveryStop?> =
        database.deliveryDao().observeDelivery(deliveryId).map { value -> value?.toDomain() }

    /**
     * True when the DAO counts one or more pending proofs for the delivery; a count of 0 maps to
     * false.
     */
    override fun observeHasPendingProof(deliveryId: String): Flow<Boolean> =
        database.pendingProofDao().observeCountByDeliveryId(deliveryId).map { value -> value > 0 }

    /**
     * driverName and trackingState are fixed per call. Every summary emitted carries that same
     * trackingState, and each list of deliveries yields one summary.
     */
    override fun observeHomeSummary(driverName: String, trackingState: TrackingState): Flow<HomeSummary?> =
        observeDeliveries().map { deliveries ->
            val firstStop = deliveries.firstOrNull()
            // Operations of any other type are left out of both groups, so they add to none of the
            // four counts.
            val activeDeliveries = deliveries.filter { it.operationType == OperationType.DELIVERY }
            val activePickups = deliveries.filter { it.operationType == OperationType.PICKUP }
            // The name falls back from the given name, to the first stop's driver name, to
            // "Chofer"; blank values count as missing. Vehicle and route come only from the first
            // stop. REPROGRAMADO and CANCELADA are neither pending nor attended: deliveries in
            // ENTREGADO, CANCELADA and one non-final status give pending 1 and attended 1, and the
            // CANCELADA one is counted in neither.
            HomeSummary(
                driverName.takeIf { it.isNotBlank() }
                    ?: firstStop?.driverName?.takeIf { it.isNotBlank() }
                    ?: "Chofer",
                firstStop?.vehicleLabel ?: "Sin unidad asignada",
                firstStop?.routeId?.let { "Ruta $it" } ?: "Sin ruta activa",
                // deliveries not yet in a final status
                activeDeliveries.count { it.status !in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                    DeliveryStatus.REPROGRAMADO,
                    DeliveryStatus.CANCELADA,
                ) },
                // deliveries already attended
                activeDeliveries.count { it.status in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                ) },
                // pickups not yet in a final status
                activePickups.count { it.status !in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                    DeliveryStatus.REPROGRAMADO,
                    DeliveryStatus.CANCELADA,
                ) },
                // pickups already attended
                activePickups.count { it.status in setOf(
                    DeliveryStatus.ENTREGADO,
                    DeliveryStatus.PARCIAL,
                    DeliveryStatus.NO_ENTREGADO,
                ) },
                trackingState,
            )
        }

    /**
     * Each queued proof row becomes one preview. The folio falls back to the delivery label, then
     * to "Operación". The three flags are computed separately, so one row can be sending, needing
     * attention and retrying at once.
     */
    override fun observePendingProofPreviews(): Flow<List<PendingProofPreview>> =
        database.pendingProofDao().observePendingPreviews().map { value ->
            value.map { row ->
                val folio = row.folio ?: row.deliveryLabel ?: "Operación"
                // Photo URIs are stored as one serialized string, the same form enqueueProof
                // writes with serializePhotoUris.
                val fotos = row.photoUris.deserializePhotoUris()
                // Either marker is enough: a row holding a lease token counts as sending whatever
                // its sync status says.
                val isSyncing = row.syncStatus == "PROOF_SYNCING" || row.leaseToken != null
                // Any reconciliation state other than "NONE", or any of these three sync statuses,
                // flags the row for the driver.
                val requiresAttention = row.reconciliationState != "NONE" ||
                    row.syncStatus == "NEEDS_ATTENTION" ||
                    row.syncStatus == "OBSOLETE_ALREADY_CLOSED" ||
                    row.syncStatus == "MISSING_LOCAL_FILES"
                // A row that has failed at least once keeps this flag even after its status moves
                // on: attempts 1 with status PROOF_SYNCING still yields true.
                val canRetry = row.syncStatus == "FAILED_RETRYABLE" || row.attempts > 0
                PendingProofPreview(
                    id = row.localId,
                    folio = folio,
                    photoUris = fotos,
                    signatureUri = row.signatureUri,
                    sending = isSyncing,
                    needsAttention = requiresAttention,
                    retrying = canRetry
                )
            }
        }

    // The collector receives exactly one summary per row of counts.
    override fun observePendingSyncSummary(): Flow<PendingSyncSummary> =
        database.pendingProofDao().observePendingSyncSummary().map {
            // A field-by-field copy of the DAO's counts; nothing is recomputed here.
            PendingSyncSummary(
                pendingCount = it.pendingCount,
                needsAttentionCount = it.needsAttentionCount,
                retryableCount = it.retryableCount
            )
        }

    /**
     * Passed through unmapped, so the count is exactly what the DAO query defines.
     */
    override fun observePendingSyncCount(): Flow<Int> =
        database.pendingProofDao().observePendingSyncCount()

    /**
     * Replaces the cache with the driver's operations, keeping the ETA of an order the server no
     * longer answers for and the statuses still queued on the phone.
     */
    override suspend fun refreshDeliveries() = refreshLock.withLock {
        // A failure anywhere in the refresh, including the final write, reaches the caller through
        // toProtectedUserFacingException with one message; cancellation is let through unchanged.
        try {
            // Sorted once here; the queue refresh, the ETA lookups and the final write all use
            // this one sorted list.
            val remote = api.getMyDeliveries().sortedForDriver()
            // With a v1 queue, the roots of every fetched operation are handed to it before the
            // cache is replaced; without a queue this step is skipped.
            operationQueue?.let { queue ->
                operationQueueLock.withLock { queue.refreshKnownStates(remote.map { it.statusOperationRoot() }) }
            }
            // The cache is read before anything is written, so it still holds the previous ETAs
            // and statuses, keyed by delivery id.
            val cached = database.deliveryDao().getDeliveriesSnapshot().associateBy { it.id }
            // One ETA call per remote operation, by its orderId. An operation gets no entry when
            // the call returns null, or when it fails and no ETA was cached for it.
            val etaByDelivery = remote.mapNotNull { dto ->
                val eta = try {
                    api.getEta(dto.orderId)
                } catch (cancellation: CancellationException) {
                    // Rethrown so that a cancelled refresh stops here instead of falling back to
                    // the cached ETA.
                    throw cancellation
                } catch (error: Exception) {
                    // Logs only the order id and a status code, and only in debug builds, through
                    // logDeliveryDebug.
                    logDeliveryDebug("SSIL_ETA_UNAVAILABLE orderId=${dto.orderId} status=${error.statusCodeForLog()}")
                    // Falls back to the ETA stored for the same delivery; null when none was
                    // cached.
                    cached[dto.id]?.toEtaOverride()
                }
                eta?.let { dto.id to it }
            }.toMap()
            // associateBy keeps the last row per key, so with two legacy rows queued for one
            // delivery, only the later one in getPending order is passed on.
            refreshDeliveriesFromRemote(
                remote,
                database.pendingStatusDao().getPending().associateBy { it.deliveryId },
                cached.mapValues { it.value.status },
                etaByDelivery
            )
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            throw error.toProtectedUserFacingException("No se pudieron actualizar las operaciones.")
        }
    }

    /**
     * Refreshes one stop without touching the rest of the list; any failure ends up as a failed
     * Result with a user-facing message.
     */
    override suspend fun refreshDelivery(deliveryId: String): Result<DeliveryStop> = runCatching {
        val dto = api.getDelivery(deliveryId)
        // The cached row is read after the fetch and before the upsert, so stopOrder and ETA come
        // from the state being replaced. A stop not yet cached gets order 0 and no ETA.
        val cached = database.deliveryDao().getDelivery(deliveryId)?.delivery
        // The stop keeps its place in the list and its last known ETA.
        database.deliveryDao().upsertDeliveries(
            listOf(dto.toEntity(cached?.stopOrder ?: 0, cached?.toEtaOverride()))
        )
        // Items are replaced, not merged: the delivery's old items are deleted first, so an item
        // the server no longer returns is not left behind.
        database.deliveryDao().deleteItemsByDeliveryId(dto.id)
        database.deliveryDao().upsertItems(dto.toItemEntities())
        // Reads back the joined row just written; requireNotNull turns a missing row into a failed
        // Result.
        requireNotNull(database.deliveryDao().getDelivery(dto.id)).toDomain()
    }.recoverCatching { throw it.toProtectedUserFacingException("No se pudo actualizar la operación.") }

    /**
     * The change is kept on the phone first and sent by the status worker.
     */
    override suspend fun updateStatus(
        deliveryId: String,
        status: DeliveryStatus,
        reason: String?,
        paymentCollectionAcknowledgement: PaymentCollectionAcknowledgement?,
        actualCollectedItems: List<ActualCollectedItem>,
    ): Result<Unit> = runCatching {
        // A delivery missing from the cache gives no root, and without a root the legacy path
        // below is taken.
        val cached = database.deliveryDao().getDelivery(deliveryId)?.delivery
        val root = cached?.let {
            // A pickup's root id is its pickupId when set, else the delivery id; every other type
            // uses the delivery id. With PICKUP, pickupId "p1" and id "d1" the root is ("PICKUP",
            // "p1").
            StatusOperation(it.operationType, if (it.operationType == "PICKUP") it.pickupId ?: it.id else it.id)
        }
        // The usesV1 check and the enqueue share one lock hold, so a refresh cannot change the
        // queue's answer between the check and the write.
        operationQueueLock.withLock {
            // V1 is used only when all three hold: a queue exists, the delivery is cached, and the
            // queue claims its root.
            if (operationQueue != null && root != null && operationQueue.usesV1(root)) {
                // Only values that are present enter the map, so absent optional fields are left
                // out of the payload, not sent as null.
                val semantic = buildMap<String, Any> {
                    reason?.let { put("reason", it) }
                    // With an acknowledgement, the flag, currency and time are always added; the
                    // expected amount only when it is set.
                    paymentCollectionAcknowledgement?.let { ack ->
                        put("collectPaymentAcknowledged", ack.acknowledged)
                        ack.expectedAmount?.let { put("collectedAmountExpected", it) }
                        put("collectedPaymentCurrency", ack.currency)
                        put("paymentAcknowledgedAt", ack.acknowledgedAtIso)
                    }
                    // When toDtoListOrNull returns null the key is omitted. Each item keeps only
                    // its non-null identifiers and quantities, plus actualCollectedQuantity, which
                    // is always present.
                    actualCollectedItems.toDtoListOrNull()?.let { items ->
                        put("actualCollectedItems", items.map { item ->
                            listOfNotNull(
                                item.pickupItemId?.let { "pickupItemId" to it },
                                item.purchaseOrderItemId?.let { "purchaseOrderItemId" to it },
                                item.itemKey?.let { "itemKey" to it },
                                item.assignedQuantityToPickup?.let { "assignedQuantityToPickup" to it },
                                "actualCollectedQuantity" to item.actualCollectedQuantity
                            ).toMap()
                        })
                    }
                }
                // The v1 store also moves the cached status in the same transaction.
                operationQueue.enqueueStatus(deliveryId, root, status.name, semantic)
            } else {
                // One timestamp serves as both the created and the updated time of the new row.
                val now = Instant.now().toString()
                // Without a cached delivery the legacy row gets operation type "DELIVERY" and null
                // pickup and purchase ids.
                database.pendingStatusDao().insert(
                    PendingStatusUpdateEntity(
                        deliveryId = deliveryId,
                        operationType = cached?.operationType ?: "DELIVERY",
                        pickupId = cached?.pickupId,
                        purchaseId = cached?.purchaseId,
                        status = status.name,
                        reason = reason,
                        actualCollectedItemsJson = actualCollectedItems.serializeActualCollectedItems(),
                        paymentCollectionAcknowledged = paymentCollectionAcknowledgement?.acknowledged ?: false,
                        collectedAmountExpected = paymentCollectionAcknowledgement?.expectedAmount,
                        collectedPaymentCurrency = paymentCollectionAcknowledgement?.currency,
                        paymentAcknowledgedAtIso = paymentCollectionAcknowledgement?.acknowledgedAtIso,
                        createdAtIso = now,
                        updatedAtIso = now
                    )
                )
                // The cached status changes at once, so the screens show it before the worker has
                // sent it.
                database.deliveryDao().updateStatus(deliveryId, status.name)
            }
        }
        // A status worker is requested on both paths, after the lock is released.
        scheduler.enqueueStatusSync()
    }.recoverCatching { throw it.toProtectedUserFacingException("No se pudo guardar el cambio de estado.") }

    /**
     * Fails while a change is still waiting for a retry, so the worker runs again; changes the
     * server refused for good stay queued for attention and do not fail the run.
     */
    override suspend fun syncPendingStatusUpdates(): Result<Unit> {
        // Keeps the last retryable error; if one is set when the loop ends, the whole run fails.
        var lastError: Throwable? = null
        try {
            // The v1 queue is drained first. A false result marks the run as failed, but the
            // legacy rows below are still processed.
            if (operationQueue?.let { operationQueueLock.withLock { it.status() } } == false) lastError = IllegalStateException("STATUS_SYNC_RETRY_PENDING")
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            lastError = error
        }
        // Legacy rows are sent one at a time in getPending order, and a failed row does not stop
        // the loop. Each row is marked as syncing before its request is made.
        database.pendingStatusDao().getPending().forEach { pending ->
            database.pendingStatusDao().markSyncState(
                pending.localId, SYNC_CLOSE_SYNCING, null, null, null, Instant.now().toString()
            )
            try {
                api.updateStatus(
                    pending.deliveryId,
                    StatusUpdateRequestDto(
                        estatus = pending.status,
                        reason = pending.reason,
                        collectPaymentAcknowledged = pending.paymentCollectionAcknowledged,
                        collectedAmountExpected = pending.collectedAmountExpected,
                        collectedPaymentCurrency = pending.collectedPaymentCurrency,
                        paymentAcknowledgedAt = pending.paymentAcknowledgedAtIso,
                        actualCollectedItems = pending.actualCollectedItemsJson
                            .deserializeActualCollectedItems().toDtoListOrNull()
                    )
                )
                // The row is deleted only after the server accepts it; a failure before this point
                // leaves it queued for the next run.
                database.pendingStatusDao().delete(pending.localId)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                // toSyncFailure classifies the error; a null status means the change can still be
                // retried.
                val failure = error.toSyncFailure("No se pudo sincronizar el cambio de estado.")
                // A retryable failure is stored with SYNC_FAILED_RETRYABLE; a final one is stored
                // with its own status. The message, code and HTTP status are kept on the row for
                // the UI.
                database.pendingStatusDao().markSyncState(
                    pending.localId, failure.status ?: SYNC_FAILED_RETRYABLE, failure.userMessage,
                    failure.technicalCode, failure.httpStatus, Instant.now().toString(), 1
                )
                logDeliveryDebug("SSIL_STATUS_SYNC_FAILED deliveryId=${pending.deliveryId} code=${failure.technicalCode}")
                // One row refused with a final status and another failing without one: lastError
                // is the second error, so the Result fails.
                if (failure.status == null) lastError = error
            }
        }
        // Only the last retryable error is reported, wrapped once with the generic message.
        return lastError?.let { Result.failure(it.toProtectedUserFacingException("No se pudo sincronizar el cambio de estado.")) }
            ?: Result.success(Unit)
    }

    /**
     * Photo and signature are copied into the owner's pending-proof folder first, so the queued
     * proof no longer depends on the camera or cache files it came from.
     */
    override suspend fun enqueueProof(proofDraft: ProofDraft): Result<Unit> = runCatching {
        // The client proof id also prefixes the copied file names, so each proof's files in the
        // folder share its id.
        val clientProofId = proofDraft.toClientProofId()
        // The folder under filesDir is created if needed; mkdirs does not fail when it already
        // exists.
        val folder = File(context.filesDir, "pending-proof").apply { mkdirs() }
        // Photos are copied in their draft order and named by index, as "<id>-photo-0",
        // "<id>-photo-1"; an unreadable source fails the whole Result.
        val photos = proofDraft.photoUris.mapIndexed { index, uri ->
            copyToPendingProof(uri, File(folder, "$clientProofId-photo-$index"))
        }
        val signature = proofDraft.signatureUri?.let { copyToPendingProof(it, File(folder, "$clientProofId-signature")) }
        // Same root rule as updateStatus, taken from the draft instead of the cache, so this path
        // does not need a cached delivery.
        val root = StatusOperation(
            proofDraft.operationType.name,
            if (proofDraft.operationType == OperationType.PICKUP) proofDraft.pickupId ?: proofDraft.deliveryId else proofDraft.deliveryId
        )
        operationQueueLock.withLock {
            // The usesV1 check and the enqueue share one lock hold, as in updateStatus.
            if (operationQueue != null && operationQueue.usesV1(root)) {
                // Along with the serialized URIs, the queue gets one ProofFileV1 per copied file:
                // photos by index, then the signature with order 0.
                operationQueue.enqueueProof(
                    proofDraft.deliveryId,
                    root,
                    proofDraft.receiverName,
                    photos.serializePhotoUris(),
                    signature,
                    proofDraft.notes,
                    proofDraft.latitude?.toString(),
                    proofDraft.longitude?.toString(),
                    proofDraft.timestampIso,
                    photos.mapIndexed { index, uri -> proofFile(uri, "PHOTO", index) } +
                        listOfNotNull(signature?.let { proofFile(it, "SIGNATURE", 0) })
                )
            } else {
                // One timestamp serves as both the created and the updated time of the new row.
                val now = Instant.now().toString()
                database.pendingProofDao().insert(
                    PendingProofUploadEntity(
                        deliveryId = proofDraft.deliveryId,
                        operationType = proofDraft.operationType.name,
                        pickupId = proofDraft.pickupId,
                        purchaseId = proofDraft.purchaseId,
                        orderId = proofDraft.orderId,
                        folio = proofDraft.folio,
                        deliveryLabel = proofDraft.deliveryLabel,
                        driverId = proofDraft.driverId,
                        receiverName = proofDraft.receiverName,
                        photoUris = photos.serializePhotoUris(),
                        signatureUri = signature,
                        notes = proofDraft.notes,
                        latitude = proofDraft.latitude,
                        longitude = proofDraft.longitude,
                        timestampIso = proofDraft.timestampIso,
                        createdAtIso = now,
                        updatedAtIso = now,
                        clientProofId = clientProofId
                    )
                )
            }
        }
        // A proof worker is requested on both paths, after the lock is released.
        scheduler.enqueueProofSync()
    }.recoverCatching { throw it.toProtectedUserFacingException("No se pudo guardar la evidencia en el teléfono.") }

    /**
     * Which cached row qualifies is decided by the DAO query; null when none does.
     */
    override suspend fun getActiveTrackingDelivery(): DeliveryStop? =
        database.deliveryDao().getActiveTrackingCandidate()?.toDomain()

    /**
     * Which cached row qualifies is decided by the DAO query; null when none does.
     */
    override suspend fun getAutoArrivalCandidate(): DeliveryStop? =
        database.deliveryDao().getAutoArrivalCandidate()?.toDomain()

    /**
     * Same rules as the status sync; an uploaded legacy proof leaves the queue with its local
     * copies.
     */
    override suspend fun syncPendingProofs(): Result<Unit> {
        var lastError: Throwable? = null
        try {
            // The v1 queue is drained first; false marks the run as failed, but legacy proofs are
            // still processed.
            if (operationQueue?.let { operationQueueLock.withLock { it.proof() } } == false) lastError = IllegalStateException("PROOF_SYNC_RETRY_PENDING")
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            lastError = error
        }
        // Each legacy proof is checked, marked as syncing, uploaded, then deleted together with
        // its local copies.
        database.pendingProofDao().getPending().forEach { proof ->
            // The legacy upload needs the signature too: a proof queued without one waits for the driver.
            if (proof.signatureUri == null || !proof.queuedFilesExist()) {
                // SYNC_MISSING_LOCAL_FILES is stored as both status and code. The row is skipped
                // without setting lastError, so it does not fail the run.
                database.pendingProofDao().markSyncState(
                    proof.localId, SYNC_MISSING_LOCAL_FILES, "No se encontraron las fotos o la firma de la evidencia.",
                    SYNC_MISSING_LOCAL_FILES, null, Instant.now().toString()
                )
                return@forEach
            }
            // The row is marked as syncing only after its files were found.
            database.pendingProofDao().markSyncState(
                proof.localId, SYNC_PROOF_SYNCING, null, null, null, Instant.now().toString()
            )
            try {
                val files = proof.photoUris.deserializePhotoUris()
                // Missing coordinates, notes or driver id are sent as empty text parts. The pickup
                // part falls back to the delivery id. A row stored without a clientProofId derives
                // one with toClientProofId.
                api.submitProof(
                    proof.deliveryId,
                    proof.receiverName.toPlainTextRequestBody(),
                    proof.latitude?.toString().orEmpty().toPlainTextRequestBody(),
                    proof.longitude?.toString().orEmpty().toPlainTextRequestBody(),
                    proof.notes.orEmpty().toPlainTextRequestBody(),
                    proof.timestampIso.toPlainTextRequestBody(),
                    proof.driverId.orEmpty().toPlainTextRequestBody(),
                    proof.deliveryId.toPlainTextRequestBody(),
                    (proof.pickupId ?: proof.deliveryId).toPlainTextRequestBody(),
                    (proof.clientProofId ?: proof.toClientProofId()).toPlainTextRequestBody(),
                    "true".toPlainTextRequestBody(),
                    files.mapIndexed { index, uri -> filePart("photos", "photo-$index", uri) },
                    filePart("signature", "signature-0", proof.signatureUri)
                )
                // The row goes first, then the copied photo and signature files, each found again
                // from its file: URI path.
                database.pendingProofDao().delete(proof.localId)
                (files + listOfNotNull(proof.signatureUri)).forEach { File(Uri.parse(it).path.orEmpty()).delete() }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Exception) {
                val failure = error.toSyncFailure("No se pudo sincronizar la evidencia.")
                // Same rules as the status sync: a retryable failure is stored with
                // SYNC_FAILED_RETRYABLE, and only a failure without a final status sets lastError.
                database.pendingProofDao().markSyncState(
                    proof.localId, failure.status ?: SYNC_FAILED_RETRYABLE, failure.userMessage,
                    failure.technicalCode, failure.httpStatus, Instant.now().toString(), 1
                )
                // The log line adds the error type to what the status sync logs.
                logDeliveryDebug("SSIL_PROOF_SYNC_FAILED deliveryId=${proof.deliveryId} type=${failure.errorType} code=${failure.technicalCode}")
                if (failure.status == null) lastError = error
            }
        }
        // Proof failures are wrapped by toProofUploadException rather than the generic user-facing
        // wrapper.
        return lastError?.let { Result.failure(it.toProofUploadException()) } ?: Result.success(Unit)
    }

    /**
     * Only asks for both workers; it does not wait for them or report their results.
     */
    override suspend fun requestPendingSync() {
        scheduler.enqueueStatusSync()
        scheduler.enqueueProofSync()
    }

    internal fun logDeliveryDebug(message: String) {
        if (BuildConfig.DEBUG) {
            // The message goes through sanitizeForLog with 400 before logging, and nothing is
            // logged in release builds.
            Log.d("SSIL_DELIVERY", message.sanitizeForLog(400))
        }
    }

    private fun copyToPendingProof(source: String, target: File): String {
        // The content resolver opens both content: and file: URIs; a null stream fails with
        // PROOF_SOURCE_UNREADABLE.
        val input = requireNotNull(context.contentResolver.openInputStream(Uri.parse(source))) { "PROOF_SOURCE_UNREADABLE" }
        // Both streams are closed even if the copy fails; an existing target file is overwritten.
        input.use { stream -> target.outputStream().use { stream.copyTo(it) } }
        // Returns a file: URI; proofFile, filePart and the legacy cleanup turn it back into a path
        // with Uri.path.
        return Uri.fromFile(target).toString()
    }

    private fun proofFile(uri: String, role: String, order: Int): ProofFileV1 {
        val file = File(requireNotNull(Uri.parse(uri).path))
        // The whole file is read into memory and its SHA-256 is written as lowercase hex, two
        // characters per byte, 64 in all.
        val hash = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        return ProofFileV1(role, order, hash, file.length(), mimeTypeOf(file))
    }

    private fun filePart(name: String, fileName: String, uri: String): MultipartBody.Part {
        val file = File(requireNotNull(Uri.parse(uri).path))
        // The part's file name is the given label, not the stored file's name; its media type
        // comes from the file's leading bytes.
        return MultipartBody.Part.createFormData(name, fileName, file.asRequestBody(mimeTypeOf(file).toMediaType()))
    }

    /** PNG and WebP by their signature; anything else is sent as the camera's JPEG. */
    private fun mimeTypeOf(file: File): String {
        // Reads the first bytes once; in a file shorter than 12 bytes the remaining slots stay
        // zero.
        val head = ByteArray(12).also { bytes -> file.inputStream().use { it.read(bytes) } }
        return when {
            head[0] == 0x89.toByte() && String(head, 1, 3, Charsets.US_ASCII) == "PNG" -> "image/png"
            // The WebP tag is checked at offset 8; a file matching neither test is sent as JPEG.
            String(head, 8, 4, Charsets.US_ASCII) == "WEBP" -> "image/webp"
            else -> "image/jpeg"
        }
    }
}
