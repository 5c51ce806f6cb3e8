/*
 * Holds a username and password pair as one request value.
 */
package com.sylevio.data.api

data class LoginRequestDto(
    val username: String,
    val password: String
)
