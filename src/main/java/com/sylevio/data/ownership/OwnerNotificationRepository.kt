/*
 * Wraps a NotificationRepository so its two flows go through owner.observe, given an empty list or
 * zero, and its writes run inside owner.call, while disconnect goes straight to the delegate.
 */
package com.sylevio.data.ownership

import com.sylevio.domain.model.DriverNotification
import com.sylevio.domain.repository.NotificationRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow

class OwnerNotificationRepository(
    private val owner: LocalOwnerSession,
    private val delegate: NotificationRepository
) : NotificationRepository {
    override fun observeNotifications(): Flow<List<DriverNotification>> =
        owner.observe(emptyList()) { delegate.observeNotifications() }

    override fun observeUnreadCount(): Flow<Int> =
        owner.observe(0) { delegate.observeUnreadCount() }

    override suspend fun connect(sessionToken: String) {
        owner.call {
            // Only connect with the token of the session this owner captured.
            if (sessionToken != owner.captured?.token) {
                // A null captured session mismatches any token too, and this exception type is
                // what coroutines treat as cancellation rather than an ordinary failure.
                throw CancellationException("LOCAL_OWNER_SESSION_MISMATCH")
            }
            // Reached only after the token check passes, still inside owner.call.
            delegate.connect(sessionToken)
        }
    }

    override suspend fun disconnect() {
        delegate.disconnect()
    }

    override suspend fun markAsRead(notificationId: String) {
        owner.call { delegate.markAsRead(notificationId) }
    }

    override suspend fun markAllAsRead() {
        owner.call { delegate.markAllAsRead() }
    }

    override suspend fun clear() {
        owner.call { delegate.clear() }
    }
}
