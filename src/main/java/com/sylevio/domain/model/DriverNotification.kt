/*
 * Holds one driver notification as plain values: a severity level, optional delivery, operation
 * and route links, a creation time kept as a string, and a read flag.
 */
package com.sylevio.domain.model

data class DriverNotification(
    val id: String,
    val title: String,
    val message: String,
    val type: String,
    val severity: DriverNotificationSeverity,
    val deliveryId: String?,
    val operationType: String?,
    val operationId: String?,
    val displayFolio: String?,
    val operationLabel: String?,
    val status: String?,
    val routeId: String?,
    val createdAtIso: String,
    val isRead: Boolean
)
