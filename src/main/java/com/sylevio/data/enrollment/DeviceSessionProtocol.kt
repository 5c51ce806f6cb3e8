/*
 * Activates and renews a driver device session for an approved enrollment, keeping every step in
 * the EnrollmentStore. Each public entry point starts with ready(), which rereads and checks the
 * stored enrollment. prepare creates and persists a command, and exchange sends it, validates the
 * reply and stores the new session with the command cleared. A transport rejection or conflict
 * stores the command with blocked = true, while any other failure leaves it pending for resume or
 * the next call.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.DeviceSessionView
import com.sylevio.domain.repository.EnrollmentCompany
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID

/**
 * Returns "device-v1-" followed by 64 lowercase hex digits: the SHA-256 of a JSON array of the
 * tag, instance id, API URL and user id. JSON keeps field boundaries unambiguous. Each byte
 * formats as two digits, so a byte of -1 gives "ff".
 */
fun deviceOwnerNamespace(
    company: EnrollmentCompany,
    userId: String,
): String {
    // An upper-case UUID fails here, so one user never maps to two namespaces.
    require(canonicalUuid(userId))
    val values = listOf("device-v1", company.instanceId, company.apiUrl, userId)
    val canonical = enrollmentMoshi.adapter(List::class.java).toJson(values)
    val digest = MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray(Charsets.UTF_8))
    return "device-v1-${digest.joinToString("") { "%02x".format(it) }}"
}

/** True only when [id] is a UUID already written in its canonical form. */
internal fun canonicalUuid(id: String): Boolean =
    runCatching { UUID.fromString(id).toString() == id }.getOrDefault(false)

/**
 * Runs device session activation and renewal against the transport. The pending command is
 * persisted before each request, so an interrupted exchange can be resumed with the same command.
 */
