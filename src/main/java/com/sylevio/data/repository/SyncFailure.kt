package com.sylevio.data.repository

/**
 * A failed sync attempt: the message shown to the driver, the error type, the HTTP status (null
 * without a response), the code kept on the row and the terminal status (null while retryable).
 */
internal data class SyncFailure(
    val userMessage: String,
    val errorType: String,
    val httpStatus: Int?,
    val technicalCode: String,
    val status: String?
)
