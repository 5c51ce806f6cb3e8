/*
 * Moves queued status commands and proof uploads for one owner from the local database to a remote
 * transport. The enqueue methods resolve server capabilities and hand new rows to the command
 * stores. status() and proof() then walk the owner's history: they refresh authoritative state for
 * unreconciled rows, claim each row, send it or look up an earlier receipt, and record the
 * response. requireOwnerActive runs at entry and between rows, so a call that throws there stops
 * the work. Both drain methods return true only when none of the owner's rows is left in state
 * "NONE".
 */
package com.sylevio.data.status

import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity

import java.io.IOException

/**
 * readAsset supplies the bytes of each proof file at upload time. localEnabled gates state refresh
 * and version-1 handling. savedCapabilities and saveCapabilities form a cache that offline paths
 * fall back on.
 */
class OperationQueueSync(
    private val database: DriverDatabase,
    private val owner: String,
    private val requireOwnerActive: () -> Unit,
    private val statusStore: StatusCommandStore,
    private val proofStore: ProofCommandStore,
    private val transport: OperationCommandTransport,
    private val readAsset: suspend (PendingProofUploadEntity, ProofFileV1) -> ByteArray,
    private val now: () -> Long = System::currentTimeMillis,
    private val localEnabled: Boolean = false,
    private val savedCapabilities: () -> OperationCapabilities? = { null },
    private val saveCapabilities: (OperationCapabilities) -> Unit = {}
) {
    // The owner check runs before the localEnabled test, so an inactive owner still throws when
    // refresh is disabled. The capabilities supplier prefers the saved copy and only hits the
    // network when nothing is saved.
    suspend fun refreshKnownStates(roots: Collection<StatusOperation>) {
        requireOwnerActive()
        if (!localEnabled) return
        refreshOperationSnapshots(
            roots,
            { root ->
                database.statusOperationStateDao()
                    .get(owner, root.type, root.id)
                    ?.protocolVersion
            },
            transport::state,
            statusStore::rememberAuthoritativeState,
            { savedCapabilities() ?: capabilities() }
        )
    }

    // The owner is checked again after the map is built, so no result is returned for an owner who
    // stopped being active during the database read.
    suspend fun pendingDisplayStatuses(): Map<String, String> {
        requireOwnerActive()
        val records = database.pendingStatusDao().v1History(owner)
        return PendingOperationPresentation.statuses(owner, records).also {
            requireOwnerActive()
        }
    }

    // With local handling disabled, a row cached as protocol version 1 raises STATUS_V1_DISABLED
    // instead of answering false. Any other cached value, or none, gives false. When enabled, a
    // fresh state is also stored as the authoritative one.
    @Throws(IOException::class)
    suspend fun usesV1(root: StatusOperation): Boolean {
        requireOwnerActive()
        val cached = database.statusOperationStateDao().get(
            owner,
            root.type,
            root.id
        )
        if (!localEnabled) {
            if (cached?.protocolVersion == 1) {
                throw IllegalStateException("STATUS_V1_DISABLED")
            }
            return false
        }
        // Offline: fall back to the last known state, if any.
        val state = try {
            transport.state(root).also { statusStore.rememberAuthoritativeState(it) }
        } catch (exception: IOException) {
            // If the network fails and nothing is cached, the IOException propagates. For example,
            // offline with a cached protocolVersion of 1, the method returns true.
            cached ?: throw exception
        }
        return state.protocolVersion == 1
    }

    // A successful fetch is written through saveCapabilities. On IOException the saved copy is
    // used, and the exception is rethrown only when no copy exists.
    private suspend fun capabilities(): OperationCapabilities = try {
        transport.capabilities().also(saveCapabilities)
    } catch (exception: IOException) {
        savedCapabilities() ?: throw exception
    }

    suspend fun enqueueStatus(
        cacheId: String,
        root: StatusOperation,
        requested: String,
        semantic: Map<String, Any>
    ) {
        requireOwnerActive()
        val capabilities = capabilities()
        var proofReceipt: String? = null
        // Closing states need a proof for this root. The receipt is the proof's stored receiptId,
        // or else an identity derived from owner, "PROOF", type, id and clientProofId.
        // requireNotNull throws when both the receiptId and the clientProofId are null.
        if (requested in setOf("ENTREGADO", "PARCIAL")) {
            val proof = ProofCloseDependency.latest(
                owner,
                root,
                database.pendingProofDao().v1History(owner)
            ) ?: throw IllegalStateException("PROOF_REQUIRED_BEFORE_CLOSE")
            proofReceipt = proof.receiptId ?: OperationReceiptIdentity.expected(
                owner,
                "PROOF",
                root.type,
                root.id,
                requireNotNull(proof.clientProofId)
            )
        }
        // A new StatusCommandStore is built per call, using the canonical freezer for the semantic
        // map. Its liveness check reports false instead of throwing when the owner is inactive.
        // The server's statusEnabled flag travels with the row.
        StatusCommandStore(
            database,
            owner,
            { runCatching(requireOwnerActive).isSuccess },
            CanonicalStatusV1.freezer(semantic),
            proofStore::confirmed,
            localEnabled
        ).enqueue(
            cacheId,
            root,
            requested,
            proofReceipt,
            true,
            capabilities.statusEnabled
        )
    }

    suspend fun enqueueProof(
        cacheId: String,
        root: StatusOperation,
        receiver: String,
        photos: String,
        signature: String?,
        notes: String?,
        latitude: String?,
        longitude: String?,
        timestamp: String,
        files: List<ProofFileV1>
    ) {
        requireOwnerActive()
        val capabilities = capabilities()
        // The server's proofEnabled flag is passed with the row so the store can record whether
        // proof commands are accepted.
        proofStore.enqueue(
            cacheId,
            root,
            receiver,
            photos,
            signature,
            notes,
            latitude,
            longitude,
            timestamp,
            files,
            true,
            capabilities.proofEnabled
        )
    }

    suspend fun status(): Boolean {
        requireOwnerActive()
        statusStore.resumeSameOwnerSession()
        database.pendingStatusDao().v1History(owner).forEach { operation ->
            requireOwnerActive()
            // Refreshing can change a row's reconciliationState, which is why the row is read
            // again by localId before it is used.
            if (operation.reconciliationState == "NONE") {
                refreshKnownStates(
                    listOf(StatusOperation(
                        operation.operationType,
                        requireNotNull(operation.operationId)
                    ))
                )
            }
            val latest = database.pendingStatusDao().byLocalId(operation.localId)
                ?: return@forEach
            // Superseded rows are not sent again; only a missing receipt is looked up.
            if (latest.reconciliationState == "ADMIN_SUPERSEDED") {
                // Lookup happens only for a row that was sent before, has no acknowledgement, and
                // whose saved capabilities allow receipt lookup. No network capability fetch is
                // made here.
                if (
                    latest.attempts > 0 &&
                    latest.ackJson == null &&
                    savedCapabilities()?.receiptLookupSupported == true
                ) {
                    val context = statusStore.context(latest)
                    val payload = FrozenStatusPayload(
                        requireNotNull(latest.canonicalPayload),
                        requireNotNull(latest.frozenPayload)
                    )
                    transport.statusReceipt(context, payload)?.let { response ->
                        val acknowledgement = StatusV1Json.objectOf(
                            requireNotNull(response.body)
                        )
                        // The cast throws if the acknowledgement has no string receiptId, which
                        // ends the whole drain.
                        database.pendingStatusDao().recordHistoricalReceipt(
                            latest.localId,
                            owner,
                            acknowledgement["receiptId"] as String,
                            response.body,
                            response.http
                        )
                    }
                }
                return@forEach
            }
            // A null claim means the row cannot be taken now, and it is skipped.
            val claim = statusStore.claim(operation.localId, now()) ?: return@forEach
            val context = statusStore.context(claim)
            val payload = FrozenStatusPayload(
                requireNotNull(claim.canonicalPayload),
                requireNotNull(claim.frozenPayload)
            )
            // More than one attempt means an earlier send may have reached the server, so its
            // receipt is tried first. For example, with attempts 2, lookup supported and no
            // receipt found, the payload is sent normally.
            val response = if (
                claim.attempts > 1 &&
                savedCapabilities()?.receiptLookupSupported == true
            ) {
                transport.statusReceipt(context, payload)
            } else {
                null
            } ?: transport.status(context, payload)
            // Each response is stored before the owner is re-checked. A row already completed
            // stays recorded even if the loop then throws.
            statusStore.complete(claim, response.http, response.body, now())
            requireOwnerActive()
        }
        // The history is re-read, so rows completed in this pass count as reconciled.
        return database.pendingStatusDao().v1History(owner)
            .none { it.reconciliationState == "NONE" }
    }

    suspend fun proof(): Boolean {
        requireOwnerActive()
        proofStore.resumeSameOwnerSession()
        database.pendingProofDao().v1History(owner).forEach { operation ->
            requireOwnerActive()
            if (operation.reconciliationState == "NONE") {
                refreshKnownStates(
                    listOf(StatusOperation(
                        operation.operationType,
                        requireNotNull(operation.operationId)
                    ))
                )
            }
            val latest = database.pendingProofDao().byLocalId(operation.localId)
                ?: return@forEach
            // Superseded rows are not sent again; only a missing receipt is looked up.
            if (latest.reconciliationState == "ADMIN_SUPERSEDED") {
                if (
                    latest.attempts > 0 &&
                    latest.ackJson == null &&
                    savedCapabilities()?.receiptLookupSupported == true
                ) {
                    val context = proofStore.context(latest)
                    val payload = FrozenProofPayload(
                        requireNotNull(latest.canonicalPayload),
                        requireNotNull(latest.frozenPayload)
                    )
                    transport.proofReceipt(context, payload)?.let { response ->
                        val acknowledgement = StatusV1Json.objectOf(
                            requireNotNull(response.body)
                        )
                        database.pendingProofDao().recordHistoricalReceipt(
                            latest.localId,
                            owner,
                            acknowledgement["receiptId"] as String,
                            response.body,
                            response.http
                        )
                    }
                }
                return@forEach
            }
            // Proof rows follow the same claim and receipt-first order as status rows.
            val claim = proofStore.claim(operation.localId, now()) ?: return@forEach
            val context = proofStore.context(claim)
            val payload = FrozenProofPayload(
                requireNotNull(claim.canonicalPayload),
                requireNotNull(claim.frozenPayload)
            )
            val response = if (
                claim.attempts > 1 &&
                savedCapabilities()?.receiptLookupSupported == true
            ) {
                transport.proofReceipt(context, payload)
            } else {
                null
            } ?: transport.proof(context, payload) { file ->
                readAsset(claim, file)
            }
            proofStore.complete(claim, response.http, response.body, now())
            requireOwnerActive()
        }
        // Returns false while any proof row of the owner remains in state "NONE".
        return database.pendingProofDao().v1History(owner)
            .none { it.reconciliationState == "NONE" }
    }
}
