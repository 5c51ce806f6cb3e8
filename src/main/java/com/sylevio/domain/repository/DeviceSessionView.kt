/*
 * Device session data returned by the enrollment repository's activate, resume and renew calls.
 */
package com.sylevio.domain.repository

data class DeviceSessionView(
    val company: EnrollmentCompany,
    val userId: String,
    val sessionId: String,
    val sessionGeneration: Int,
    val accessExpiresAt: String,
    val refreshExpiresAt: String,
    val ownerNamespace: String,
)
