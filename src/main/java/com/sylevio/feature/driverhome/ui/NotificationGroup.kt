/*
 * Groups driver notifications under a key, with optional operation details, a display folio, the
 * newest event and the full event list.
 */
package com.sylevio.feature.driverhome.ui

import com.sylevio.domain.model.DriverNotification

internal data class NotificationGroup(
    val key: String,
    val operationType: String?,
    val operationId: String?,
    val displayFolio: String,
    val operationLabel: String?,
    val latest: DriverNotification,
    val events: List<DriverNotification>
) {
    /**
     * This is null when the newest notification has no status.
     */
    val latestStatusLabel: String?
        get() = latest.status?.toReadableStatus()
}
