/*
 * One entry of the list from observePendingProofPreviews; signatureUri may be null.
 */
package com.sylevio.domain.repository

data class PendingProofPreview(
    val id: Long,
    val folio: String,
    val photoUris: List<String>,
    val signatureUri: String?,
    val sending: Boolean,
    val needsAttention: Boolean,
    val retrying: Boolean,
)
