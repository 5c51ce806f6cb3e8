/*
 * Outcome of checking a status acknowledgement: the disposition, a reason code, and the receipt
 * when acked.
 */
package com.sylevio.data.status

internal data class StatusAckDecision(
  val disposition: String,
  val code: String,
  val receiptId: String? = null,
)
