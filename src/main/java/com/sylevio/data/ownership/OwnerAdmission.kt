/*
 * Two admission checks: one rejects claim sets holding any of four device-session keys, the other
 * admits only CHOFER sessions.
 */
package com.sylevio.data.ownership

import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.model.UserRole

fun legacyOwnerClaimsAllowed(keys: Iterable<String>): Boolean =
    keys.none { it in setOf("sessionKind", "deviceEnrollmentId", "deviceSessionId", "instanceId") }

fun ownerAdmission(
    session: AuthSession?,
    ownerId: String?,
    tokenExpiresAt: Long?,
    nowSeconds: Long
): Boolean = session != null && ownerId != null && session.role == UserRole.CHOFER &&
    session.username.isNotBlank() &&
    (session.expiresAtEpochSeconds?.let { it > nowSeconds } != false) &&
    (tokenExpiresAt == null || tokenExpiresAt > nowSeconds)
