/*
 * Describes one document within a logistics group, with every field nullable so that any of them
 * may be absent.
 */
package com.sylevio.data.api

/**
 * When a field is omitted in a Kotlin constructor call, shouldCollect defaults to false and every
 * other field defaults to null.
 */
data class LogisticsGroupDocumentDto(
    val operationType: String? = null,
    val documentId: String? = null,
    val deliveryId: String? = null,
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val orderId: String? = null,
    val documentType: String? = null,
    val folio: String? = null,
    val paymentStatus: String? = null,
    val paymentLabel: String? = null,
    val shouldCollect: Boolean? = false,
    val creditNotice: String? = null,
    val amountToCollect: Double? = null,
    val currency: String? = null,
    val commercialDocumentAction: String? = null,
    val commercialPdfUrl: String? = null,
    val loadedWeightKg: Double? = null,
    val pendingWeightKg: Double? = null
)
