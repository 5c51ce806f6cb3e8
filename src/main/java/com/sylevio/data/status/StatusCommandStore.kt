/*
 * Keeps a Room-backed queue of version 1 status commands for one owner. Each public method runs in
 * a single database transaction. A command moves through four steps: rememberAuthoritativeState
 * records server-confirmed revisions, enqueue freezes and inserts a command chained after any
 * earlier one for the same operation, claim leases a ready row, and complete records the server
 * reply. Every entry point checks that the owner is still active. Revisions flow from operation
 * state, to a predecessor's expected revisions advanced by StatusV1Json.next, to the acknowledged
 * state.
 */
package com.sylevio.data.status

import androidx.room.withTransaction
import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity
import java.util.UUID

class StatusCommandStore(
    private val database: DriverDatabase,
    private val owner: String,
    private val isOwnerActive: () -> Boolean,
    private val freezer: StatusPayloadFreezer,
    private val proofConfirmed: suspend (StatusOperation, String) -> Boolean = { _, _ -> false },
    private val localEnabled: Boolean = false,
) {
    // Construction throws IllegalArgumentException unless owner already equals what
    // OperationReceiptIdentity.uuid returns for it.
    init { require(owner == OperationReceiptIdentity.uuid(owner)) }

    suspend fun resumeSameOwnerSession() {
        database.withTransaction {
            // The check runs inside the transaction, so an inactive owner rolls back before any
            // row is resumed.
            check(isOwnerActive()) { "OWNER_INACTIVE" }
            database.pendingStatusDao().resumeV1Session(owner)
        }
    }

    // Inserts or updates the stored state for one operation, refusing a lower protocol version, a
    // lower confirmed revision, or a lower or missing epoch. It then marks as superseded any
    // queued command or proof that the new state overtakes.
    suspend fun rememberAuthoritativeState(state: StatusOperationState) = database.withTransaction {
        check(isOwnerActive() && state.ownerUserId == owner)
        require(state.protocolVersion in 0..1 && !state.refreshRequired)
        val rootOperation = StatusOperation(state.operationType, state.operationId)
        // The state's own operation must appear in its affected revisions at exactly the confirmed
        // revision.
        require(StatusV1Json.decodeRevisions(state.affectedRevisionsJson)[rootOperation] == state.confirmedRevision)
        StatusV1Json.revision(state.confirmedRevision)
        val dao = database.statusOperationStateDao()
        val existing = dao.get(owner, state.operationType, state.operationId)
        if (existing == null) dao.insert(state)
        else {
            if (state.protocolVersion < existing.protocolVersion) throw IllegalArgumentException("PROTOCOL_DOWNGRADE")
            require(StatusV1Json.revision(state.confirmedRevision) >= StatusV1Json.revision(existing.confirmedRevision))
            val incomingEpochs = AdministrativeQueueBoundary.epochs(state.affectedRevisionsJson)
            // Only operations present in both the old and new revision maps are compared. An
            // operation dropped from the incoming map keeps no epoch guard.
            AdministrativeQueueBoundary.epochs(existing.affectedRevisionsJson).forEach { (operation, epoch) ->
                if (StatusV1Json.decodeRevisions(state.affectedRevisionsJson).containsKey(operation)) {
                    require(
                        incomingEpochs[operation] != null &&
                            StatusV1Json.revision(incomingEpochs.getValue(operation)) >= StatusV1Json.revision(epoch),
                    )
                }
            }
            dao.update(state)
        }
        val pendingDao = database.pendingStatusDao()
        // Both pending status rows and pending proof rows are scanned, because either can refer to
        // revisions that this state has now overtaken.
        pendingDao.v1History(owner).forEach { pending ->
            if (AdministrativeQueueBoundary.superseded(requireNotNull(pending.expectedRevisionsJson), state)) {
                pendingDao.supersedeV1(pending.localId, owner)
            }
        }
        val proofDao = database.pendingProofDao()
        proofDao.v1History(owner).forEach { proof ->
            if (AdministrativeQueueBoundary.superseded(requireNotNull(proof.expectedRevisionsJson), state)) {
                proofDao.supersedeV1(proof.localId, owner)
            }
        }
        // This makes the transaction block end in Unit, so the function returns Unit rather than
        // the value of the last loop.
        Unit
    }

    // Returns the Room row id of the new pending command. The delivery's cached status is updated
    // in the same transaction.
    suspend fun enqueue(
        cacheId: String,
        root: StatusOperation,
        requestedStatus: String,
        proofReceiptId: String?,
        capable: Boolean,
        enabled: Boolean,
    ): Long = database.withTransaction {
        check(isOwnerActive()) { "OWNER_INACTIVE" }
        val pendingDao = database.pendingStatusDao()
        val states = database.statusOperationStateDao()
        val rootState = requireNotNull(states.get(owner, root.type, root.id))
        // Creation is allowed only once no legacy rows remain to be reconciled.
        val reconciliationComplete = pendingDao.legacyReconciliationCount() == 0
        check(
            StatusV1Policy.mayCreate(
                localEnabled,
                capable,
                enabled,
                rootState.protocolVersion,
                reconciliationComplete,
            ),
        ) { "STATUS_V1_DISABLED" }
        val history = pendingDao.v1History(owner)
        // Only rows whose reconciliation state still blocks a chain count. Finished history
        // neither chains nor conflicts.
        val activeHistory = history.filter { AdministrativeQueueBoundary.blocksCurrentChain(it.reconciliationState) }
        val chain = activeHistory.filter {
            it.operationType == root.type && it.operationId == root.id
        }
        // Every earlier command on this operation must be in state NONE. If one has failed or is
        // waiting for reconciliation, no new link is added.
        check(chain.all { it.reconciliationState == "NONE" }) { "CHAIN_REQUIRES_RECONCILIATION" }
        val predecessor = chain.lastOrNull()
        // The first command in a chain starts from the confirmed revisions. A later one expects
        // every revision its predecessor targeted, advanced once by StatusV1Json.next.
        val revisions = if (predecessor == null) {
            check(!rootState.refreshRequired) { "AUTHORITATIVE_STATE_REQUIRED" }
            StatusV1Json.decodeRevisions(rootState.affectedRevisionsJson).also {
                check(it[root] == rootState.confirmedRevision)
            }
        } else StatusV1Json.decodeRevisions(requireNotNull(predecessor.expectedRevisionsJson)).mapValues {
            StatusV1Json.next(it.value)
        }
        // No other active chain may expect a revision for any operation in this command's map.
        // This keeps each operation in at most one chain at a time.
        activeHistory.filterNot { chain.contains(it) }.forEach {
            check(
                StatusV1Json.decodeRevisions(requireNotNull(it.expectedRevisionsJson))
                    .keys.none { operation -> revisions.containsKey(operation) },
            ) { "OVERLAPPING_OPERATION_CHAIN" }
        }
        val command = StatusCommandContext(
            owner,
            UUID.randomUUID().toString(),
            root,
            requestedStatus,
            revisions,
            predecessor?.clientCommandId,
            proofReceiptId,
        )
        val frozen = freezer.freeze(command)
        // The payload is validated against the command before the insert, so a mismatched freeze
        // aborts the whole transaction.
        frozen.validate(command)
        val rowId = pendingDao.insert(
            PendingStatusUpdateEntity(
                deliveryId = cacheId,
                operationType = root.type,
                pickupId = if (root.type == "PICKUP") root.id else null,
                status = requestedStatus,
                reason = null,
                clientCommandId = command.clientCommandId,
                protocolVersion = 1,
                ownerUserId = owner,
                operationId = root.id,
                expectedRevision = revisions.getValue(root),
                predecessorCommandId = command.predecessorCommandId,
                canonicalVersion = 1,
                frozenPayload = frozen.wire,
                canonicalPayload = frozen.canonical,
                payloadHash = frozen.hash,
                expectedRevisionsJson = AdministrativeQueueBoundary.encode(
                    revisions,
                    AdministrativeQueueBoundary.epochs(rootState.affectedRevisionsJson),
                ),
                proofReceiptId = proofReceiptId,
            ),
        )
        // The local delivery status changes now, before the server has acknowledged anything.
        database.deliveryDao().updateStatus(cacheId, requestedStatus)
        rowId
    }

    // Returns the row with a new lease, or null when the row cannot be sent yet. Null covers:
    // feature disabled, owner inactive, wrong owner, version or state, an older blocking command,
    // an unconfirmed predecessor, an unresolved proof dependency, or a lost lease race.
    suspend fun claim(id: Long, nowMs: Long): PendingStatusUpdateEntity? = database.withTransaction {
        if (!localEnabled || !isOwnerActive()) return@withTransaction null
        val pendingDao = database.pendingStatusDao()
        val row = pendingDao.byLocalId(id) ?: return@withTransaction null
        if (row.ownerUserId != owner || row.protocolVersion != 1 || row.reconciliationState != "NONE") {
            return@withTransaction null
        }
        // The stored canonical and wire payloads are revalidated against the context rebuilt from
        // the row, and their hash must match the stored payloadHash.
        val context = context(row)
        FrozenStatusPayload(
            requireNotNull(row.canonicalPayload),
            requireNotNull(row.frozenPayload),
        ).apply {
            validate(context)
            check(hash == row.payloadHash) { "FROZEN_PAYLOAD_CORRUPTED" }
        }
        val v1History = pendingDao.v1History(owner)
        // An older blocking command touching any of the same operations must go first.
        val ahead = v1History.any {
            it.localId < id &&
                AdministrativeQueueBoundary.blocksCurrentChain(it.reconciliationState) &&
                StatusV1Json.decodeRevisions(requireNotNull(it.expectedRevisionsJson))
                    .keys.any { operation -> context.revisions.containsKey(operation) }
        }
        if (ahead) return@withTransaction null
        // A chained command is sent only once its predecessor is ACKED. The stored ack must still
        // validate as ACKED when treated as HTTP 200, and the predecessor's revisions advanced
        // once must equal this row's revisions.
        row.predecessorCommandId?.let { commandId ->
            val predecessor = v1History.singleOrNull { it.clientCommandId == commandId }
                ?: return@withTransaction null
            if (predecessor.operationType != row.operationType ||
                predecessor.operationId != row.operationId ||
                predecessor.reconciliationState != "ACKED" ||
                predecessor.ackJson == null
            ) return@withTransaction null
            val ack = StatusAckValidator.validate(200, predecessor.ackJson, context(predecessor))
            if (ack.disposition != "ACKED") return@withTransaction null
            val predecessorAfter = StatusV1Json.decodeRevisions(requireNotNull(predecessor.expectedRevisionsJson))
                .mapValues { StatusV1Json.next(it.value) }
            if (predecessorAfter != context.revisions) return@withTransaction null
        }
        row.proofReceiptId?.let {
            // ProofCloseDependency decides from the attempt count and from whether the proof
            // receipt is confirmed for this root operation.
            if (!ProofCloseDependency.mayResolveClose(row.attempts, proofConfirmed(context.root, it))) {
                return@withTransaction null
            }
        }
        val token = UUID.randomUUID().toString()
        // Math.addExact throws on overflow instead of wrapping the lease expiry.
        check(nowMs >= 0L)
        // Lease lasts two minutes.
        if (pendingDao.claimV1(
                id,
                token,
                nowMs,
                Math.addExact(nowMs, 120_000L),
            ) != 1
        ) return@withTransaction null
        pendingDao.byLocalId(id)
    }

    // Returns true only if this caller's lease still owns the row and the matching update touched
    // exactly one row.
    suspend fun complete(
        claim: PendingStatusUpdateEntity,
        http: Int,
        body: String?,
        nowMs: Long,
    ): Boolean = database.withTransaction {
        require(claim.ownerUserId == owner && claim.protocolVersion == 1)
        val pendingDao = database.pendingStatusDao()
        val current = pendingDao.byLocalId(claim.localId) ?: return@withTransaction false
        val token = claim.leaseToken ?: return@withTransaction false
        // A stale claim is rejected if the lease token, command id or payload hash has changed
        // since it was taken.
        if (current.leaseToken != token ||
            current.clientCommandId != claim.clientCommandId ||
            current.payloadHash != claim.payloadHash
        ) return@withTransaction false
        val command = context(current)
        val decision = StatusAckValidator.validate(http, body, command)
        if (decision.disposition != "ACKED") {
            // Exponential backoff from 30 s, capped at six hours.
            val backoff = Math.min((1L shl current.attempts.coerceIn(0, 10)) * 30_000L, 21_600_000L)
            return@withTransaction pendingDao.failV1(
                current.localId, token,
                if (decision.disposition == "RETRY") "NONE" else decision.disposition,
                if (http > 0) http else null, decision.code,
                Math.addExact(nowMs, backoff),
            ) == 1
        }
        val receiptId = requireNotNull(decision.receiptId)
        val ackBody = requireNotNull(body)
        if (pendingDao.acknowledgeV1(
                current.localId,
                token,
                receiptId,
                ackBody,
            ) != 1
        ) return@withTransaction false
        // The acknowledged body's applied.affectedOperations drives the state update. Each listed
        // operation that has a stored state is advanced from this command's expected revisions.
        val applied = StatusV1Json.objectOf(ackBody)["applied"] as Map<*, *>
        val affected = StatusV1Json.revisions(applied["affectedOperations"], "revision")
        val states = database.statusOperationStateDao()
        affected.keys.forEach { operation ->
            states.get(owner, operation.type, operation.id)?.let {
                states.update(AcknowledgedOperationState.advance(it, command.revisions, affected))
            }
        }
        true
    }

    // Rebuilds the command context from a stored row. It throws if the row lacks a command id,
    // operation id or revisions json, if the root's revision differs from the expectedRevision
    // column, or if canonicalVersion is not 1.
    internal fun context(row: PendingStatusUpdateEntity): StatusCommandContext {
        val operation = StatusOperation(row.operationType, requireNotNull(row.operationId))
        val revisions = StatusV1Json.decodeRevisions(requireNotNull(row.expectedRevisionsJson))
        return StatusCommandContext(
            owner,
            requireNotNull(row.clientCommandId),
            operation,
            row.status,
            revisions,
            row.predecessorCommandId,
            row.proofReceiptId,
        ).also {
            check(it.revisions.getValue(it.root) == row.expectedRevision && row.canonicalVersion == 1)
        }
    }
}
