/*
 * Lists the reasons a tracking start was refused or failed, and each reason carries the text used
 * for it in log lines.
 */
package com.sylevio.feature.location.service

enum class TrackingStartBlockedReason(
    val storageValue: String
) {
    MISSING_LOCATION_PERMISSION("MISSING_LOCATION_PERMISSION"),
    MISSING_BACKGROUND_LOCATION("MISSING_BACKGROUND_LOCATION"),
    MISSING_NOTIFICATION_PERMISSION("MISSING_NOTIFICATION_PERMISSION"),
    FGS_NOT_ALLOWED("FGS_NOT_ALLOWED"),
    UNKNOWN("UNKNOWN")
}
