/*
 * Loads a JSON list of trusted companies once, when the object is built, and checks incoming QR
 * payloads against that list. The constructor enforces a size limit, unique instance ids and API
 * URLs, the id format, the name length and the exact URL shape. Any failure leaves the list empty,
 * so available reports false and every parse call fails. parse decodes a QR and returns it
 * together with the one company whose instanceId and apiUrl both match. requireTrusted later
 * rechecks a company against the same list.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.EnrollmentCompany
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URI

internal val enrollmentMoshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

internal class EnrollmentTrust(config: String) {
    // Every exception from parsing or validation is swallowed here, so a bad config never throws
    // and simply trusts no company.
    private val companies: List<EnrollmentCompany> = try {
        require(config.length <= 32 * 1024)
        val type = Types.newParameterizedType(List::class.java, EnrollmentCompany::class.java)
        val parsed = requireNotNull(
            enrollmentMoshi.adapter<List<EnrollmentCompany>>(type).failOnUnknown().fromJson(config)
        )
        require(parsed.size <= 100 && parsed.map { it.instanceId }.distinct().size == parsed.size)
        require(parsed.map { it.apiUrl }.distinct().size == parsed.size)
        parsed.forEach {
            require(Regex("[A-Za-z0-9_-]{3,100}").matches(it.instanceId))
            require(it.companyName.isNotBlank() && it.companyName.length <= 120)
            requireValidUrl(it.apiUrl)
        }
        parsed
    } catch (e: Exception) {
        emptyList()
    }

    val available: Boolean
        get() = companies.isNotEmpty()

    fun parse(raw: String): Pair<EnrollmentQr, EnrollmentCompany> = try {
        require(raw.length <= 2048)
        val qr = requireNotNull(enrollmentMoshi.adapter(EnrollmentQr::class.java).failOnUnknown().fromJson(raw))
        // The invitation must be exactly 43 characters from the letters, digits, '_' and '-', and
        // only version 1 is accepted.
        require(qr.v == 1 && Regex("[A-Za-z0-9_-]{43}").matches(qr.invitation))
        val company = companies.singleOrNull { it.instanceId == qr.instanceId && it.apiUrl == qr.apiUrl }
            ?: error("Untrusted issuer")
        qr to company
    } catch (e: Exception) {
        throw IllegalArgumentException("El QR no corresponde a una empresa autorizada en esta versión.")
    }

    fun requireTrusted(company: EnrollmentCompany) {
        if (company !in companies) {
            throw IllegalArgumentException("La empresa de la solicitud ya no está autorizada en esta versión.")
        }
    }

    private fun requireValidUrl(value: String) {
        val uri = URI(value)
        // A port of -1 means the URL names no explicit port.
        require(uri.scheme == "https" && uri.host != null && uri.rawUserInfo == null && uri.port == -1)
        require(uri.rawPath == "/api/" && uri.rawQuery == null && uri.rawFragment == null)
        val host = uri.host
        // Rejects localhost, any host containing ':' and any host made only of digits and dots,
        // such as 10.0.0.1.
        require(
            host != "localhost" &&
                !host.contains(':') &&
                !Regex("[0-9.]+").matches(host)
        )
        require(value == "https://${uri.host}/api/")
    }
}
