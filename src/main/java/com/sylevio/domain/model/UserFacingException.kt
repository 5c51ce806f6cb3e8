/*
 * Runtime exception whose message is userMessage, with an optional, separate technicalReason.
 */
package com.sylevio.domain.model

class UserFacingException(
    val userMessage: String,
    val technicalReason: String? = null,
    cause: Throwable? = null
) : RuntimeException(userMessage, cause)
