/*
 * Holds the inputs of a proof command, and construction fails with IllegalArgumentException when
 * any check in init is not met.
 */
package com.sylevio.data.status

data class ProofCommandContext(
    val owner: String,
    val clientProofId: String,
    val root: StatusOperation,
    val revisions: Map<StatusOperation, String>,
    val receiverName: String,
    val gpsLat: String?,
    val gpsLng: String?,
    val notes: String?,
    val timestamp: String?,
    val files: List<ProofFileV1>,
) {
    init {
        // Owner must already equal the form that OperationReceiptIdentity returns for it, not just
        // be accepted by it.
        require(owner == OperationReceiptIdentity.uuid(owner))
        require(clientProofId == OperationReceiptIdentity.commandUuid(clientProofId))
        require(root in revisions && revisions.size in 1..100)
        // The return values are thrown away, so only the checks inside revision matter here.
        revisions.values.forEach(StatusV1Json::revision)
        require(files.size <= 6)
    }
}
