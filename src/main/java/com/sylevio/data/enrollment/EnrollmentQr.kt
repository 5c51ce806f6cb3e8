/*
 * Values parsed from an enrollment QR: version, instance, API URL and invitation.
 */
package com.sylevio.data.enrollment

data class EnrollmentQr(val v: Int, val instanceId: String, val apiUrl: String, val invitation: String)
