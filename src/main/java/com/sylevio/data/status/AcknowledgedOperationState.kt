/*
 * Moves a status operation's stored state forward when a newer aggregate revision arrives, either
 * confirming that revision or flagging the state for refresh.
 */
package com.sylevio.data.status

internal object AcknowledgedOperationState {
    fun advance(
        state: StatusOperationState,
        before: Map<StatusOperation, String>,
        after: Map<StatusOperation, String>
    ): StatusOperationState {
        val operation = StatusOperation(
            state.operationType,
            state.operationId
        )
        // If the operation is missing from after, or its revision is not newer than the confirmed
        // one, the state is returned unchanged.
        val aggregate = after[operation] ?: return state
        if (StatusV1Json.revision(aggregate) <=
            StatusV1Json.revision(state.confirmedRevision)
        ) return state

        val capturedBefore = StatusV1Json.decodeRevisions(
            state.affectedRevisionsJson
        )
        // Confirmation needs the captured revisions to equal before and the operation set to stay
        // the same; otherwise refreshRequired is set.
        val capturedChainMatches =
            capturedBefore == before && before.keys == after.keys
        return if (!state.refreshRequired && capturedChainMatches) {
            // Stores after as the affected revisions and keeps the existing epochs. encode throws
            // if a kept epoch's operation is absent from after or is above its new revision.
            state.copy(
                confirmedRevision = aggregate,
                affectedRevisionsJson = AdministrativeQueueBoundary.encode(
                    after,
                    AdministrativeQueueBoundary.epochs(
                        state.affectedRevisionsJson
                    )
                ),
                refreshRequired = false
            )
        } else state.copy(
            refreshRequired = true
        )
    }
}
