/*
 * Holds a session token with role, branch and warehouse access; localSessionId defaults to a fresh
 * random UUID per instance.
 */
package com.sylevio.domain.model

import java.util.UUID

data class AuthSession(
    val token: String,
    val role: UserRole,
    val branchId: String?,
    val username: String,
    val displayName: String? = null,
    val canViewWarehouse: Boolean,
    val expiresAtEpochSeconds: Long?,
    val localSessionId: String = UUID.randomUUID().toString()
)
