/*
 * Holds one queued proof upload as plain values: the delivery, pickup or purchase it belongs to,
 * the captured receiver, photo, signature, note and location data, and bookkeeping for sync
 * status, attempts, errors, payloads, receipts, leases and retry timing.
 */
package com.sylevio.data.datasource.local.entity

/**
 * A new record starts with localId 0, operationType DELIVERY, syncStatus PENDING,
 * reconciliationState NONE, zero attempts and zero lease and next-attempt times. orderId, folio,
 * deliveryLabel, driverId, signatureUri, notes and the coordinates are nullable but have no
 * default, so every caller must pass them, even as null.
 */
data class PendingProofUploadEntity(
    val localId: Long = 0,
    val deliveryId: String,
    val operationType: String = "DELIVERY",
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val orderId: String?,
    val folio: String?,
    val deliveryLabel: String?,
    val driverId: String?,
    val receiverName: String,
    val photoUris: String,
    val signatureUri: String?,
    val notes: String?,
    val latitude: Double?,
    val longitude: Double?,
    val timestampIso: String,
    val syncStatus: String = "PENDING",
    val attempts: Int = 0,
    val lastError: String? = null,
    val lastErrorCode: String? = null,
    val lastHttpStatus: Int? = null,
    val createdAtIso: String? = null,
    val updatedAtIso: String? = null,
    val clientProofId: String? = null,
    val protocolVersion: Int = 0,
    val ownerUserId: String? = null,
    val operationId: String? = null,
    val expectedRevision: String? = null,
    val canonicalVersion: Int? = null,
    val frozenPayload: String? = null,
    val canonicalPayload: String? = null,
    val payloadHash: String? = null,
    val expectedRevisionsJson: String? = null,
    val receiptId: String? = null,
    val ackJson: String? = null,
    val reconciliationState: String = "NONE",
    val leaseToken: String? = null,
    val leaseUntilMs: Long = 0L,
    val nextAttemptAtMs: Long = 0L
)
