/*
 * Validates server JSON bodies of at most 256 KiB and maps them to OperationCapabilities or
 * StatusOperationState. A state body must name the requested root operation and have 1 to 100
 * affected rows that all share one protocol version. The root's row revision must equal the
 * top-level revision.
 */
package com.sylevio.data.status

object OperationSnapshotParser {
    fun capabilities(body: String): OperationCapabilities {
        val data = objectOf(body)
        require(data["protocolVersion"] == 1.0 && data["canonicalVersion"] == 1.0)
        require(data["statusSupported"] == true && data["enrollmentAutomatic"] == false)
        require(!data.containsKey("receiptLookupSupported") || data["receiptLookupSupported"] is Boolean)
        // A missing or non-boolean statusEnabled or proofEnabled throws at the cast. A missing
        // receiptLookupSupported becomes false.
        return OperationCapabilities(data["statusEnabled"] as Boolean, data["proofEnabled"] as Boolean, data["receiptLookupSupported"] == true)
    }

    fun state(owner: String, root: StatusOperation, body: String): StatusOperationState {
        // The owner must already be in lowercase normalised form, so an uppercase but valid UUID
        // fails.
        require(owner == OperationReceiptIdentity.uuid(owner))
        val data = objectOf(body)
        require(data["protocolVersion"] == 1.0)
        require(data["operationType"] == root.type && data["operationId"] == root.id)
        val status = data["status"] as String
        require(status.isNotBlank())
        val protocol = data["statusProtocolVersion"].protocol()
        val rootRevision = data["revision"] as String
        StatusV1Json.revision(rootRevision)
        val rows = data["affectedOperations"] as List<*>
        require(rows.size in 1..100)
        rows.forEach {
            val row = it as Map<*, *>
            require(row["statusProtocolVersion"].protocol() == protocol) { "MIXED_PROTOCOL_GROUP" }
            require((row["status"] as String).isNotBlank())
        }
        val revisions = StatusV1Json.revisions(rows, "revision")
        require(revisions[root] == rootRevision) { "ROOT_REVISION_MISMATCH" }
        // Administrative revisions are parsed only if some row carries one. Otherwise an empty map
        // is encoded.
        val administrative = if (rows.any { (it as Map<*, *>).containsKey("administrativeRevision") })
            StatusV1Json.revisions(rows, "administrativeRevision") else emptyMap()
        return StatusOperationState(
            owner,
            root.type,
            root.id,
            protocol,
            rootRevision,
            AdministrativeQueueBoundary.encode(revisions, administrative),
            false,
        )
    }

    /**
     * Only 0.0 and 1.0 map to 0 and 1. Any other value, including null, throws
     * IllegalStateException.
     */
    private fun Any?.protocol() = when (this) {
        0.0 -> 0
        1.0 -> 1
        else -> error("INVALID_OPERATION_PROTOCOL")
    }

    private fun objectOf(body: String): Map<*, *> {
        require(body.toByteArray().size <= 256 * 1024); return StatusV1Json.objectOf(body)
    }
}
