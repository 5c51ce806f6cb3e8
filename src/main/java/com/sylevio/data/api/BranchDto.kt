/*
 * Branch id, code and name, with optional map coordinates; every field is nullable.
 */
package com.sylevio.data.api

data class BranchDto(
    val id: String?,
    val code: String?,
    val name: String?,
    val lat: Double? = null,
    val lng: Double? = null,
)
