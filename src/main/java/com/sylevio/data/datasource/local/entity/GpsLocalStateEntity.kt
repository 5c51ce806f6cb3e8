package com.sylevio.data.datasource.local.entity

/**
 * Estado GPS local — una sola fila (id=1).
 *
 * @param highWaterJson    Cursor serializado como JSON.
 */
data class GpsLocalStateEntity(
    val id: Int = 1,
    val dbLineageId: String,
    val installationId: String? = null,
    val highWaterJson: String? = null,
    val sourceBindingJson: String? = null,
)
