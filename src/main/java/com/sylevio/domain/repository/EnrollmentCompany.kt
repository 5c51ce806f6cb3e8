/*
 * Company identity carried by enrollment and device session views.
 */
package com.sylevio.domain.repository

data class EnrollmentCompany(
    val instanceId: String,
    val companyName: String,
    val apiUrl: String,
)
