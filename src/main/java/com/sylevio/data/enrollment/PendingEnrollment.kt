/*
 * An immutable snapshot of an enrollment in progress: the company, device secret, invitation and
 * request state, plus an optional stored device session and pending session command. view exposes
 * only display fields, leaving out the secret, invitation, request id and session data.
 * withSession returns a copy with a new session and command and, optionally, a new blocked flag.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.EnrollmentCompany
import com.sylevio.domain.repository.EnrollmentView

internal class PendingEnrollment(
    val company: EnrollmentCompany,
    val deviceSecret: String,
    val invitation: String?,
    val requestId: String?,
    val status: String,
    val comparisonCode: String? = null,
    val expiresAt: String? = null,
    val sessionActivationEnabled: Boolean = false,
    val deviceSession: StoredDeviceSession? = null,
    val sessionCommand: PendingSessionCommand? = null,
    val sessionBlocked: Boolean = false
) {
    fun view(): EnrollmentView =
        EnrollmentView(company, status, comparisonCode, expiresAt, sessionActivationEnabled, sessionBlocked)

    fun withSession(
        session: StoredDeviceSession?,
        command: PendingSessionCommand?,
        blocked: Boolean = sessionBlocked
    ): PendingEnrollment = PendingEnrollment(
        company,
        deviceSecret,
        invitation,
        requestId,
        status,
        comparisonCode,
        expiresAt,
        sessionActivationEnabled,
        session,
        command,
        blocked
    )
}
