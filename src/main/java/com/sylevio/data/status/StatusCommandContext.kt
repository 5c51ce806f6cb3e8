/*
 * Validates a status command at construction, so an instance only exists if its owner and command
 * ids are in canonical form, its revisions are valid, and it has proof when the status needs it.
 */
package com.sylevio.data.status

data class StatusCommandContext(
    val owner: String,
    val clientCommandId: String,
    val root: StatusOperation,
    val requestedStatus: String,
    val revisions: Map<StatusOperation, String>,
    val predecessorCommandId: String?,
    val proofReceiptId: String?,
) {
    init {
        require(owner == OperationReceiptIdentity.uuid(owner) && clientCommandId == OperationReceiptIdentity.commandUuid(clientCommandId))
        require(root in revisions && revisions.size in 1..100)
        // Each revision must pass StatusV1Json.revision, which throws on anything but a
        // non-negative canonical decimal.
        revisions.values.forEach(StatusV1Json::revision)
        predecessorCommandId?.let { require(it == OperationReceiptIdentity.commandUuid(it)) }
        proofReceiptId?.let { require(it == OperationReceiptIdentity.uuid(it)) }
        require(requestedStatus.isNotBlank())
        // ENTREGADO and PARCIAL are refused without a proofReceiptId.
        require(requestedStatus !in setOf("ENTREGADO", "PARCIAL") || proofReceiptId != null)
    }
}
