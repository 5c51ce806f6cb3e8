/*
 * Customer name and phone as received; either value may be null.
 */
package com.sylevio.data.api

data class CustomerDto(
    val nombre: String?,
    val telefono: String?,
)
