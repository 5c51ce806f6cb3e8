/*
 * Sends one pending command; DeviceSessionProtocol validates and persists the reply.
 */
package com.sylevio.data.enrollment

internal interface DeviceSessionTransport {
    suspend fun exchange(
        enrollment: PendingEnrollment,
        command: PendingSessionCommand,
    ): DeviceSessionReply
}
