package com.sylevio.feature.auth.viewmodel

import com.sylevio.domain.model.UserFacingException

/**
 * A UserFacingException's text wins; otherwise the raw message unless null or technical, then the
 * generic fallback.
 */
private fun Throwable.toFriendlyLoginMessage(): String {
    val userMessage = (this as? UserFacingException)?.userMessage
    if (userMessage != null) {
        return userMessage
    }

    val rawMessage = message
        ?.takeIf { !it.isTechnicalErrorMessage() }

    return rawMessage ?: "Ocurrió un error inesperado. Intenta nuevamente."
}

/**
 * Trimmed and lowercased first, so " NULL " or "Retrofit..." still count as technical.
 */
private fun String.isTechnicalErrorMessage(): Boolean {
    val normalized = trim().lowercase()
    return normalized.isBlank() ||
        normalized == "null" ||
        normalized.startsWith("http ") ||
        normalized.contains("exception") ||
        normalized.contains("retrofit") ||
        normalized.contains("okhttp") ||
        normalized.contains("stacktrace")
}
