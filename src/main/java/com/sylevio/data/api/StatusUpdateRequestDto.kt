/*
 * Request body for a status change; only estatus is required, and the payment and collection
 * fields default to null.
 */
package com.sylevio.data.api

data class StatusUpdateRequestDto(
    val estatus: String,
    val reason: String? = null,
    val collectPaymentAcknowledged: Boolean? = null,
    val collectedAmountExpected: Double? = null,
    val collectedPaymentCurrency: String? = null,
    val paymentAcknowledgedAt: String? = null,
    val actualCollectedItems: List<ActualCollectedItemDto>? = null
)
