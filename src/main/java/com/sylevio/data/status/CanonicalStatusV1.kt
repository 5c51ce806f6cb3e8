/*
 * Turns a StatusCommandContext into the two JSON bodies of a v1 status command. The canonical body
 * also names the version, the command kind and the root operation; the wire body starts with the
 * client command id instead. Both are built from the same ordered block of fields, so the same
 * values appear in the same order in each.
 */
package com.sylevio.data.status

object CanonicalStatusV1 {
    /** Freezes status commands whose payload carries [semantic] after the fixed keys. */
    fun freezer(semantic: Map<String, Any>): StatusPayloadFreezer = object : StatusPayloadFreezer {
        override fun freeze(context: StatusCommandContext): FrozenStatusPayload {
            // Sorted by type, then id, so the list does not depend on the map's order:
            // ("DELIVERY", "d2") comes before ("PICKUP", "p1").
            val affected = context.revisions.entries
                .sortedWith(compareBy<Map.Entry<StatusOperation, String>> { it.key.type }.thenBy { it.key.id })
                .map { linkedMapOf("operationType" to it.key.type, "operationId" to it.key.id, "expectedRevision" to it.value) }
            // getValue throws when the root has no revision in the map.
            val common = linkedMapOf<String, Any?>(
                "expectedRevision" to context.revisions.getValue(context.root),
                "affectedOperations" to affected,
                "predecessorCommandId" to context.predecessorCommandId,
                "proofReceiptId" to context.proofReceiptId,
                "estatus" to context.requestedStatus,
            )
            // Semantic keys go after the fixed ones. A key that matches a fixed name replaces its
            // value but keeps the fixed key's position.
            common.putAll(semantic)
            val canonical = linkedMapOf<String, Any?>(
                "version" to 1, "commandKind" to "STATUS",
                "operationType" to context.root.type, "operationId" to context.root.id,
            )
            canonical.putAll(common)
            // The wire body carries clientCommandId in place of version, commandKind and root identity.
            val wire = linkedMapOf<String, Any?>("clientCommandId" to context.clientCommandId)
            wire.putAll(common)
            return FrozenStatusPayload(StatusV1Json.encode(canonical), StatusV1Json.encode(wire))
        }
    }
}
