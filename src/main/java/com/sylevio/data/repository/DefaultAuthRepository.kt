/*
 * Implements the auth repository on top of an API client and a session store. Login calls the
 * remote API and accepts only the CHOFER role. On success it builds a session whose expiry comes
 * from the JWT and saves it; the session and notice flows are read straight from storage. On
 * restore, a stored session is cleared only when it is unusable and no device binding exists.
 * Login failures are logged in debug builds and mapped to user-facing exceptions.
 */
package com.sylevio.data.repository

import android.util.Log
import com.sylevio.data.BuildConfig
import com.sylevio.data.api.AuthApi
import com.sylevio.data.api.LoginRequestDto
import com.sylevio.data.datasource.session.SessionStorage
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.data.util.decodeJwtExpiration
import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.model.UserFacingException
import com.sylevio.domain.model.UserRole
import com.sylevio.domain.repository.AuthRepository
import kotlinx.coroutines.flow.StateFlow

class DefaultAuthRepository(
    private val authApi: AuthApi,
    private val sessionStorage: SessionStorage
) : AuthRepository {
    /**
     * Observers see storage's flow directly, so saves and clears reach them without state held
     * here.
     */
    override val session: StateFlow<AuthSession?> = sessionStorage.sessionFlow
    override val sessionNotice: StateFlow<String?> = sessionStorage.sessionNoticeFlow

    override suspend fun restoreSession() {
        val current = sessionStorage.sessionFlow.value ?: return
        if (sessionStorage.isUsableSession(current)) return
        // A device binding keeps even an unusable session; only without one is it cleared.
        if (sessionStorage.hasDeviceBinding()) return
        sessionStorage.clearSessionIfCurrent(current, "Tu sesión no es válida. Vuelve a iniciar sesión.")
    }

    // Login online y persistencia local de la sesión.
    // Convierte errores HTTP/red/sesión a UserFacingException para UI.
    override suspend fun login(username: String, password: String): Result<AuthSession> =
        runCatching {
            // Only the first three characters of the trimmed username reach the log.
            logAuthDebug("Login started user=${username.trim().take(3)}***")
            val response = authApi.login(
                LoginRequestDto(
                    username = username.trim(),
                    password = password
                )
            )

            // A role string outside UserRole falls back to UNKNOWN instead of throwing, so the
            // check below rejects it.
            val parsedRole = runCatching { UserRole.valueOf(response.role) }
                .getOrElse { UserRole.UNKNOWN }

            if (parsedRole != UserRole.CHOFER) {
                // Clears storage before rejecting, so a non-driver login leaves no session behind.
                sessionStorage.clearSession()
                logAuthDebug("Login rejected: role=$parsedRole")
                // Thrown inside runCatching, so it is mapped by LoginErrorMapper in onFailure like
                // any other error.
                throw UserFacingException(
                    "Este usuario no está configurado como chofer. Contacta a administración."
                )
            }

            val session = AuthSession(
                token = response.token,
                role = parsedRole,
                branchId = response.branchId,
                username = response.username,
                displayName = response.resolvePreferredDisplayName(),
                canViewWarehouse = response.canViewWarehouse ?: false,
                expiresAtEpochSeconds = decodeJwtExpiration(response.token)
            )
            sessionStorage.saveSession(session)
            logAuthDebug("Login success; session saved role=${session.role} user=${session.username}")
            session
        }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { error ->
                logAuthDebug("Login failed mapped=${error::class.simpleName}: ${error.message.orEmpty().sanitizeForLog()}")
                Result.failure(LoginErrorMapper.toUserFacingException(error))
            }
        )

    override suspend fun logout() {
        sessionStorage.clearSession()
    }

    override fun clearSessionNotice() {
        sessionStorage.clearSessionNotice()
    }

    private fun logAuthDebug(message: String) {
        if (BuildConfig.DEBUG) {
            Log.d("SSIL_LOGIN", message.sanitizeForLog())
        }
    }
}
