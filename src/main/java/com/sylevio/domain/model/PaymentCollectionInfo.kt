/*
 * Immutable record of an optional amount to collect, its currency and comments.
 */
package com.sylevio.domain.model

data class PaymentCollectionInfo(
    val amountToCollect: Double?,
    val currency: String,
    val comments: String?,
    val salesComments: String?
)
