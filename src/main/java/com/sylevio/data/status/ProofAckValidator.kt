/*
 * Decides what to do after the server answers a proof command: sign in again, needs attention,
 * retry, or acknowledged. Status codes are sorted out first. Only 200 and 409 have their body
 * read, and it is checked against the command context. For 200, the echoed manifest must match the
 * payload rebuilt by ProofCanonicalV1.freeze, along with the revisions and files. Any exception
 * thrown while checking becomes RETRY with INVALID_ACK.
 */
package com.sylevio.data.status

import java.time.Instant

object ProofAckValidator {
    fun validate(http: Int, body: String?, context: ProofCommandContext): ProofAckDecision {
        if (http == 401) return ProofAckDecision("AUTH_REQUIRED", "SAME_OWNER_SESSION_REQUIRED")
        if (http in setOf(400, 403, 404, 428)) return ProofAckDecision("NEEDS_ATTENTION", "HTTP_$http")
        if (http in setOf(425, 503)) return ProofAckDecision("RETRY", "HTTP_$http")
        // Every status not handled above except 200 and 409 is retryable; for example, 500 gives
        // RETRY with HTTP_500.
        if (http != 200 && http != 409) return ProofAckDecision("RETRY", "HTTP_$http")
        // Any malformed or mismatching acknowledgement is treated as retryable.
        return runCatching {
            val bytes = requireNotNull(body).toByteArray(Charsets.UTF_8)
            require(bytes.size <= PROOF_COMMAND_MAX_BYTES)
            val ack = StatusV1Json.objectOf(body)
            // Parsed JSON numbers come back as Double, so protocol version 1 is matched as 1.0.
            require(ack["protocolVersion"] == 1.0 && ack["clientCommandId"] == context.clientProofId)
            require(ack["operationType"] == context.root.type && ack["operationId"] == context.root.id)
            val receipt = OperationReceiptIdentity.expected(
                context.owner,
                "PROOF",
                context.root.type,
                context.root.id,
                context.clientProofId,
            )
            require(ack["receiptId"] == receipt)
            if (http == 409) {
                require(ack["result"] in setOf("STALE", "CONFLICT", "REJECTED"))
                // runCatching is inline, so this return leaves validate itself and skips the
                // INVALID_ACK fallback.
                return ProofAckDecision("NEEDS_ATTENTION", ack["result"] as String)
            }
            require(ack["result"] in setOf("APPLIED", "REPLAYED"))
            val proof = ack["proof"] as Map<*, *>
            val manifest = proof["manifest"] as Map<*, *>
            val frozen = ProofCanonicalV1.freeze(context)
            val canonical = StatusV1Json.objectOf(frozen.canonical)
            // Each listed key must be present and equal to its canonical value; a missing key on
            // both sides still fails because of containsKey.
            listOf(
                "version", "operationType", "operationId", "expectedRevision", "affectedOperations",
                "receiverName", "gpsLat", "gpsLng", "notes", "timestamp",
            ).forEach { require(manifest.containsKey(it) && manifest[it] == canonical[it]) }
            require((manifest["manifestHash"] as String).matches(Regex("[a-f0-9]{64}")))
            require(proof.containsKey("replacesProofReceiptId"))
            val replaces = proof["replacesProofReceiptId"] as String?
            require(replaces == null || (OperationReceiptIdentity.uuid(replaces) == replaces && replaces != receipt))
            // A replacing proof bumps every affected revision by one.
            val expectedRevisions = context.revisions.mapValues { (_, revision) ->
                if (replaces == null) revision else Math.addExact(StatusV1Json.revision(revision), 1L).toString()
            }
            require(StatusV1Json.revisions(proof["affectedOperations"], "revision") == expectedRevisions)
            val expectedFiles = context.files.map { it.normalized() }
                .sortedWith(compareBy<ProofFileV1> { it.role }.thenBy { it.order })
            // The server's asset list is not sorted here, so it must already be in role-then-order
            // order to equal the expected list.
            val committedFiles = (manifest["assets"] as List<*>).map { item ->
                val file = item as Map<*, *>
                val order = file["order"] as Double
                val size = file["sizeBytes"] as Double
                // Whole-number check: order 2.0 passes, while 2.5 throws.
                require(order == order.toInt().toDouble() && size == size.toLong().toDouble())
                require(
                    (file["storageKey"] as String).matches(
                        Regex("/PDF/active/proof-v1/[a-f0-9]{64}/[a-f0-9]{64}\\.(jpg|png|webp)"),
                    ),
                )
                ProofFileV1(
                    file["role"] as String,
                    order.toInt(),
                    file["sha256"] as String,
                    size.toLong(),
                    file["mimeType"] as String,
                )
            }
            require(committedFiles == expectedFiles)
            // The parsed value is discarded; only a malformed appliedAt matters, and it throws
            // into RETRY.
            Instant.parse(proof["appliedAt"] as String)
            ProofAckDecision("ACKED", ack["result"] as String, receipt)
        }.getOrElse { ProofAckDecision("RETRY", "INVALID_ACK") }
    }
}
