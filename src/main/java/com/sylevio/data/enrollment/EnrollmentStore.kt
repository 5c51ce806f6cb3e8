/*
 * Persists at most one pending enrollment, which can be read, overwritten or cleared.
 */
package com.sylevio.data.enrollment

internal interface EnrollmentStore {
    fun read(): PendingEnrollment?
    fun write(pending: PendingEnrollment)
    fun clear()
}
