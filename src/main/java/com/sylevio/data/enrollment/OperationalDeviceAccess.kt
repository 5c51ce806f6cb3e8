/*
 * Holds one operational credential and returns its token only while isCurrent passes and now is
 * before expiresAt. ownerAuthorizedAt uses a separate owner expiry and check, falling back to
 * expiresAt and isCurrent when none is given. It returns false, never throws, if the check throws.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.EnrollmentCompany
import java.time.Instant

internal class OperationalDeviceAccess(
    val company: EnrollmentCompany,
    val userId: String,
    val sessionId: String,
    val generation: Int,
    val namespace: String,
    private val token: String,
    val expiresAt: Instant,
    private val ownerExpiresAt: Instant = expiresAt,
    private val ownerIsCurrent: (() -> Boolean)? = null,
    private val isCurrent: () -> Boolean
) {
    fun tokenAt(now: Instant): String {
        check(isCurrent()) { "La sesión operativa cambió; reanúdala antes de continuar." }
        check(now.isBefore(expiresAt)) { "La credencial operativa venció; reanuda la sesión." }
        return token
    }

    fun ownerAuthorizedAt(now: Instant): Boolean =
        now.isBefore(ownerExpiresAt) && runCatching { (ownerIsCurrent ?: isCurrent)() }.getOrDefault(false)
}
