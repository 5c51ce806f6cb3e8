/*
 * Delivery address text with optional coordinates and receiver contact details.
 */
package com.sylevio.data.api

data class AddressDto(
    val direccion: String?,
    val lat: Double? = null,
    val lng: Double? = null,
    val receiverName: String? = null,
    val receiverPhone: String? = null,
)
