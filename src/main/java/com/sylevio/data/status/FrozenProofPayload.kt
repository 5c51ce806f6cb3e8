/*
 * Holds a proof command in canonical and wire JSON form, hashes the canonical form, and checks
 * both forms against the command context.
 */
package com.sylevio.data.status

import java.security.MessageDigest

/** Canonical and wire JSON of a proof command, hashed over the canonical form. */
data class FrozenProofPayload(
    val canonical: String,
    val wire: String
) {
    /**
     * Recomputed on each access. It is the SHA-256 of the canonical UTF-8 bytes, as 64 lowercase
     * hex characters.
     */
    val hash: String
        get() = MessageDigest.getInstance("SHA-256")
            .digest(canonical.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }

    fun validate(context: ProofCommandContext) {
        // The limit counts UTF-8 bytes of the wire form, not characters.
        require(wire.toByteArray(Charsets.UTF_8).size <= PROOF_COMMAND_MAX_BYTES)
        val canonicalValue = StatusV1Json.objectOf(canonical)
        val wireValue = StatusV1Json.objectOf(wire)
        val metadata = setOf(
            "version",
            "commandKind",
            "operationType",
            "operationId"
        )
        // Canonical must hold version 1.0, PROOF, and the root's type, id and expected revision,
        // and its affected operations must equal the context revisions exactly. Wire must be
        // canonical without the four metadata fields, plus clientProofId. Refreezing the context
        // must reproduce this payload.
        require(
            canonicalValue["version"] == 1.0 &&
                canonicalValue["commandKind"] == "PROOF" &&
                canonicalValue["operationType"] == context.root.type &&
                canonicalValue["operationId"] == context.root.id &&
                canonicalValue["expectedRevision"] ==
                context.revisions.getValue(context.root) &&
                StatusV1Json.revisions(
                    canonicalValue["affectedOperations"],
                    "expectedRevision"
                ) == context.revisions &&
                wireValue == (canonicalValue - metadata) +
                ("clientProofId" to context.clientProofId) &&
                ProofCanonicalV1.freeze(context) == this
        )
    }
}
