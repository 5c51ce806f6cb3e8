/*
 * Decides whether v1 status commands may be created or legacy handling used.
 */
package com.sylevio.data.status

/** Combines local flags, capability, protocol version, and local history. */
object StatusV1Policy {
    const val RELEASE_ENABLED = false

    /**
     * Every condition must hold, so with the default localEnabled of false this returns false.
     */
    fun mayCreate(
        localEnabled: Boolean = RELEASE_ENABLED,
        capable: Boolean,
        enabled: Boolean,
        protocolVersion: Int,
        legacyReconciled: Boolean,
    ): Boolean =
        localEnabled && capable && enabled && protocolVersion == 1 && legacyReconciled

    /**
     * Legacy needs protocol 0 and no v1 history.
     */
    fun mayUseLegacy(protocolVersion: Int, hasV1History: Boolean): Boolean =
        protocolVersion == 0 && !hasV1History
}
