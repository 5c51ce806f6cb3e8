package com.sylevio.data.enrollment

import com.sylevio.domain.repository.EnrollmentCompany
import java.security.MessageDigest
import java.util.UUID

fun deviceOwnerNamespace(
    company: EnrollmentCompany,
    userId: String,
): String {
    // UUID.toString is lower case, so an upper-case id fails here instead of hashing to a
    // different namespace.
    require(canonicalUuid(userId))
    val values = listOf("device-v1", company.instanceId, company.apiUrl, userId)
    // JSON keeps value boundaries, so shifted separators cannot collide. The result is
    // "device-v1-" plus 64 hex characters.
    val canonical = enrollmentMoshi.adapter(List::class.java).toJson(values)
    val digest = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
    return "device-v1-${digest.joinToString("") { "%02x".format(it) }}"
}

/** True only when [id] is a UUID already written in its canonical form. */
internal fun canonicalUuid(id: String): Boolean =
    runCatching { UUID.fromString(id).toString() == id }.getOrDefault(false)
