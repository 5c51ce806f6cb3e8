/*
 * Projects the revision each affected operation should hold before a status command is sent, from
 * confirmed state plus the root's queued rows, and checks whether any queued row still expects an
 * older revision.
 */
package com.sylevio.data.status

import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity

internal object ProofStatusDependency {
  fun revisions(
    state: StatusOperationState,
    root: StatusOperation,
    history: List<PendingStatusUpdateEntity>,
  ): Map<StatusOperation, String> {
    var authoritative: Map<StatusOperation, String> =
      StatusV1Json.decodeRevisions(state.affectedRevisionsJson)
    // Fails with IllegalStateException when the stored map disagrees with the confirmed revision
    // for the root.
    check(authoritative[root] == state.confirmedRevision)
    val active = history.filter { AdministrativeQueueBoundary.blocksCurrentChain(it.reconciliationState) }
    val chain = active.filter {
      it.operationType == root.type && it.operationId == root.id
    }
    check(chain.none { it.reconciliationState != "NONE" }) {
      "CHAIN_REQUIRES_RECONCILIATION"
    }
    // With queued rows, the newest row's expected revisions are each advanced one step by next,
    // giving the state after that row applies; with none, a pending refresh makes the call fail.
    chain.lastOrNull()?.let { latest ->
      authoritative = StatusV1Json.decodeRevisions(
        requireNotNull(latest.expectedRevisionsJson),
      ).mapValues { (_, revision) -> StatusV1Json.next(revision) }
    } ?: check(!state.refreshRequired) { "AUTHORITATIVE_STATE_REQUIRED" }
    val projected = authoritative
    // Any other blocking row that names an operation in the projection makes the call fail.
    check(
      active.filterNot(chain::contains).none { row ->
        StatusV1Json.decodeRevisions(
          requireNotNull(row.expectedRevisionsJson),
        ).keys.any(projected::containsKey)
      },
    ) { "OVERLAPPING_OPERATION_CHAIN" }
    return projected
  }

  /**
   * False once any blocking row expected, for some operation, a revision lower than the one given.
   */
  fun priorStatusesAcknowledged(
    revisions: Map<StatusOperation, String>,
    history: List<PendingStatusUpdateEntity>,
  ): Boolean = history.none { row ->
    AdministrativeQueueBoundary.blocksCurrentChain(row.reconciliationState) &&
      StatusV1Json.decodeRevisions(requireNotNull(row.expectedRevisionsJson)).any { (operation, expected) ->
        revisions[operation]?.let { current ->
          StatusV1Json.revision(expected) < StatusV1Json.revision(current)
        } == true
      }
  }
}
