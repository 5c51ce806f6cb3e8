package com.sylevio.data.api

// ===== Payment =====
data class PaymentDto(
    val status: String?,
    val requiresCollectionBeforeSignature: Boolean? = false,
    val alert: String? = null,
    val amountToCollect: Double? = null,
    val currency: String? = null,
    val comments: String? = null,
    val salesComments: String? = null
)
