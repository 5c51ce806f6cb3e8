/*
 * Turns any failure from the login flow into a UserFacingException whose userMessage is one of the
 * fixed Spanish texts below and whose technicalReason carries a redacted summary.
 * toUserFacingException picks a branch by exception type, and HTTP failures go to
 * mapHttpException, which checks the error body for keyword markers before falling back on the
 * status code. Every result passes through logDebug, which writes only in debug builds.
 */
package com.sylevio.data.network

import android.util.Log
import com.sylevio.data.BuildConfig
import com.sylevio.domain.model.UserFacingException
import com.squareup.moshi.JsonDataException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale
import retrofit2.HttpException

object LoginErrorMapper {
    private const val LOG_TAG = "SSIL_LOGIN"

    const val INVALID_CREDENTIALS =
        "Usuario o contraseña incorrectos. Revisa tus datos e intenta de nuevo."
    const val USER_INACTIVE =
        "Tu usuario está inactivo o no tiene permiso para usar la app. Contacta a administración."
    const val PERMISSION_DENIED =
        "No tienes permiso para usar la app de chofer. Contacta a administración."
    const val CONNECTION_FAILED =
        "No se pudo conectar con SSIL. Revisa tu internet e intenta de nuevo."
    const val SESSION_EXPIRED =
        "Tu sesión expiró. Vuelve a iniciar sesión."
    const val DRIVER_NOT_CONFIGURED =
        "Este usuario no está configurado como chofer. Contacta a administración."
    const val PROFILE_SYNC_FAILED =
        "No pudimos sincronizar tu perfil de chofer. Contacta a administración."
    const val UNEXPECTED =
        "Ocurrió un error inesperado. Intenta nuevamente."

    fun toUserFacingException(throwable: Throwable): UserFacingException {
        // SocketTimeoutException is an IOException, so its branch must come before the IOException
        // one; an existing UserFacingException is passed through unchanged.
        val mapped = when (throwable) {
            is UserFacingException -> throwable
            is HttpException -> mapHttpException(throwable)
            is SocketTimeoutException -> {
                UserFacingException(
                    userMessage = CONNECTION_FAILED,
                    technicalReason = safeReason(throwable),
                    cause = throwable
                )
            }
            is IOException -> {
                UserFacingException(
                    userMessage = CONNECTION_FAILED,
                    technicalReason = safeReason(throwable),
                    cause = throwable
                )
            }
            is JsonDataException -> {
                UserFacingException(
                    userMessage = PROFILE_SYNC_FAILED,
                    technicalReason = safeReason(throwable),
                    cause = throwable
                )
            }
            else -> {
                UserFacingException(
                    userMessage = UNEXPECTED,
                    technicalReason = safeReason(throwable),
                    cause = throwable
                )
            }
        }

        logDebug(throwable, mapped)
        return mapped
    }

    private fun mapHttpException(throwable: HttpException): UserFacingException {
        val status = throwable.code()
        // A missing response or error body becomes an empty string, which matches no keyword and
        // leaves the status code to decide.
        val rawBody = throwable.response()?.errorBody()?.string().orEmpty()
        val normalizedBody = rawBody.uppercase(Locale.ROOT)
        // The reason text is redacted and capped at 500 characters, while keyword matching below
        // uses the whole unredacted body.
        val technicalReason = "HTTP $status ${sanitizeForLog(rawBody)}"

        // Body markers win over status, so a 401 whose body says USER_INACTIVE yields
        // USER_INACTIVE, not INVALID_CREDENTIALS. A 404 mentioning DRIVER maps to
        // DRIVER_NOT_CONFIGURED, while a 409 or 422, or any later status whose body holds PROFILE,
        // CONFIG, SYNC or DRIVER, maps to PROFILE_SYNC_FAILED.
        return when {
            isUserInactiveBody(normalizedBody) -> {
                UserFacingException(USER_INACTIVE, technicalReason = technicalReason, cause = throwable)
            }
            isDriverNotConfiguredBody(normalizedBody) -> {
                UserFacingException(DRIVER_NOT_CONFIGURED, technicalReason = technicalReason, cause = throwable)
            }
            status == 401 -> {
                UserFacingException(INVALID_CREDENTIALS, technicalReason = technicalReason, cause = throwable)
            }
            status == 403 -> {
                UserFacingException(PERMISSION_DENIED, technicalReason = technicalReason, cause = throwable)
            }
            status == 404 && normalizedBody.contains("DRIVER") -> {
                UserFacingException(DRIVER_NOT_CONFIGURED, technicalReason = technicalReason, cause = throwable)
            }
            status in setOf(409, 422) ||
                containsAny(normalizedBody, "PROFILE", "CONFIG", "SYNC", "DRIVER") -> {
                UserFacingException(PROFILE_SYNC_FAILED, technicalReason = technicalReason, cause = throwable)
            }
            // Reached only when no earlier case matched, so a 503 whose body mentions SYNC is
            // reported as PROFILE_SYNC_FAILED rather than as a connection problem.
            status >= 500 -> {
                UserFacingException(CONNECTION_FAILED, technicalReason = technicalReason, cause = throwable)
            }
            else -> {
                UserFacingException(UNEXPECTED, technicalReason = technicalReason, cause = throwable)
            }
        }
    }

    private fun safeReason(throwable: Throwable): String {
        return "${throwable::class.simpleName}: ${sanitizeForLog(throwable.message.orEmpty())}"
    }

    /**
     * Uppercases its own input, so it accepts raw bodies as well as the already-normalised one
     * passed by mapHttpException; a marker anywhere in the text counts.
     */
    fun isUserInactiveBody(body: String): Boolean {
        val normalized = body.uppercase(Locale.ROOT)
        return containsAny(
            normalized,
            "USER_INACTIVE",
            "ACCOUNT_DISABLED",
            "USER_DISABLED",
            "USUARIO_INACTIVO",
            "USUARIO DESACTIVADO",
            "CUENTA DESACTIVADA"
        )
    }

    fun isDriverNotConfiguredBody(body: String): Boolean {
        val normalized = body.uppercase(Locale.ROOT)
        return containsAny(
            normalized,
            "DRIVER_NOT_FOUND",
            "NOT_DRIVER",
            "USER_NOT_DRIVER",
            "NO_DRIVER",
            "NO_DRIVER_PROFILE"
        )
    }

    private fun containsAny(value: String, vararg values: String): Boolean {
        return values.any { value.contains(it, ignoreCase = true) }
    }

    /**
     * Masks bearer tokens and JSON password values before text reaches technicalReason or the log,
     * then keeps at most the first 500 characters; for example {"password": "x"} becomes
     * {"password":"***"}.
     */
    private fun sanitizeForLog(value: String): String {
        return value
            .replace(Regex("Bearer\\s+[A-Za-z0-9._~+/=-]+"), "Bearer ***")
            .replace(Regex("\"password\"\\s*:\\s*\"[^\"]*\"", RegexOption.IGNORE_CASE), "\"password\":\"***\"")
            .take(500)
    }

    /**
     * Logs the original throwable with its stack trace at warning level; in release builds
     * BuildConfig.DEBUG is false and nothing is written.
     */
    private fun logDebug(original: Throwable, mapped: UserFacingException) {
        if (!BuildConfig.DEBUG) return
        Log.w(
            LOG_TAG,
            "Login error mapped to userMessage='${mapped.userMessage}', technical='${mapped.technicalReason}'",
            original
        )
    }
}
