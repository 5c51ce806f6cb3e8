/*
 * Driver notifications are observed as Flows of the list and the unread count; suspend calls
 * connect with a session token, disconnect, mark read or clear.
 */
package com.sylevio.domain.repository

import com.sylevio.domain.model.DriverNotification
import kotlinx.coroutines.flow.Flow

interface NotificationRepository {
    fun observeNotifications(): Flow<List<DriverNotification>>
    fun observeUnreadCount(): Flow<Int>
    suspend fun connect(sessionToken: String)
    suspend fun disconnect()
    suspend fun markAsRead(notificationId: String)
    suspend fun markAllAsRead()
    suspend fun clear()
}