internal class DeviceSessionProtocol(
    private val trust: EnrollmentTrust,
    private val store: EnrollmentStore,
    private val transport: DeviceSessionTransport,
    private val now: () -> Instant = { Instant.now() },
) {
    // Finishes any pending command first and renews when the access token is within 60 seconds of
    // expiry. It rereads the store after each exchange, because the new session only exists there.
    suspend fun operationalAccess(): OperationalDeviceAccess {
        var enrollment = ready()
        val pendingCommand = enrollment.sessionCommand
        if (pendingCommand != null) {
            exchange(enrollment, pendingCommand)
            // Continue with the newly persisted credentials in the same call.
            enrollment = ready()
        }
        var session = enrollment.deviceSession ?: error("Sesión aún no activada.")
        // A session past its overall expiry is not renewed; the call fails instead.
        check(Instant.parse(session.expiresAt).isAfter(now())) { "Sesión vencida; solicita revisión administrativa." }
        // Example: with an access expiry of 12:00:30 and a current time of 12:00:00, the expiry is
        // not after 12:01:00, so a renewal runs first.
        if (!Instant.parse(session.accessExpiresAt).isAfter(now().plusSeconds(60))) {
            renew(session.generation)
            enrollment = ready()
            session = checkNotNull(enrollment.deviceSession)
        }
        require(session.generation >= 0)
        val company = enrollment.company
        val pairing = checkNotNull(enrollment.requestId)
        val trustedInstance = company.instanceId
        val generation = session.generation
        val expectedUserId = session.userId
        val sessionId = session.sessionId
        val token = session.accessToken
        // Rechecks the stored token against the enrollment and the current clock, with the stored
        // generation as the expected one, so an old token must still pass every check.
        validate(
            DeviceSessionReply(
                token,
                sessionId,
                pairing,
                trustedInstance,
                generation,
                session.expiresAt,
                session.accessExpiresAt,
                "CHOFER",
                expectedUserId,
            ),
            enrollment,
            session.generation,
        )
        val accessExpiresAt = Instant.parse(session.accessExpiresAt)
        val expiresAt = Instant.parse(session.expiresAt)
        // Rereads the store on each call and returns false on any failure, including ready()
        // refusing the enrollment. A renewal that changes only the generation and token still
        // counts as the same owner.
        fun ownerStillCurrent(): Boolean = runCatching {
            val current = ready()
            val currentSession = current.deviceSession ?: return@runCatching false
            current.company == company &&
                current.requestId == pairing &&
                currentSession.userId == expectedUserId &&
                currentSession.sessionId == sessionId
        }.getOrDefault(false)
        // Stricter than ownerStillCurrent: it also returns false when a command is pending or when
        // the generation or token differs from the values returned here.
        fun sessionUnchanged(): Boolean = runCatching {
            val current = ready()
            val currentSession = current.deviceSession ?: return@runCatching false
            current.company == company && current.requestId == pairing && current.sessionCommand == null &&
                currentSession.userId == expectedUserId && currentSession.sessionId == sessionId &&
                currentSession.generation == generation &&
                currentSession.accessToken == token
        }.getOrDefault(false)
        return OperationalDeviceAccess(
            company,
            expectedUserId,
            sessionId,
            generation,
            deviceOwnerNamespace(company, expectedUserId),
            token,
            accessExpiresAt,
            expiresAt,
            ::ownerStillCurrent,
            ::sessionUnchanged,
        )
    }

    // Finishes a pending command of either kind first. An existing session is returned without
    // contacting the transport, and only otherwise is an ACTIVATE command created at generation 0.
    suspend fun activate(): DeviceSessionView {
        val enrollment = ready()
        enrollment.sessionCommand?.let { return exchange(enrollment, it) }
        enrollment.deviceSession?.let { return it.view(enrollment.company) }
        return prepare(enrollment, "ACTIVATE", 0)
    }

    // A stale expectedGeneration fails here rather than causing a second renewal.
    suspend fun renew(expectedGeneration: Int): DeviceSessionView {
        val enrollment = ready()
        val current = enrollment.deviceSession ?: error("Sesión aún no activada.")
        check(current.generation == expectedGeneration) { "La sesión ya cambió; vuelve a leer su estado." }
        // The reply must carry generation + 1, so Int.MAX_VALUE cannot be renewed without
        // overflow.
        check(current.generation < Int.MAX_VALUE) { "Se requiere una nueva vinculación." }
        // An already pending command is resent whatever its kind, not replaced.
        enrollment.sessionCommand?.let { return exchange(enrollment, it) }
        return prepare(enrollment, "RENEW", expectedGeneration)
    }

    // Only resends the stored command and fails when none is pending.
    suspend fun resume(): DeviceSessionView {
        val enrollment = ready()
        return exchange(enrollment, enrollment.sessionCommand ?: error("No hay renovación pendiente."))
    }

    // Every operation passes through here before any network call. An untrusted company, an
    // enrollment that is not APPROVED, disabled activation, a blocked session, or a missing or
    // non-canonical request id each stops it.
    private fun ready(): PendingEnrollment {
        val enrollment = store.read() ?: error("Falta vincular la empresa.")
        trust.requireTrusted(enrollment.company)
        check(enrollment.status == "APPROVED" && enrollment.sessionActivationEnabled && !enrollment.sessionBlocked) {
            "La sesión no está autorizada para activación o renovación."
        }
        val pairing = enrollment.requestId
        check(pairing != null && canonicalUuid(pairing))
        return enrollment
    }

    private suspend fun prepare(enrollment: PendingEnrollment, kind: String, generation: Int): DeviceSessionView {
        // 32 random bytes encode to 43 unpadded base64url characters, the exact length exchange
        // requires.
        val bytes = ByteArray(32).also(SecureRandom()::nextBytes)
        val refresh = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        val command = PendingSessionCommand(UUID.randomUUID().toString(), kind, refresh, generation)
        val persisted = enrollment.withSession(enrollment.deviceSession, command)
        // If this write throws, no request has been sent.
        store.write(persisted)
        return exchange(persisted, command)
    }

    private suspend fun exchange(
        enrollment: PendingEnrollment,
        command: PendingSessionCommand,
    ): DeviceSessionView {
        // These checks also cover commands reread from storage. ACTIVATE is valid only with no
        // session at generation 0, and RENEW only when its generation equals the stored one.
        require(canonicalUuid(command.commandId) && Regex("[A-Za-z0-9_-]{43}").matches(command.nextRefreshSecret))
        check(command.kind in setOf("ACTIVATE", "RENEW"))
        check(
            when (command.kind) {
                "ACTIVATE" -> enrollment.deviceSession == null && command.generation == 0
                else -> enrollment.deviceSession?.generation == command.generation && command.generation < Int.MAX_VALUE
            },
        )
        // Only DeviceSessionRejected and DeviceSessionConflict are recorded; other exceptions
        // propagate with the command still pending.
        val reply = try {
            transport.exchange(enrollment, command)
        } catch (rejected: DeviceSessionRejected) {
            store.write(enrollment.withSession(enrollment.deviceSession, command, blocked = true))
            throw rejected
        } catch (conflict: DeviceSessionConflict) {
            store.write(enrollment.withSession(enrollment.deviceSession, command, blocked = true))
            throw conflict
        }
        // An ACTIVATE reply must carry generation 0 and a RENEW reply one more than the command,
        // so renewing generation 3 expects 4. A failed check throws before any write, so the
        // command stays pending.
        validate(reply, enrollment, if (command.kind == "ACTIVATE") 0 else command.generation + 1)
        // The stored refresh secret is the one generated locally in the command, not a value from
        // the reply.
        val session = StoredDeviceSession(
            reply.userId,
            reply.sessionId,
            reply.generation,
            command.nextRefreshSecret,
            reply.token,
            reply.accessExpiresAt,
            reply.expiresAt,
        )
        // A single write both saves the session and clears the command.
        store.write(enrollment.withSession(session, null))
        return session.view(enrollment.company)
    }

    // Any failed check, including a parse error, becomes one generic IllegalStateException without
    // its cause.
    private fun validate(reply: DeviceSessionReply, enrollment: PendingEnrollment, expectedGeneration: Int) {
        try {
            require(reply.role == "CHOFER" && canonicalUuid(reply.userId) && canonicalUuid(reply.sessionId))
            require(reply.enrollmentId == enrollment.requestId && reply.instanceId == enrollment.company.instanceId)
            require(reply.generation == expectedGeneration)
            // Once a session exists, a reply must keep the same user and session ids.
            enrollment.deviceSession?.let {
                require(reply.userId == it.userId && reply.sessionId == it.sessionId)
            }
            // Caps the token at 16 * 1024 = 16384 characters before splitting and decoding it.
            require(reply.token.length <= 16 * 1024)
            val parts = reply.token.split('.')
            require(parts.size == 3 && parts.all { it.isNotBlank() && Regex("[A-Za-z0-9_-]+").matches(it) })
            // Only the middle segment is decoded and read as JSON claims.
            val payload = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
            val claims = checkNotNull(enrollmentMoshi.adapter(DeviceJwtClaims::class.java).fromJson(payload))
            require(claims.sub == reply.userId && claims.role == "CHOFER" && claims.sessionKind == "DRIVER_DEVICE_V1")
            require(claims.deviceEnrollmentId == enrollment.requestId && claims.deviceSessionId == reply.sessionId)
            require(claims.instanceId == enrollment.company.instanceId && claims.iss == enrollment.company.instanceId && claims.aud == enrollment.company.apiUrl)
            val current = now()
            // iat may be up to 15 minutes old or 60 seconds ahead. exp must lie in the future and
            // at most 900 seconds after iat: with now 1000 and iat 950, exp 1800 passes and exp
            // 1900 fails.
            require(claims.iat >= current.epochSecond - 15 * 60 && claims.iat <= current.epochSecond + 60)
            require(claims.exp > current.epochSecond && claims.exp > claims.iat && claims.exp - claims.iat <= 15 * 60)
            // The reply's access expiry must equal the exp second exactly.
            require(Instant.parse(reply.accessExpiresAt) == Instant.ofEpochSecond(claims.exp))
            require(Instant.parse(reply.expiresAt) >= Instant.parse(reply.accessExpiresAt))
        } catch (e: Exception) {
            error("Respuesta de sesión no válida; se conserva la solicitud pendiente.")
        }
    }
}
