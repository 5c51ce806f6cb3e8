/*
 * Holds a disposition and a code as strings, plus an optional receipt id.
 */
package com.sylevio.data.status

public data class ProofAckDecision(
    val disposition: String,
    val code: String,
    val receiptId: String? = null,
)
