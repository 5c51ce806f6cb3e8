/*
 * Describes one proof image file and checks its role, order, hash, size and MIME type on
 * construction; normalized returns a copy with the hash lowercased.
 */
package com.sylevio.data.status

import java.util.Locale

data class ProofFileV1(
    val role: String,
    val order: Int,
    val sha256: String,
    val sizeBytes: Long,
    val mimeType: String,
) {
    init {
        require(role in setOf("PHOTO", "SIGNATURE"))
        require(order >= 0)
        require(sha256.matches(Regex("[a-fA-F0-9]{64}")))
        require(sizeBytes in 1L..PROOF_UPLOAD_MAX_BYTES)
        require(mimeType in setOf("image/jpeg", "image/png", "image/webp"))
    }

    fun normalized(): ProofFileV1 = copy(sha256 = sha256.lowercase(Locale.ROOT))
}
