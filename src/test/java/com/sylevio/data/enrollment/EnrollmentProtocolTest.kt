/*
 * Tests EnrollmentCoordinator against in-memory fakes: MemoryStore keeps the pending enrollment in
 * a field and Server answers claim, poll and session exchange. The QR preview is checked against
 * the trusted company list from AppConfig, then submit claims the invitation and
 * activateDeviceSession exchanges the stored session command for a token whose claims must agree
 * with the reply. A rejected reply keeps the command stored, so a later call replays it.
 */
package com.sylevio.data.enrollment

import com.sylevio.core.config.AppConfig
import java.time.Instant
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class EnrollmentProtocolTest {
    private val invitation = "A".repeat(43)
    private val requestId = "2b1f6c0e-8d4a-4f3b-9e2c-7a6b5c4d3e2f"
    private val userId = "8c7b6a59-4e3d-4c2b-a190-fedcba987654"
    private val sessionId = "4d3c2b1a-0f9e-4d8c-b7a6-543210fedcba"

    /**
     * Builds the version 1 QR JSON; extra is spliced in before the closing brace to add unknown
     * fields.
     */
    private fun qr(instanceId: String = "santa-isabel", apiUrl: String = "https://tenant-a.example/api/", extra: String = "") =
        """{"v":1,"instanceId":"$instanceId","apiUrl":"$apiUrl","invitation":"$invitation"$extra}"""

    private class MemoryStore : EnrollmentStore {
        var saved: PendingEnrollment? = null
        override fun read() = saved
        override fun write(pending: PendingEnrollment) { saved = pending }
        override fun clear() { saved = null }
    }

    /**
     * claims is a var so a test can swap the token payload between activation attempts while the
     * reply's own fields stay fixed.
     */
    private class Server(var claims: (Long) -> Map<String, Any>) : EnrollmentTransport, DeviceSessionTransport {
        override suspend fun claim(pending: PendingEnrollment) = EnrollmentReply(
            "2b1f6c0e-8d4a-4f3b-9e2c-7a6b5c4d3e2f", "APPROVED", "123456", sessionActivationEnabled = true,
        )
        override suspend fun poll(pending: PendingEnrollment) = claim(pending)
        override suspend fun exchange(enrollment: PendingEnrollment, command: PendingSessionCommand): DeviceSessionReply {
            val now = Instant.now().epochSecond
            val payload = claims(now)
            val encoder = Base64.getUrlEncoder().withoutPadding()
            // An unsigned three-part token: a none header, the claims as JSON and a fixed
            // signature string, each base64url without padding, joined by dots.
            val token = listOf("""{"alg":"none"}""", enrollmentMoshi.adapter(Map::class.java).toJson(payload), "firma")
                .joinToString(".") { encoder.encodeToString(it.toByteArray()) }
            val exp = Instant.ofEpochSecond((payload["exp"] as Number).toLong())
            // The reply's two timestamps are exp plus one day and exp itself, and its request id
            // is the stored one.
            return DeviceSessionReply(
                token, "4d3c2b1a-0f9e-4d8c-b7a6-543210fedcba", enrollment.requestId!!, "santa-isabel", 0,
                exp.plusSeconds(86_400).toString(), exp.toString(), "CHOFER", "8c7b6a59-4e3d-4c2b-a190-fedcba987654",
            )
        }
    }

    /**
     * Claims that agree with the reply: same user, session, enrollment request and instance,
     * audience equal to the QR apiUrl, and exp 900 seconds after iat.
     */
    private fun goodClaims(now: Long) = mapOf(
        "sub" to userId, "role" to "CHOFER", "sessionKind" to "DRIVER_DEVICE_V1", "deviceEnrollmentId" to requestId,
        "deviceSessionId" to sessionId, "instanceId" to "santa-isabel", "iss" to "santa-isabel",
        "aud" to "https://tenant-a.example/api/", "iat" to now, "exp" to now + 900,
    )

    @Test
    fun qrIsCheckedAgainstTheTrustedList() {
        val coordinator = EnrollmentCoordinator(EnrollmentTrust(AppConfig.trustedCompaniesJson), MemoryStore(), Server(::goodClaims))
        assertTrue(coordinator.available)
        assertEquals("Example Materials", coordinator.preview(qr()).companyName)
        // Each bad QR gets the same message: unknown instance, mismatched apiUrl, an extra field,
        // a short invitation, non-JSON, and a payload padded with 2048 spaces.
        listOf(
            qr(instanceId = "otra-empresa"),
            qr(apiUrl = "https://tenant-b.example/api/"),
            qr(extra = ""","extra":1"""),
            qr().replace(invitation, "corta"),
            "no es json",
            qr() + " ".repeat(2048),
        ).forEach { raw ->
            val error = runCatching { coordinator.preview(raw) }.exceptionOrNull()
            assertEquals("El QR no corresponde a una empresa autorizada en esta versión.", error?.message)
        }
        // A configuration that breaks the rules (plain HTTP) leaves enrollment unavailable.
        assertFalse(EnrollmentTrust(AppConfig.trustedCompaniesJson.replace("https://tenant-a", "http://tenant-a")).available)
    }

    @Test
    fun activateReplyMustMatchItsToken() = runBlocking {
        val store = MemoryStore()
        val server = Server(::goodClaims)
        // Server is passed for both transport parameters.
        val coordinator = EnrollmentCoordinator(EnrollmentTrust(AppConfig.trustedCompaniesJson), store, server, server)
        assertEquals("APPROVED", coordinator.submit(qr()).status)
        // Bad tokens: another subject, one already expired, one with exp a second past goodClaims'
        // 900, and a foreign audience.
        val faults = listOf<(Long) -> Map<String, Any>>(
            { goodClaims(it) + ("sub" to "11111111-2222-4333-8444-555555555555") },
            { goodClaims(it) + mapOf("iat" to it - 600, "exp" to it - 10) },
            { goodClaims(it) + ("exp" to it + 901) },
            { goodClaims(it) + ("aud" to "https://tenant-b.example/api/") },
        )
        faults.forEach { claims ->
            server.claims = claims
            val error = runCatching { coordinator.activateDeviceSession() }.exceptionOrNull()
            assertEquals("Respuesta de sesión no válida; se conserva la solicitud pendiente.", error?.message)
            // The command stays stored for a replay and no session is kept.
            assertNull(store.saved!!.deviceSession)
            assertNotNull(store.saved!!.sessionCommand)
        }
        server.claims = ::goodClaims
        // The command stored by the failed attempts, read before the successful replay.
        val command = store.saved!!.sessionCommand!!
        val view = coordinator.activateDeviceSession()
        assertEquals(userId, view.userId)
        assertEquals(0, view.sessionGeneration)
        // The owner namespace is derived from the company and the token's user id.
        assertEquals(deviceOwnerNamespace(view.company, userId), view.ownerNamespace)
        // Success clears the stored command and keeps the session.
        assertNull(store.saved!!.sessionCommand)
        // The replay reused the persisted command, and the access token is handed out.
        assertEquals(command.nextRefreshSecret, store.saved!!.deviceSession!!.refreshSecret)
        // The operational token has the three dot-separated parts of the token the server issued.
        assertTrue(coordinator.operationalAccess().tokenAt(Instant.now()).count { it == '.' } == 2)
    }
}
