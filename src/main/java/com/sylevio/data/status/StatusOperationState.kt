/*
 * Holds one owner's stored protocol version, confirmed revision and affected revisions JSON for
 * one operation.
 */
package com.sylevio.data.status

data class StatusOperationState(
    val ownerUserId: String,
    val operationType: String,
    val operationId: String,
    val protocolVersion: Int,
    val confirmedRevision: String,
    val affectedRevisionsJson: String,
    val refreshRequired: Boolean = false,
)
