/*
 * Server reply for an enrollment claim or poll, carrying status and optional comparison details.
 */
package com.sylevio.data.enrollment

data class EnrollmentReply(
    val id: String,
    val status: String,
    val comparisonCode: String? = null,
    val expiresAt: String? = null,
    val sessionActivationEnabled: Boolean = false,
)
