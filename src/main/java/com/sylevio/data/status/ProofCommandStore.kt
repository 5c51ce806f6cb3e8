/*
 * Keeps a per-owner local queue of V1 proof uploads in the Room database. enqueue freezes a
 * canonical payload and records the status revisions it depends on. claim leases a row for upload
 * after re-validating that frozen payload. complete applies the server's verdict: it either
 * acknowledges the row and advances affected operation states, or schedules a retry with backoff.
 * Every public method runs in one database transaction, and each except complete first checks that
 * the owner is active; context rebuilds a row's command context for claim and complete.
 */
package com.sylevio.data.status

import androidx.room.withTransaction
import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import java.util.UUID

/** V1 proof queue store scoped to a single owner. */
class ProofCommandStore(
    private val database: DriverDatabase,
    private val owner: String,
    private val isOwnerActive: () -> Boolean,
    private val localEnabled: Boolean = false,
) {
    /**
     * The owner must come back unchanged from OperationReceiptIdentity.uuid, otherwise
     * construction throws IllegalArgumentException.
     */
    init { require(owner == OperationReceiptIdentity.uuid(owner)) }

    suspend fun resumeSameOwnerSession(): Unit = database.withTransaction {
        check(isOwnerActive()) { "OWNER_INACTIVE" }
        database.pendingProofDao().resumeV1Session(owner)
    }

    suspend fun enqueue(
        cacheId: String,
        root: StatusOperation,
        receiverName: String,
        photoUris: String,
        signatureUri: String?,
        notes: String?,
        latitude: String?,
        longitude: String?,
        timestamp: String?,
        files: List<ProofFileV1>,
        capable: Boolean,
        enabled: Boolean,
    ): Long = database.withTransaction {
        check(isOwnerActive()) { "OWNER_INACTIVE" }
        val dao = database.pendingProofDao()
        // The operation must already have a state row; a missing one throws and rolls back the
        // whole transaction.
        val state = requireNotNull(database.statusOperationStateDao().get(owner, root.type, root.id))
        // Legacy queues count as reconciled only when no legacy reconciliation rows remain.
        val legacyReconciled = dao.legacyReconciliationCount() == 0
        check(StatusV1Policy.mayCreate(localEnabled, capable, enabled,
            state.protocolVersion, legacyReconciled)) { "PROOF_V1_DISABLED" }
        val revisions = ProofStatusDependency.revisions(
            state, root, database.pendingStatusDao().v1History(owner),
        )
        // Rejects the proof when any of this owner's V1 proofs whose reconciliation state blocks
        // the current chain expects a revision for an operation that is also a key of the new
        // dependency map.
        check(!dao.v1History(owner).any { row ->
            AdministrativeQueueBoundary.blocksCurrentChain(row.reconciliationState) &&
                StatusV1Json.decodeRevisions(requireNotNull(row.expectedRevisionsJson)).keys
                    .any { it in revisions }
        }) { "OVERLAPPING_PROOF_PENDING" }
        val proofId = UUID.randomUUID().toString()
        val context = ProofCommandContext(
            owner, proofId, root, revisions, receiverName,
            latitude, longitude, notes, timestamp, files,
        )
        // The payload is validated against the same context shape that claim later rebuilds from
        // the stored canonical JSON, so a mismatch fails here instead of at upload time.
        val payload = ProofCanonicalV1.freeze(context)
        payload.validate(context)
        // getValue throws if the root is missing from revisions, and a non-numeric latitude or
        // longitude throws NumberFormatException, aborting the insert.
        val row = PendingProofUploadEntity(
            deliveryId = cacheId, operationType = root.type,
            pickupId = root.id.takeIf { root.type == "PICKUP" },
            orderId = null, folio = null, deliveryLabel = null, driverId = null,
            receiverName = receiverName, photoUris = photoUris,
            signatureUri = signatureUri, notes = notes,
            latitude = latitude?.toDouble(), longitude = longitude?.toDouble(),
            timestampIso = timestamp.orEmpty(), clientProofId = proofId,
            protocolVersion = 1, ownerUserId = owner,
            operationId = root.id, expectedRevision = revisions.getValue(root),
            canonicalVersion = 1, frozenPayload = payload.wire,
            canonicalPayload = payload.canonical, payloadHash = payload.hash,
            expectedRevisionsJson = AdministrativeQueueBoundary.encode(
                revisions, AdministrativeQueueBoundary.epochs(state.affectedRevisionsJson),
            ),
        )
        dao.insert(row)
    }

    suspend fun claim(id: Long, nowMs: Long): PendingProofUploadEntity? =
        database.withTransaction {
            // Returns null instead of throwing, so a caller scanning the queue simply skips rows
            // it may not send.
            if (!localEnabled || !isOwnerActive()) return@withTransaction null
            val dao = database.pendingProofDao()
            val row = dao.byLocalId(id) ?: return@withTransaction null
            if (row.ownerUserId != owner || row.protocolVersion != 1 ||
                row.reconciliationState != "NONE") return@withTransaction null
            val context = context(row)
            val canonicalPayload = requireNotNull(row.canonicalPayload)
            val frozenPayload = requireNotNull(row.frozenPayload)
            val payload = FrozenProofPayload(canonicalPayload, frozenPayload)
            payload.validate(context)
            // The stored hash must match the one recomputed from the stored payloads.
            check(payload.hash == row.payloadHash) { "FROZEN_PAYLOAD_CORRUPTED" }
            val revisions = context.revisions
            // A proof waits until the status commands it depends on have been acknowledged.
            if (!ProofStatusDependency.priorStatusesAcknowledged(
                    revisions, database.pendingStatusDao().v1History(owner),
                )) return@withTransaction null
            val token = UUID.randomUUID().toString()
            // Math.addExact throws on overflow rather than wrapping into an earlier expiry.
            check(nowMs >= 0)
            // Lease expires two minutes after the claim.
            val changed = dao.claimV1(id, token, nowMs, Math.addExact(nowMs, 120_000L))
            // Any count other than one changed row means the conditional claim did not apply, so
            // nothing is handed out.
            if (changed != 1) return@withTransaction null
            // Re-reads the row so the returned entity carries the new lease token, which complete
            // compares against.
            dao.byLocalId(id)
        }

    suspend fun complete(
        claim: PendingProofUploadEntity,
        http: Int,
        body: String?,
        nowMs: Long,
    ): Boolean = database.withTransaction {
        require(claim.ownerUserId == owner && claim.protocolVersion == 1)
        val dao = database.pendingProofDao()
        val row = dao.byLocalId(claim.localId) ?: return@withTransaction false
        val token = claim.leaseToken ?: return@withTransaction false
        // A stale claim with a changed lease token, proof id or hash returns false without writing
        // anything.
        if (row.leaseToken != token || row.clientProofId != claim.clientProofId ||
            row.payloadHash != claim.payloadHash) return@withTransaction false
        val context = context(row)
        val decision = ProofAckValidator.validate(http, body, context)
        if (decision.disposition == "ACKED") {
            val receiptId = requireNotNull(decision.receiptId)
            val ackBody = requireNotNull(body)
            val accepted = dao.acknowledgeV1(row.localId, token, receiptId, ackBody)
            if (accepted != 1) return@withTransaction false
            val proof = StatusV1Json.objectOf(ackBody)["proof"] as Map<*, *>
            val affected = StatusV1Json.revisions(
                proof["affectedOperations"], "revision",
            )
            val stateDao = database.statusOperationStateDao()
            // Operations without a local state row are skipped; the others advance from the
            // revisions this proof expected and the revisions the server reported.
            for (operation in affected.keys) {
                val old = stateDao.get(owner, operation.type, operation.id)
                    ?: continue
                stateDao.update(AcknowledgedOperationState.advance(
                    old, context(row).revisions, affected,
                ))
            }
            return@withTransaction true
        }
        val httpStatus = if (http > 0) http else null
        // RETRY resets the state to NONE so claim accepts the row again. Any other disposition is
        // stored as the reconciliation state, and claim then refuses that row.
        val state = if (decision.disposition == "RETRY") "NONE" else decision.disposition
        // Exponential backoff from 30 s, capped at 6 h.
        val backoff = minOf(30_000L * (1L shl row.attempts.coerceIn(0, 10)),
            21_600_000L)
        // For example, with 3 attempts the backoff is 30,000 × 8 = 240,000 ms; with 10 or more
        // attempts it is 30,720,000 ms, capped to 21,600,000.
        dao.failV1(row.localId, token, state, httpStatus, decision.code,
            Math.addExact(nowMs, backoff)) == 1
    }

    suspend fun confirmed(root: StatusOperation, receiptId: String): Boolean =
        database.withTransaction {
            if (!isOwnerActive()) return@withTransaction false
            // An inactive owner always gets false, whatever the proof history holds.
            ProofCloseDependency.confirmed(
                owner, root, receiptId, database.pendingProofDao().v1History(owner),
            )
        }

    internal fun context(row: PendingProofUploadEntity): ProofCommandContext {
        val json = StatusV1Json.objectOf(requireNotNull(row.canonicalPayload))
        // The decoded JSON yields numbers as Double, so order and sizeBytes are cast and then
        // narrowed; a missing or mistyped field throws a cast exception.
        val files = (json["files"] as List<*>).map {
            val file = it as Map<*, *>
            ProofFileV1(
                file["role"] as String, (file["order"] as Double).toInt(),
                file["sha256"] as String, (file["sizeBytes"] as Double).toLong(),
                file["mimeType"] as String,
            )
        }
        val context = ProofCommandContext(
            owner, requireNotNull(row.clientProofId),
            StatusOperation(row.operationType, requireNotNull(row.operationId)),
            StatusV1Json.decodeRevisions(requireNotNull(row.expectedRevisionsJson)),
            row.receiverName, json["gpsLat"] as String?, json["gpsLng"] as String?,
            json["notes"] as String?, json["timestamp"] as String?, files,
        )
        // The row's expectedRevision must agree with the root's entry in its revisions JSON, and
        // the canonical version must be 1, otherwise IllegalStateException.
        check(context.revisions.getValue(context.root) == row.expectedRevision &&
            row.canonicalVersion == 1)
        return context
    }
}
