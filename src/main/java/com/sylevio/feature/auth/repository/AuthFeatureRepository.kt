/*
 * Feature-level wrapper that passes login credentials straight to the shared AuthRepository and
 * returns its Result unchanged.
 */
package com.sylevio.feature.auth.repository

import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.repository.AuthRepository

class AuthFeatureRepository(
    private val authRepository: AuthRepository,
) {
    suspend fun login(username: String, password: String): Result<AuthSession> {
        return authRepository.login(username, password)
    }
}
