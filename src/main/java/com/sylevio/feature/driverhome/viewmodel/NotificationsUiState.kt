/*
 * Unread count and notification list, both empty by default and stored independently.
 */
package com.sylevio.feature.driverhome.viewmodel

import com.sylevio.domain.model.DriverNotification

data class NotificationsUiState(
    val unreadCount: Int = 0,
    val notifications: List<DriverNotification> = emptyList(),
)
