/*
 * Enumerates three tracking states: active, paused and stopped.
 */
package com.sylevio.domain.model

enum class TrackingState {
    ACTIVE,
    PAUSED,
    STOPPED
}
