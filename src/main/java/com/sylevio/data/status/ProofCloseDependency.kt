/*
 * Decides from proof-upload records whether a status operation may close. latest keeps the owner's
 * protocol-1 uploads for the root operation and takes the one with the highest localId. confirmed
 * then requires that record to be ACKED with the given receipt.
 */
package com.sylevio.data.status

import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity

object ProofCloseDependency {
    fun mayResolveClose(attempts: Int, currentProofConfirmed: Boolean): Boolean {
        require(attempts >= 0)
        return attempts > 0 || currentProofConfirmed
    }

    fun latest(
        owner: String,
        root: StatusOperation,
        history: List<PendingProofUploadEntity>,
    ): PendingProofUploadEntity? = history
        .filter {
            it.ownerUserId == owner && it.protocolVersion == 1 &&
                it.operationType == root.type && it.operationId == root.id
        }
        .maxByOrNull(PendingProofUploadEntity::localId)
        ?.takeIf { it.reconciliationState in setOf("NONE", "ACKED") }
        ?.takeIf {
            it.syncStatus !in setOf(
                "NEEDS_ATTENTION",
                "OBSOLETE_ALREADY_CLOSED",
                "MISSING_LOCAL_FILES",
            )
        }
        ?.takeIf {
            it.reconciliationState != "ACKED" ||
                (!it.receiptId.isNullOrBlank() && !it.ackJson.isNullOrBlank())
        }

    fun confirmed(
        owner: String,
        root: StatusOperation,
        receiptId: String,
        history: List<PendingProofUploadEntity>,
    ): Boolean {
        val proof = latest(owner, root, history) ?: return false
        return proof.reconciliationState == "ACKED" && proof.receiptId == receiptId
    }
}
