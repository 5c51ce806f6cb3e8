/*
 * Exception whose message is the user-facing text for enrollment failures.
 */
package com.sylevio.data.enrollment

internal class EnrollmentHttpException(message: String) : Exception(message)
