/*
 * Holds one status command as canonical JSON and as wire JSON. validate parses both and checks
 * every field against the command context, throwing IllegalArgumentException at the first
 * mismatch. hash fingerprints the canonical text.
 */
package com.sylevio.data.status

import java.security.MessageDigest

data class FrozenStatusPayload(val canonical: String, val wire: String) {
    fun validate(context: StatusCommandContext) {
        // The limit is 262144 bytes of the wire string's UTF-8 encoding. It is checked before
        // either string is parsed.
        require(wire.toByteArray().size <= 256 * 1024)
        val canonical = StatusV1Json.objectOf(canonical)
        val wire = StatusV1Json.objectOf(wire)
        require(
            canonical["version"] == 1.0 && canonical["commandKind"] == "STATUS",
        )
        require(
            canonical["operationType"] == context.root.type &&
                canonical["operationId"] == context.root.id,
        )
        // getValue throws NoSuchElementException if the context's revisions lack the root
        // operation.
        require(canonical["expectedRevision"] == context.revisions.getValue(context.root))
        require(
            canonical["predecessorCommandId"] == context.predecessorCommandId,
        )
        require(
            canonical["proofReceiptId"] == context.proofReceiptId &&
                canonical["estatus"] == context.requestedStatus,
        )
        require(StatusV1Json.revisions(canonical["affectedOperations"], "expectedRevision") == context.revisions)
        // The wire form is the canonical form without the routing keys, plus the client command id.
        require(wire == canonical - setOf("version", "commandKind", "operationType", "operationId") + ("clientCommandId" to context.clientCommandId))
    }

    /**
     * The hash is recomputed on every read as lowercase hex of the canonical UTF-8 bytes, 64
     * characters long. The mask keeps negative bytes to two digits, so -1 becomes "ff".
     */
    val hash: String
        get() = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()).joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
