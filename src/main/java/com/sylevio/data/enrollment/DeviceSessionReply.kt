/*
 * A session reply; validate requires both expiry strings to parse with Instant.parse.
 */
package com.sylevio.data.enrollment

class DeviceSessionReply(
    val token: String,
    val sessionId: String,
    val enrollmentId: String,
    val instanceId: String,
    val generation: Int,
    val expiresAt: String,
    val accessExpiresAt: String,
    val role: String,
    val userId: String,
)
