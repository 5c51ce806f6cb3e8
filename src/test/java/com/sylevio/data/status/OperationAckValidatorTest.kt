/*
 * Checks StatusAckValidator and ProofAckValidator against acks built from the same command
 * contexts they validate. Both builders derive receiptId through
 * OperationReceiptIdentity.expected. They merge overrides with Map plus, which replaces an
 * existing key or adds a new one, so each negative case differs from a valid ack by one field. A
 * well-formed ack becomes a decision carrying the receipt, and bodyless HTTP statuses become auth,
 * attention or retry decisions. Any malformed ack becomes RETRY with INVALID_ACK.
 */
package com.sylevio.data.status

import org.junit.Assert.assertEquals
import org.junit.Test

class OperationAckValidatorTest {
    private val owner = "0b7e3a52-9f1d-4c1e-8a57-2d6f0c9b1e44"
    private val root = StatusOperation("DELIVERY", "5d1c7f0e-2b3a-4c5d-8e9f-0a1b2c3d4e5f")
    private val sibling = StatusOperation("PICKUP", "6e2d8a1f-3c4b-4d6e-9f0a-1b2c3d4e5f60")
    /**
     * The status command expects revision 4 for root and 9 for sibling; the valid applied ack
     * moves them to 5 and 10, one step each.
     */
    private val status = StatusCommandContext(
        owner, "9a8b7c6d-5e4f-4a3b-8c2d-1e0f9a8b7c6d", root, "EN_RUTA",
        mapOf(root to "4", sibling to "9"), null, null,
    )
    /**
     * The file records its hash in uppercase while the ack's asset lists it in lowercase, and the
     * proof ack is still acked.
     */
    private val photo = ProofFileV1("PHOTO", 0, "A".repeat(64), 1200, "image/jpeg")
    private val proof = ProofCommandContext(
        owner, "1f2e3d4c-5b6a-4978-8a6b-5c4d3e2f1a0b", root, mapOf(root to "4"),
        "Ana", "19.43260", null, null, "2025-10-09T10:00:00-06:00", listOf(photo),
    )

    /**
     * applied is merged into the applied object and overrides into the top level; either one
     * replaces the default key of the same name.
     */
    private fun statusAck(vararg overrides: Pair<String, Any?>, applied: Map<String, Any?> = emptyMap()) =
        StatusV1Json.encode(
            linkedMapOf<String, Any?>(
                "protocolVersion" to 1, "clientCommandId" to status.clientCommandId,
                "operationType" to root.type, "operationId" to root.id,
                "receiptId" to OperationReceiptIdentity.expected(owner, "STATUS", root.type, root.id, status.clientCommandId),
                "result" to "APPLIED",
                "applied" to linkedMapOf<String, Any?>(
                    "requestedStatus" to "EN_RUTA", "previousRevision" to "4", "revision" to "5", "changed" to true,
                    "status" to "EN_RUTA", "appliedAt" to "2025-10-09T16:00:00Z",
                    "affectedOperations" to listOf(
                        mapOf("operationType" to "DELIVERY", "operationId" to root.id, "revision" to "5"),
                        mapOf("operationType" to "PICKUP", "operationId" to sibling.id, "revision" to "10"),
                    ),
                ) + applied,
            ) + overrides,
        )

    private fun proofAck(vararg overrides: Pair<String, Any?>, proofPart: Map<String, Any?> = emptyMap()): String {
        // The manifest copies the frozen canonical fields verbatim, so they match the context by
        // construction; only manifestHash and assets are added.
        val canonical = StatusV1Json.objectOf(ProofCanonicalV1.freeze(proof).canonical)
        val manifest = listOf("version", "operationType", "operationId", "expectedRevision", "affectedOperations",
            "receiverName", "gpsLat", "gpsLng", "notes", "timestamp").associateWith { canonical[it] } + mapOf(
            "manifestHash" to "c".repeat(64),
            "assets" to listOf(mapOf("role" to "PHOTO", "order" to 0, "sha256" to "a".repeat(64), "sizeBytes" to 1200,
                "mimeType" to "image/jpeg", "storageKey" to "/PDF/active/proof-v1/${"d".repeat(64)}/${"a".repeat(64)}.jpg")),
        )
        // A replayed proof lists root at revision 4, the context's own expected revision, not one
        // past it; the variant at 5 is refused below.
        return StatusV1Json.encode(
            linkedMapOf<String, Any?>(
                "protocolVersion" to 1, "clientCommandId" to proof.clientProofId,
                "operationType" to root.type, "operationId" to root.id,
                "receiptId" to OperationReceiptIdentity.expected(owner, "PROOF", root.type, root.id, proof.clientProofId),
                "result" to "REPLAYED",
                "proof" to linkedMapOf<String, Any?>(
                    "manifest" to manifest, "replacesProofReceiptId" to null,
                    "affectedOperations" to listOf(mapOf("operationType" to "DELIVERY", "operationId" to root.id, "revision" to "4")),
                    "appliedAt" to "2025-10-09T16:00:00Z",
                ) + proofPart,
            ) + overrides,
        )
    }

