/*
 * Holds the login form state in one StateFlow and runs the login request. Editing either field
 * clears any shown error. login checks both fields locally, sets loading, and calls the repository
 * on viewModelScope. On failure, toFriendlyLoginMessage replaces technical text with a generic
 * message. showSessionNotice can put an outside message into the error slot, and the next edit
 * clears it.
 */
package com.sylevio.feature.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.domain.model.UserFacingException
import com.sylevio.feature.auth.repository.AuthFeatureRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: AuthFeatureRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun onUsernameChange(value: String) {
        _uiState.update { it.copy(username = value, error = null) }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, error = null) }
    }

    /**
     * A null or blank notice leaves the current state untouched.
     */
    fun showSessionNotice(notice: String?) {
        if (!notice.isNullOrBlank()) _uiState.update { it.copy(error = notice) }
    }

    fun login(onSuccess: () -> Unit) {
        // The fields are captured before launch, so edits made while the request runs do not
        // change what is sent.
        val current = _uiState.value
        // An empty field shows this message without any loading state or request.
        if (current.username.isBlank() || current.password.isBlank()) {
            _uiState.update { it.copy(error = "Ingresa tu usuario y contraseña.") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            repository.login(current.username, current.password)
                .onSuccess {
                    // Loading is cleared before onSuccess runs, so the callback sees a settled
                    // state.
                    _uiState.update { it.copy(isLoading = false) }
                    onSuccess()
                }
                .onFailure { throwable ->
                    _uiState.update { it.copy(isLoading = false, error = throwable.toFriendlyLoginMessage()) }
                }
        }
    }

    companion object {
        /**
         * modelClass is ignored, so any request from this factory gets an AuthViewModel.
         */
        fun factory(repository: AuthFeatureRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(repository) as T
        }
    }
}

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
    // For example, "HTTP 401 Unauthorized" normalizes to a string starting with "http ", and
    // "java.net.SocketTimeoutException" contains "exception". Both fall back to the generic login
    // message.
    val normalized = trim().lowercase()
    return normalized.isBlank() ||
        normalized == "null" ||
        normalized.startsWith("http ") ||
        normalized.contains("exception") ||
        normalized.contains("retrofit") ||
        normalized.contains("okhttp") ||
        normalized.contains("stacktrace")
}
