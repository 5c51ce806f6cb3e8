/*
 * Holds a stored device session with its refresh secret and access token; view projects it into a
 * DeviceSessionView for a given company.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.DeviceSessionView
import com.sylevio.domain.repository.EnrollmentCompany

internal class StoredDeviceSession(
    val userId: String,
    val sessionId: String,
    val generation: Int,
    val refreshSecret: String,
    val accessToken: String,
    val accessExpiresAt: String,
    val expiresAt: String,
) {
    /**
     * The secret and token are left out of the view, and expiresAt becomes refreshExpiresAt.
     */
    fun view(company: EnrollmentCompany) = DeviceSessionView(
        company = company,
        userId = userId,
        sessionId = sessionId,
        sessionGeneration = generation,
        accessExpiresAt = accessExpiresAt,
        refreshExpiresAt = expiresAt,
        ownerNamespace = deviceOwnerNamespace(company, userId),
    )
}
