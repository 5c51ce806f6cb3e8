/*
 * Four severity levels for a driver notification, from INFO to CRITICAL.
 */
package com.sylevio.domain.model

enum class DriverNotificationSeverity {
    INFO,
    SUCCESS,
    WARNING,
    CRITICAL,
}
