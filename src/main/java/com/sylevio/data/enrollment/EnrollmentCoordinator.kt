/*
 * Drives a device's enrollment through one stored request record. A scanned invitation is parsed
 * and checked by the trust component, then saved with a fresh random device secret. The transport
 * claims or polls that record, and each reply is validated before being written back to the store.
 * Every public operation runs under one mutex shared across the process, so read-modify-write
 * cycles on the record never interleave. Device-session operations go to a protocol object built
 * on demand from the same trust, store and session transport. A terminal record stops contacting
 * the server, and it can be cleared only when it holds no session data.
 */
package com.sylevio.data.enrollment

import com.sylevio.domain.repository.DeviceSessionView
import com.sylevio.domain.repository.DriverEnrollmentRepository
import com.sylevio.domain.repository.EnrollmentCompany
import com.sylevio.domain.repository.EnrollmentView
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Serializes enrollment and device-session operations behind a process-wide lock. */
class EnrollmentCoordinator internal constructor(
    private val trust: EnrollmentTrust,
    private val store: EnrollmentStore,
    private val transport: EnrollmentTransport,
    private val sessionTransport: DeviceSessionTransport? = null,
) : DriverEnrollmentRepository {
    override val available: Boolean get() = trust.available

    /**
     * Parsing only: nothing is stored and no lock is taken.
     */
    override fun preview(rawQr: String): EnrollmentCompany = trust.parse(rawQr).second

    override suspend fun restore(): EnrollmentView? = processMutex.withLock {
        // With no saved record the result is null, but a saved record whose company fails the
        // trust check throws instead of being shown.
        val saved = store.read() ?: return@withLock null
        trust.requireTrusted(saved.company)
        saved.view()
    }

    override suspend fun submit(rawQr: String): EnrollmentView = processMutex.withLock {
        val (qr, company) = trust.parse(rawQr)
        // Only one request may exist at a time, so a second scan fails until the saved one is
        // discarded.
        check(store.read() == null) { "Ya existe una solicitud guardada. Reanúdala antes de escanear otra." }
        // 32 random bytes encode to a 43-character URL-safe Base64 secret without padding.
        val secretBytes = ByteArray(32).also(SecureRandom()::nextBytes)
        val pending = PendingEnrollment(
            company = company,
            deviceSecret = Base64.getUrlEncoder().withoutPadding().encodeToString(secretBytes),
            invitation = qr.invitation,
            requestId = null,
            status = "SENDING",
        )
        // The record is written before the network call, so a failure during the claim leaves a
        // record with the same secret that refresh can resume.
        store.write(pending)
        exchange(pending)
    }

    override suspend fun refresh(): EnrollmentView = processMutex.withLock {
        val pending = store.read() ?: throw IllegalStateException("No hay una solicitud guardada.")
        exchange(pending)
    }

    private suspend fun exchange(pending: PendingEnrollment): EnrollmentView {
        trust.requireTrusted(pending.company)
        require(pending.requestId?.let(::validId) ?: true) { "Identificador guardado no válido. Contacta al administrador." }
        // Terminal records are returned as stored, without contacting the transport.
        if (pending.status in terminal) return pending.view()
        val requestId = pending.requestId
        val reply = try {
            // No request id means the invitation has not been claimed yet; once an id is stored,
            // the same record is polled instead.
            if (requestId == null) transport.claim(pending) else transport.poll(pending)
        } catch (unavailable: EnrollmentUnavailable) {
            // The request can no longer be reached: close it but keep the session data.
            val closed = PendingEnrollment(
                company = pending.company,
                deviceSecret = pending.deviceSecret,
                invitation = null,
                requestId = pending.requestId,
                status = "EXPIRED",
                deviceSession = pending.deviceSession,
                sessionCommand = pending.sessionCommand,
                sessionBlocked = true,
            )
            store.write(closed)
            return closed.view()
        }
        require(validId(reply.id)) { "Respuesta de vinculación no válida." }
        // A poll reply must keep the stored id, while a first claim may set any valid id.
        require(requestId == null || requestId == reply.id) { "La identidad de la solicitud cambió." }
        require(reply.status in terminal + setOf("PENDING", "APPROVED")) {
            "Estado de vinculación no reconocido."
        }
        // When present, the comparison code must be exactly six digits, for example "042917".
        require(reply.comparisonCode == null || Regex("[0-9]{6}").matches(reply.comparisonCode)) { "Código de comparación no válido." }
        val updated = PendingEnrollment(
            company = pending.company,
            deviceSecret = pending.deviceSecret,
            invitation = null,
            requestId = reply.id,
            status = reply.status,
            comparisonCode = reply.comparisonCode,
            expiresAt = reply.expiresAt,
            sessionActivationEnabled = reply.sessionActivationEnabled,
            deviceSession = pending.deviceSession,
            sessionCommand = pending.sessionCommand,
            sessionBlocked = pending.sessionBlocked || reply.status in terminal,
        )
        store.write(updated)
        return updated.view()
    }

    override suspend fun discardTerminal(): Unit = processMutex.withLock {
        val pending = store.read() ?: throw IllegalStateException("No hay una solicitud guardada.")
        check(pending.status in terminal) { "La solicitud aún está activa. Pide a tu administrador que la revoque." }
        // A stored session or pending session command is kept for administrative recovery.
        check(pending.deviceSession == null && pending.sessionCommand == null) { "Conserva la sesión y sus datos pendientes para recuperación administrativa." }
        store.clear()
    }

    /**
     * Without a session transport, every device-session operation fails with this error.
     */
    private fun sessions(): DeviceSessionProtocol = DeviceSessionProtocol(
        trust,
        store,
        sessionTransport ?: throw IllegalStateException("Activación no disponible."),
    )

    override suspend fun activateDeviceSession(): DeviceSessionView = processMutex.withLock { sessions().activate() }

    override suspend fun renewDeviceSession(expectedGeneration: Int): DeviceSessionView = processMutex.withLock {
        sessions().renew(expectedGeneration)
    }

    override suspend fun resumeDeviceSession(): DeviceSessionView = processMutex.withLock { sessions().resume() }

    internal suspend fun operationalAccess(): OperationalDeviceAccess = processMutex.withLock {
        sessions().operationalAccess()
    }

    /** Blocks the stored session only if it still holds the given access token. */
    internal suspend fun rejectAccessIfCurrent(token: String): Unit = processMutex.withLock {
        val current = store.read()
        if (current != null && current.deviceSession?.accessToken == token) {
            // Blocks only if the token still matches, so a rejection of an older token cannot
            // block a session that has since been renewed.
            store.write(current.withSession(current.deviceSession, current.sessionCommand, true))
        }
    }

    private companion object {
        /**
         * Held in the companion, so all coordinator instances in the process share this one lock.
         */
        val processMutex = Mutex()

        val terminal = setOf("REJECTED", "REVOKED", "EXPIRED")

        fun validId(id: String): Boolean = runCatching {
            // The round trip rejects strings that UUID.fromString accepts but prints differently,
            // such as uppercase hex or unpadded groups.
            UUID.fromString(id).toString() == id
        }.getOrDefault(false)
    }
}
