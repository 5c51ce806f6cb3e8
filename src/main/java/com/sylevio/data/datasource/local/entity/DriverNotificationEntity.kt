package com.sylevio.data.datasource.local.entity

/**
 * Notificación interna del chofer.
 */
data class DriverNotificationEntity(
    val id: String,
    val title: String,
    val message: String,
    val type: String,
    val severity: String,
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
