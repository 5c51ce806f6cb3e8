/*
 * Builds an EnrollmentCoordinator from a Context and the trusted issuers string, and exposes it as
 * a DriverEnrollmentRepository.
 */
package com.sylevio.data.enrollment

import android.content.Context
import com.sylevio.domain.repository.DriverEnrollmentRepository

fun createDriverEnrollmentRepository(
    context: Context,
    trustedIssuers: String,
): DriverEnrollmentRepository = createEnrollmentCoordinator(context, trustedIssuers)

fun createEnrollmentCoordinator(
    context: Context,
    trustedIssuers: String,
): EnrollmentCoordinator {
    // One EnrollmentHttp instance serves as both transport and sessionTransport.
    val http = EnrollmentHttp()
    return EnrollmentCoordinator(
        trust = EnrollmentTrust(trustedIssuers),
        store = EncryptedEnrollmentStore(context.applicationContext),
        transport = http,
        sessionTransport = http,
    )
}
