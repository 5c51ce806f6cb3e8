/*
 * Closed set of five payment states; ordinals follow declaration order.
 */
package com.sylevio.domain.model

enum class PaymentStatus {
    PAID,
    COD,
    CREDIT,
    PAY_ON_PICKUP,
    UNKNOWN
}
