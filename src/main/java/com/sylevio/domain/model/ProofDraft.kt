/*
 * Immutable value holding what a delivery proof carries: receiver name, photo and signature URIs,
 * notes, optional coordinates and a timestamp string.
 */
package com.sylevio.domain.model

/**
 * Only the delivery ID, operation type, receiver name, photo list and timestamp are required.
 * Confirmation defaults to true, and latitude and longitude are nullable independently of each
 * other.
 */
data class ProofDraft(
    val deliveryId: String,
    val operationType: OperationType,
    val pickupId: String?,
    val purchaseId: String?,
    val orderId: String?,
    val folio: String?,
    val deliveryLabel: String?,
    val driverId: String?,
    val receiverName: String,
    val photoUris: List<String>,
    val signatureUri: String?,
    val notes: String?,
    val latitude: Double?,
    val longitude: Double?,
    val timestampIso: String,
    val confirmation: Boolean = true
)
