/*
 * Authentication contract: login returns a Result, and the current session plus a notice are
 * published as StateFlows.
 */
package com.sylevio.domain.repository

import com.sylevio.domain.model.AuthSession
import kotlinx.coroutines.flow.StateFlow

interface AuthRepository {
    val session: StateFlow<AuthSession?>
    val sessionNotice: StateFlow<String?>
    suspend fun login(username: String, password: String): Result<AuthSession>
    suspend fun restoreSession()
    suspend fun logout()
    fun clearSessionNotice()
}
