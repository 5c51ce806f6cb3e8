/*
 * Turns the server's reply to a status command into a disposition for the caller. Most non-200,
 * non-409 codes map directly to auth, attention or retry. For 200 and 409, the body is checked
 * against the command context instead. Any failed check there yields RETRY with INVALID_ACK.
 */
package com.sylevio.data.status

import java.time.Instant

internal object StatusAckValidator {
  fun validate(
    http: Int,
    body: String?,
    context: StatusCommandContext,
  ): StatusAckDecision {
    if (http == 401) return StatusAckDecision("AUTH_REQUIRED", "SAME_OWNER_SESSION_REQUIRED")
    if (http in setOf(400, 403, 404, 428)) return StatusAckDecision("NEEDS_ATTENTION", "HTTP_$http")
    if (http in setOf(425, 503)) return StatusAckDecision("RETRY", "HTTP_$http")
    // Any status not handled above, other than 200 and 409, is retried.
    if (http != 200 && http != 409) return StatusAckDecision("RETRY", "HTTP_$http")
    // require failures, casts and parse errors inside this block are all caught by runCatching and
    // become INVALID_ACK.
    return runCatching {
      val bytes = requireNotNull(body).toByteArray()
      require(bytes.size <= PROOF_COMMAND_MAX_BYTES)
      val ack = StatusV1Json.objectOf(body)
      require(ack["protocolVersion"] == 1.0)
      require(ack["clientCommandId"] == context.clientCommandId)
      require(
        ack["operationType"] == context.root.type &&
          ack["operationId"] == context.root.id,
      )
      val receipt = OperationReceiptIdentity.expected(
        context.owner,
        "STATUS",
        context.root.type,
        context.root.id,
        context.clientCommandId,
      )
      require(ack["receiptId"] == receipt)
      if (http == 409) {
        require(ack["result"] in setOf("STALE", "CONFLICT", "REJECTED"))
        return StatusAckDecision("NEEDS_ATTENTION", ack["result"] as String)
      }
      require(ack["result"] in setOf("APPLIED", "REPLAYED"))
      val applied = ack["applied"] as Map<*, *>
      require(applied["requestedStatus"] == context.requestedStatus)
      // For root revision r, the ack must report previousRevision r and revision next(r).
      require(applied["previousRevision"] == context.revisions.getValue(context.root))
      require(applied["revision"] == StatusV1Json.next(context.revisions.getValue(context.root)))
      require(applied["changed"] is Boolean)
      require((applied["status"] as String).isNotBlank())
      Instant.parse(applied["appliedAt"] as String)
      val actual = StatusV1Json.revisions(applied["affectedOperations"], "revision")
      // Every operation the context expected must appear advanced by exactly one step; extra
      // operations in the ack are not checked.
      context.revisions.forEach { (operation, revision) ->
        require(actual[operation] == StatusV1Json.next(revision))
      }
      StatusAckDecision("ACKED", ack["result"] as String, receipt)
    }.getOrElse { StatusAckDecision("RETRY", "INVALID_ACK") }
  }
}
