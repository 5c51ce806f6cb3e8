package com.sylevio.data.api

// ===== Proof =====
data class ProofDto(
    val receiverName: String?,
    val photoUrl: String?,
    val signatureUrl: String?,
    val notes: String? = null,
    val timestamp: String? = null,
    val lat: Double?,
    val lng: Double?
)
