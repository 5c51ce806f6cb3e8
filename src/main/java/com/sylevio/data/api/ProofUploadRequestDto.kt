/*
 * Holds the fields of a proof upload request as one immutable Kotlin data class value.
 */
package com.sylevio.data.api

/**
 * Only receiverName and confirmation are non-null; photoUrl, signatureUrl, gpsLat and gpsLng have
 * no defaults, so every caller must pass them, even as null.
 */
data class ProofUploadRequestDto(
    val receiverName: String,
    val photoUrl: String?,
    val photoUrls: List<String>? = null,
    val signatureUrl: String?,
    val gpsLat: Double?,
    val gpsLng: Double?,
    val notes: String? = null,
    val timestamp: String? = null,
    val driverId: String? = null,
    val deliveryId: String? = null,
    val referenceId: String? = null,
    val clientProofId: String? = null,
    val confirmation: Boolean
)
