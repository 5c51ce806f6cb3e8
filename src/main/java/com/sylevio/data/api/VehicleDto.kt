/*
 * Vehicle record from the API, with every field nullable.
 */
package com.sylevio.data.api

data class VehicleDto(
    val id: String?,
    val numeroUnidad: String?,
    val tipoUnidad: String?,
    val placas: String?
)