    @Test
    fun statusAcks() {
        // The payload the status store freezes passes its own validation and carries the semantic fields.
        val frozen = CanonicalStatusV1.freezer(mapOf("reason" to "Cliente ausente")).freeze(status).also { it.validate(status) }
        // The reason passed to the freezer reaches the wire form.
        assertEquals("Cliente ausente", StatusV1Json.objectOf(frozen.wire)["reason"])
        val receipt = OperationReceiptIdentity.expected(owner, "STATUS", root.type, root.id, status.clientCommandId)
        // A 200 APPLIED ack yields ACKED with the receipt derived from owner, kind, operation and
        // command id.
        assertEquals(StatusAckDecision("ACKED", "APPLIED", receipt), StatusAckValidator.validate(200, statusAck(), status))
        // A 409 carrying STALE asks for attention instead of a retry.
        assertEquals(StatusAckDecision("NEEDS_ATTENTION", "STALE"), StatusAckValidator.validate(409, statusAck("result" to "STALE"), status))
        // A 401 without a body requires the same owner to sign in again.
        assertEquals(StatusAckDecision("AUTH_REQUIRED", "SAME_OWNER_SESSION_REQUIRED"), StatusAckValidator.validate(401, null, status))
        // A bodyless 428 asks for attention, with the status code in the reason.
        assertEquals(StatusAckDecision("NEEDS_ATTENTION", "HTTP_428"), StatusAckValidator.validate(428, null, status))
        // A 503 is retried.
        assertEquals(StatusAckDecision("RETRY", "HTTP_503"), StatusAckValidator.validate(503, null, status))
        // Every malformed ack is retried, never acknowledged.
        val invalid = StatusAckDecision("RETRY", "INVALID_ACK")
        // Cases: a different receiptId, the proof's command id, protocol version 2, a revision of
        // 6 beside root's 5 in affectedOperations, a requested status other than EN_RUTA,
        // affectedOperations without the sibling, and an unparseable appliedAt.
        listOf(
            statusAck("receiptId" to "00000000-0000-5000-8000-000000000000"),
            statusAck("clientCommandId" to proof.clientProofId),
            statusAck("protocolVersion" to 2),
            statusAck(applied = mapOf("revision" to "6")),
            statusAck(applied = mapOf("requestedStatus" to "LLEGANDO")),
            statusAck(applied = mapOf("affectedOperations" to listOf(mapOf("operationType" to "DELIVERY", "operationId" to root.id, "revision" to "5")))),
            statusAck(applied = mapOf("appliedAt" to "ayer")),
        ).forEach { assertEquals(invalid, StatusAckValidator.validate(200, it, status)) }
        // A 409 must carry a conflict result, and a 200 a success result.
        assertEquals(invalid, StatusAckValidator.validate(409, statusAck(), status))
        assertEquals(invalid, StatusAckValidator.validate(200, statusAck("result" to "CONFLICT"), status))
    }

    @Test
    fun proofAcks() {
        val receipt = OperationReceiptIdentity.expected(owner, "PROOF", root.type, root.id, proof.clientProofId)
        // A REPLAYED 200 ack is acked with the receipt derived for the PROOF kind.
        assertEquals(ProofAckDecision("ACKED", "REPLAYED", receipt), ProofAckValidator.validate(200, proofAck(), proof))
        // A 409 CONFLICT asks for attention.
        assertEquals(ProofAckDecision("NEEDS_ATTENTION", "CONFLICT"), ProofAckValidator.validate(409, proofAck("result" to "CONFLICT"), proof))
        val invalid = ProofAckDecision("RETRY", "INVALID_ACK")
        // An unrelated receipt id, used both as the ack's own receipt and as a replacement where
        // the valid ack has null.
        val otherReceipt = "7c6b5a49-3827-4162-a5b4-c3d2e1f0a9b8"
        // Cases: a foreign receipt, an unrequested replacement, an empty manifest, and root at
        // revision 5 where the context expects 4.
        listOf(
            proofAck("receiptId" to otherReceipt),
            proofAck(proofPart = mapOf("replacesProofReceiptId" to otherReceipt)),
            proofAck(proofPart = mapOf("manifest" to emptyMap<String, Any>())),
            proofAck(proofPart = mapOf("affectedOperations" to listOf(mapOf("operationType" to "DELIVERY", "operationId" to root.id, "revision" to "5")))),
        ).forEach { assertEquals(invalid, ProofAckValidator.validate(200, it, proof)) }
    }
}
