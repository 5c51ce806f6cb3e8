/*
 * Three optional strings, each null by default, describe a group's shipping document.
 */
package com.sylevio.data.api

data class LogisticsGroupShippingDocumentDto(
    val action: String? = null,
    val deliveryId: String? = null,
    val url: String? = null
)
