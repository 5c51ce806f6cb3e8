/*
 * Enrollment state; comparison code and expiry default to null, and both session flags default to
 * false.
 */
package com.sylevio.domain.repository

data class EnrollmentView(
    val company: EnrollmentCompany,
    val status: String,
    val comparisonCode: String? = null,
    val expiresAt: String? = null,
    val sessionActivationEnabled: Boolean = false,
    val sessionBlocked: Boolean = false,
)
