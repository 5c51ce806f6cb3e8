/*
 * Binds a chofer session to one operational credential, which can later be swapped for newer
 * credentials with the same identity or permanently rejected. The constructor builds the owner
 * scope and the AuthSession from the initial token, so construction throws if that credential is
 * already stale or expired. update and rejectIfCurrent are synchronized, while credential and
 * rejected are volatile so that token, usable and canSend see the latest values without locking.
 */
package com.sylevio.data.enrollment

import com.sylevio.data.ownership.OperationalOwnerScope
import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.model.UserRole
import java.time.Instant

internal class OperationalDeviceBinding(
    access: OperationalDeviceAccess,
    trustedIssuers: String
) {
    val scope = OperationalOwnerScope.company(access.company, access.userId, trustedIssuers)
    val session = AuthSession(
        token = access.tokenAt(Instant.now()),
        role = UserRole.CHOFER,
        branchId = null,
        username = access.userId,
        displayName = "Chofer",
        canViewWarehouse = false,
        expiresAtEpochSeconds = access.expiresAt.epochSecond
    )

    private val company = access.company
    private val sessionId = access.sessionId
    @Volatile private var credential = access
    @Volatile private var rejected = false

    fun token(): String {
        check(!rejected) { "DEVICE_ACCESS_REJECTED" }
        return credential.tokenAt(Instant.now())
    }

    fun usable(): Boolean = !rejected && credential.ownerAuthorizedAt(Instant.now())
    fun canSend(): Boolean = runCatching { token() }.isSuccess

    @Synchronized
    fun update(next: OperationalDeviceAccess) {
        check(!rejected) { "DEVICE_ACCESS_REJECTED" }
        // Company, session, user and namespace must stay the same, and the generation may not go
        // backwards.
        require(
            next.company == company &&
                next.sessionId == sessionId &&
                next.userId == scope.userId &&
                next.namespace == scope.namespace &&
                next.generation >= credential.generation
        ) { "DEVICE_BINDING_IDENTITY_CHANGED" }
        // This also throws if the new credential is already stale or expired.
        val nextToken = next.tokenAt(Instant.now())
        // Within the same generation a shorter expiry is refused, while a higher generation may
        // carry any expiry.
        require(
            next.generation != credential.generation ||
                next.expiresAt >= credential.expiresAt
        ) { "DEVICE_BINDING_ACCESS_REGRESSION" }
        require(nextToken.isNotBlank())
        credential = next
    }

    @Synchronized
    fun rejectIfCurrent(token: String): Boolean {
        // Rejects only when the given token is the one served right now, so a token that was
        // already replaced, or a credential that no longer yields one, leaves the binding
        // unchanged and returns false.
        if (runCatching { credential.tokenAt(Instant.now()) }.getOrNull() != token) return false
        rejected = true
        return true
    }

}
