/*
 * Carries one logistics group's data as nullable, defaulted properties, with nested document lists
 * and one shipping document in their own types.
 */
package com.sylevio.data.api

/**
 * Flags, counts and lists default to false, 0 or empty, and the rest to null, but any of them can
 * still be passed null explicitly.
 */
data class LogisticsGroupDto(
    val id: String? = null,
    val label: String? = null,
    val isGrouped: Boolean? = false,
    val operationalDeliveryId: String? = null,
    val operationSequence: Int? = null,
    val operationSequenceLabel: String? = null,
    val membersCount: Int? = 0,
    val memberFolios: List<String>? = emptyList(),
    val groupedFolios: List<String>? = emptyList(),
    val groupedPaymentLabels: List<String>? = emptyList(),
    val totalLoadedWeightKg: Double? = null,
    val totalPendingWeightKg: Double? = null,
    val documents: List<LogisticsGroupDocumentDto>? = emptyList(),
    val shippingDocument: LogisticsGroupShippingDocumentDto? = null
)
