/*
 * JWT payload claims that DeviceSessionProtocol.validate parses from an access token and checks
 * against the enrollment.
 */
package com.sylevio.data.enrollment

data class DeviceJwtClaims(
    val sub: String,
    val sessionKind: String,
    val deviceEnrollmentId: String,
    val deviceSessionId: String,
    val instanceId: String,
    val iss: String,
    val aud: String,
    val iat: Long,
    val exp: Long,
    val role: String,
)
