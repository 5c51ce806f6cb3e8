/*
 * Immutable record of whether payment collection was acknowledged, its amount, currency and time.
 */
package com.sylevio.domain.model

data class PaymentCollectionAcknowledgement(
    val acknowledged: Boolean,
    val expectedAmount: Double?,
    val currency: String,
    val acknowledgedAtIso: String
)
