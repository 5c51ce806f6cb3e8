/*
 * Network operations that claim an invitation and then poll its enrollment status.
 */
package com.sylevio.data.enrollment

internal interface EnrollmentTransport {
    suspend fun claim(pending: PendingEnrollment): EnrollmentReply
    suspend fun poll(pending: PendingEnrollment): EnrollmentReply
}
