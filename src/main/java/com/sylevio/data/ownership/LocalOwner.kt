/*
 * Reads a UUID owner from the subject of a three-part dot-separated token and checks whether a
 * session may use it; parse failures give null or false instead of throwing.
 */
package com.sylevio.data.ownership

import com.sylevio.domain.model.AuthSession
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

fun tokenOwnerId(token: String): String? = runCatching {
    val parts = token.split('.')
    require(parts.size == 3 && parts.all { it.isNotBlank() })
    val payload = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
    val subject = JSONObject(payload).getString("sub")
    // Re-formatting through UUID and comparing ignoring case rejects any subject that parses but
    // is not already in standard form.
    UUID.fromString(subject).toString().also { require(it.equals(subject, ignoreCase = true)) }
}.getOrNull()

fun AuthSession?.hasUsableOwner(nowSeconds: Long = System.currentTimeMillis() / 1000): Boolean {
    val current = this ?: return false
    val owner = tokenOwnerId(current.token) ?: return false
    return runCatching {
        val json = JSONObject(String(Base64.getUrlDecoder().decode(current.token.split('.')[1]), Charsets.UTF_8))
        // This return leaves the whole function with false, not just the runCatching block.
        if (!legacyOwnerClaimsAllowed(json.keys().asSequence().toList())) return false
        val exp = if (json.has("exp")) json.getLong("exp") else null
        ownerAdmission(current, owner, exp, nowSeconds)
    }.getOrDefault(false)
}
