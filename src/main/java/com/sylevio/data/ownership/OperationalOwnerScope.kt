/*
 * Describes where an owner's work lives: its user, its namespace and its API URL. Work names, the
 * work tag and the database file name all derive from the namespace. Instances come only from the
 * companion. A legacy scope hashes the user id, while a company scope first calls requireTrusted
 * on the enrollment company and then takes its namespace from deviceOwnerNamespace.
 */
package com.sylevio.data.ownership

import com.sylevio.data.enrollment.EnrollmentTrust
import com.sylevio.data.enrollment.deviceOwnerNamespace
import com.sylevio.domain.repository.EnrollmentCompany
import java.security.MessageDigest

class OperationalOwnerScope private constructor(
    val userId: String,
    val namespace: String,
    val apiUrl: String,
    val legacy: Boolean
) {
    /**
     * A null expected namespace is accepted only by a legacy scope. For example, user "u" with a
     * null namespace passes legacy("u", url) but fails any company scope for "u".
     */
    fun acceptsWork(expectedUser: String?, expectedNamespace: String?): Boolean =
        expectedUser == userId && if (expectedNamespace == null) legacy else expectedNamespace == namespace

    fun workName(kind: String): String = "$kind:$namespace"
    val workTag: String get() = "ssil-owner:$namespace"

    /**
     * Two scopes with the same namespace share this database file.
     */
    val databaseName: String get() = "chofer-owner-$namespace.db"

    companion object {
        fun legacy(userId: String, apiUrl: String): OperationalOwnerScope =
            OperationalOwnerScope(userId, ownerNamespace(userId), apiUrl, true)

        internal fun company(
            company: EnrollmentCompany,
            userId: String,
            trustedIssuers: String
        ): OperationalOwnerScope {
            EnrollmentTrust(trustedIssuers).requireTrusted(company)
            return OperationalOwnerScope(
                userId = userId,
                namespace = deviceOwnerNamespace(company, userId),
                apiUrl = company.apiUrl,
                legacy = false
            )
        }
    }
}

// Hex-encoded SHA-256 of the owner id.
fun ownerNamespace(ownerId: String): String =
    MessageDigest.getInstance("SHA-256")
        .digest(ownerId.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
