/*
 * Holds the login result: token, role and username are required, while branchId, the name
 * variants, loginKey and canViewWarehouse may be null.
 */
package com.sylevio.data.api

data class LoginResponseDto(
    val token: String,
    val role: String,
    val branchId: String?,
    val username: String,
    val displayName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val name: String? = null,
    val loginKey: String? = null,
    val canViewWarehouse: Boolean? = false
)
