/*
 * Reply to a status update, where every field is nullable and defaults to null.
 */
package com.sylevio.data.api

data class StatusUpdateResponseDto(
    val id: String? = null,
    val estatus: String? = null,
    val operationType: String? = null,
    val type: String? = null,
    val pickupId: String? = null,
    val purchaseId: String? = null,
    val purchaseOrderId: String? = null
)
