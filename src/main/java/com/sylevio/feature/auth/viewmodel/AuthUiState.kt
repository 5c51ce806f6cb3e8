/*
 * Login form state: entered credentials, a loading flag and an optional error message.
 */
package com.sylevio.feature.auth.viewmodel

data class AuthUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
)
