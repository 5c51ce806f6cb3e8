/*
 * Holds one queued status change as an immutable record, which carries the target delivery, pickup
 * or purchase IDs, the new status and reason, payment acknowledgement details, retry bookkeeping,
 * and command, payload, receipt and lease fields.
 */
package com.sylevio.data.datasource.local.entity

/**
 * Only deliveryId, status and reason lack defaults, so every caller must pass them. A new record
 * starts with syncStatus PENDING, zero attempts, reconciliationState NONE and both millisecond
 * timestamps at 0. Because this is a data class, its values change only through copy, and equality
 * compares every property.
 */
data class PendingStatusUpdateEntity(
    val localId: Long = 0L,
    val deliveryId: String,
    val operationType: String = "DELIVERY",
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val status: String,
    val reason: String?,
    val actualCollectedItemsJson: String? = null,
    val paymentCollectionAcknowledged: Boolean = false,
    val collectedAmountExpected: Double? = null,
    val collectedPaymentCurrency: String? = null,
    val paymentAcknowledgedAtIso: String? = null,
    val syncStatus: String = "PENDING",
    val attempts: Int = 0,
    val lastError: String? = null,
    val lastErrorCode: String? = null,
    val lastHttpStatus: Int? = null,
    val createdAtIso: String? = null,
    val updatedAtIso: String? = null,
    val clientCommandId: String? = null,
    val protocolVersion: Int = 0,
    val ownerUserId: String? = null,
    val operationId: String? = null,
    val expectedRevision: String? = null,
    val predecessorCommandId: String? = null,
    val canonicalVersion: Int? = null,
    val frozenPayload: String? = null,
    val canonicalPayload: String? = null,
    val payloadHash: String? = null,
    val expectedRevisionsJson: String? = null,
    val proofReceiptId: String? = null,
    val receiptId: String? = null,
    val ackJson: String? = null,
    val reconciliationState: String = "NONE",
    val leaseToken: String? = null,
    val leaseUntilMs: Long = 0L,
    val nextAttemptAtMs: Long = 0L
)
