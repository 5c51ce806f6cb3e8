/*
 * Immutable record describing one logistics group, its members, payments and documents.
 */
package com.sylevio.domain.model

/**
 * Nullable weights and shipping action keep absent data distinct from zero.
 */
data class LogisticsGroupInfo(
    val id: String,
    val label: String,
    val operationSequenceLabel: String,
    val membersCount: Int,
    val memberFolios: List<String>,
    val paymentLabels: List<String>,
    val totalLoadedWeightKg: Double?,
    val totalPendingWeightKg: Double?,
    val shippingDocumentAction: String?,
    val documents: List<LogisticsGroupDocument>
)
