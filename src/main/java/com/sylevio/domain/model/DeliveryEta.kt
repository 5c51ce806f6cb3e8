/*
 * Delivery ETA values plus a visibility flag; other fields are nullable.
 */
package com.sylevio.domain.model

data class DeliveryEta(
    val visible: Boolean,
    val etaMinutes: Int?,
    val etaAt: String?,
    val totalRouteMinutes: Int?
)
