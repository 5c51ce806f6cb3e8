package com.sylevio.domain.model

/** Prueba de entrega. */
data class DeliveryProof(
    val receiverName: String?,
    val photoUrl: String?,
    val signatureUrl: String?,
    val notes: String?,
    val timestampIso: String?,
    val lat: Double?,
    val lng: Double?
)
