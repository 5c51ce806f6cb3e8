/*
 * Immutable record combining an order's identifiers, folio, payment and collection details,
 * commercial document links and weight figures.
 */
package com.sylevio.domain.model

/**
 * No field has a default; operationType, deliveryId, orderId, folio, paymentLabel and
 * shouldCollect cannot be null.
 */
data class LogisticsGroupDocument(
    val operationType: OperationType,
    val deliveryId: String,
    val pickupId: String?,
    val purchaseId: String?,
    val orderId: String,
    val documentType: String?,
    val folio: String,
    val paymentStatus: String?,
    val paymentLabel: String,
    val shouldCollect: Boolean,
    val creditNotice: String?,
    val amountToCollect: Double?,
    val currency: String?,
    val commercialDocumentAction: String?,
    val commercialPdfUrl: String?,
    val loadedWeightKg: Double?,
    val pendingWeightKg: Double?
)
