/*
 * Feature flags reported by the server's operations capability endpoint.
 */
package com.sylevio.data.status

data class OperationCapabilities(
    val statusEnabled: Boolean,
    val proofEnabled: Boolean,
    val receiptLookupSupported: Boolean = false,
)
