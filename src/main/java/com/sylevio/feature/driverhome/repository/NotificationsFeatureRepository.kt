/*
 * Wraps the notification repository as a single dependency for the notifications feature.
 */
package com.sylevio.feature.driverhome.repository

import com.sylevio.domain.repository.NotificationRepository

class NotificationsFeatureRepository(
    val notificationRepository: NotificationRepository
)
