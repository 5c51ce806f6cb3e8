/*
 * Epochs live in the same JSON as the affected revisions, under administrativeRevisions. A command
 * counts as superseded when the state holds a newer epoch for one of its operations.
 */
package com.sylevio.data.status

/**
 * Encodes and checks the administrative revision epochs stored alongside the
 * affected revisions of a status operation.
 */
internal object AdministrativeQueueBoundary {
    const val HISTORICAL = "ADMIN_SUPERSEDED"

    /**
     * Only ACKED and ADMIN_SUPERSEDED leave the chain unblocked; any other value, including an
     * unknown one, blocks it.
     */
    fun blocksCurrentChain(state: String): Boolean =
        state !in setOf("ACKED", HISTORICAL)

    /**
     * When administrativeRevisions is absent the result is an empty map, so plain revision JSON
     * has no epochs.
     */
    fun epochs(json: String): Map<StatusOperation, String> =
        StatusV1Json.objectOf(json)["administrativeRevisions"]
            ?.let { StatusV1Json.revisions(it, "expectedRevision") }
            ?: emptyMap()

    fun encode(
        revisions: Map<StatusOperation, String>,
        epochs: Map<StatusOperation, String>
    ): String {
        // Each epoch must name an operation in revisions and must not exceed its revision. For
        // example, epoch 3 against revision 2 fails require.
        require(epochs.keys.all(revisions::containsKey))
        require(epochs.all { (operation, epoch) ->
            StatusV1Json.revision(epoch) <=
                StatusV1Json.revision(revisions.getValue(operation))
        })
        val base = StatusV1Json.objectOf(
            StatusV1Json.encodeRevisions(revisions)
        )
        // Epochs are encoded with encodeRevisions and only its affectedOperations field is kept,
        // so they share the revision layout. With no epochs, the key is left out.
        return if (epochs.isEmpty()) StatusV1Json.encode(base)
        else StatusV1Json.encode(
            base + ("administrativeRevisions" to
                StatusV1Json.objectOf(
                    StatusV1Json.encodeRevisions(epochs)
                )["affectedOperations"])
        )
    }

    fun superseded(
        commandRevisions: String,
        state: StatusOperationState
    ): Boolean {
        val members =
            StatusV1Json.decodeRevisions(commandRevisions)
        val captured = epochs(commandRevisions)
        // A captured epoch that is missing reads as "0", so any stored epoch above 0 for a member
        // operation supersedes the command.
        return epochs(state.affectedRevisionsJson).any { (operation, epoch) ->
            operation in members &&
                StatusV1Json.revision(epoch) >
                StatusV1Json.revision(captured[operation] ?: "0")
        }
    }
}
