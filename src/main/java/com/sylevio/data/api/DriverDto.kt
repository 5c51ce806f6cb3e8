/*
 * Driver id, name and phone as received; every field is nullable.
 */
package com.sylevio.data.api

data class DriverDto(
    val id: String?,
    val nombre: String?,
    val telefono: String?,
)
