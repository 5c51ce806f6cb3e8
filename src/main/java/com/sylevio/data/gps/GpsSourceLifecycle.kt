/*
 * Validates the server's GPS capabilities contract and, for each measurement envelope, resolves
 * the source binding id it must be uploaded under. Capabilities are cached in memory, and
 * invalidate forces the next call to refetch. Each binding runs an ACTIVATE or HISTORY_ONLY
 * registration whose request, ack, error code or retry time is persisted in the store's
 * registrations map. Entries are keyed by installation, boot count and mode. Once block writes a
 * blockedReason into source state, every later binding call throws that reason.
 */
package com.sylevio.data.gps

import com.sylevio.data.gps.GpsIdentity.Companion.canonicalUuid
import com.sylevio.data.gps.GpsIdentity.Companion.decimal
import java.io.IOException
import java.time.Instant
import java.util.UUID

internal class GpsSourceLifecycle(
    private val transport: GpsTransport,
    private val store: GpsRoomStore,
    private val requireActive: () -> Unit,
    private val namespace: () -> GpsNamespace,
    private val elapsedNanos: () -> Long,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) {
    private var cached: GpsCapabilities? = null
    /**
     * Epoch millis until which the cached result, or the cached failure, is reused; 0 forces a
     * refetch.
     */
    private var refreshAt = 0L
    /**
     * Thrown while the window is open but cached is null, which happens only after a failed fetch.
     */
    private var lastCode = "GPS_CONTRACT_UNSUPPORTED"
    fun invalidate() { refreshAt = 0 }

    suspend fun capabilities(force: Boolean = false): GpsCapabilities {
        requireActive()
        if (!force && nowMillis() < refreshAt) return cached ?: throw GpsFailure(lastCode)
        // A failed check is not retried for a minute; a successful one is kept for five.
        cached = null; refreshAt = nowMillis() + 60_000
        // If the transport throws here, cached stays null and refreshAt is already set, so calls
        // for the next minute fail with lastCode instead of retrying.
        val response = transport.capabilities(); requireActive()
        if (response.status != 200) { lastCode = "GPS_CONTRACT_UNSUPPORTED"; throw GpsFailure(lastCode) }
        // Any missing key, wrong type or failed require is folded into a single
        // unsupported-contract failure below.
        val value = runCatching {
            val gps = gpsObject(GpsJson.decode(response.body ?: throw IllegalArgumentException()).get("gps"))
            require(bool(gps, "enabled") && bool(gps, "durableReceipts") && bool(gps, "sourceFencing") && bool(gps, "legacyRoomIdentity"))
            // Compared as a double, so both 1 and 1.0 match.
            require((gps.getValue("contractVersions") as List<*>).any { it is Number && it.toDouble() == 1.0 })
            require(string(gps, "uploadPath") == "/api/drivers/location/v1" && string(gps, "sourcePath") == "/api/drivers/location/v1/sources")
            require(string(gps, "queuePolicy") == "LATEST_ONLY_WITH_PROTECTED_LEGACY")
            // A null activeSource means no source is active; when present, its fields are only
            // validated and the raw map is kept.
            val active = gps.getValue("activeSource")?.let(::gpsObject)?.also {
                canonicalUuid(string(it, "installationId")); decimal(it["bootCount"]); require(decimal(it["generation"]) > 0)
            }
            // evaluatedAt is parsed only to reject malformed timestamps.
            val policy = gpsObject(gps["trackingPolicy"]); Instant.parse(string(policy, "evaluatedAt"))
            GpsCapabilities(active, bool(policy, "allowed"))
        }
        if (value.isFailure) { lastCode = "GPS_CONTRACT_UNSUPPORTED"; throw GpsFailure(lastCode) }
        return value.getOrThrow().also { cached = it; refreshAt = nowMillis() + 300_000 }
    }

    /**
     * Returns null for legacy envelopes. The blockedReason check comes first, so a blocked source
     * fails even for legacy data.
     */
    suspend fun binding(envelope: GpsEnvelope, fromWorker: Boolean): String? {
        val capabilities = capabilities(); val ns = namespace(); val sourceState = store.sourceState()
        (sourceState["blockedReason"] as? String)?.let { throw GpsFailure(it) }
        if (envelope.legacy) return null
        val m = gpsObject(envelope.wire["measurement"])
        // A measurement from another installation id or a future boot cannot be bound to this
        // namespace.
        if (string(m, "installationId") != ns.installationId) throw IllegalStateException("GPS_RESTORE_REVIEW_REQUIRED")
        val boot = decimal(m["bootCount"]); if (boot > ns.bootCount) throw IllegalStateException("GPS_SOURCE_IDENTITY_UNAVAILABLE")
        capabilities.active?.let { if (it["installationId"] != ns.installationId) { block("GPS_SOURCE_SUPERSEDED"); throw GpsFailure("GPS_SOURCE_SUPERSEDED") } }
        val registrations = sourceState["registrations"]?.let(::gpsObject).orEmpty()
        val activeKey = "${ns.installationId}:$boot:ACTIVATE"
        val activeEntry = registrations[activeKey]?.let(::gpsObject)
        val activeAck = activeEntry?.get("ack")?.let(::gpsObject)
        // bootCount is compared as a string because requests and acks store numbers as strings.
        if (activeAck != null && boot == ns.bootCount) {
            val active = capabilities.active
            if (active == null ||
                active["installationId"] != ns.installationId ||
                active["bootCount"] != "$boot" ||
                active["generation"] != activeAck["generation"]
            ) {
                block("GPS_SOURCE_SUPERSEDED")
                throw GpsFailure("GPS_SOURCE_SUPERSEDED")
            }
            return string(activeAck, "bindingId")
        }
        // An ACTIVATE entry without an ack is resumed. Otherwise only current-boot calls not made
        // from the worker activate. For example, with ns.bootCount 7, a boot-5 measurement uses
        // key "<id>:5:HISTORY_ONLY".
        val mode = when {
            activeEntry != null && activeAck == null -> "ACTIVATE"
            boot == ns.bootCount && !fromWorker -> "ACTIVATE"
            else -> "HISTORY_ONLY"
        }
        // A fresh activation is refused when the server's active source is already on the same or
        // a later boot. For example, active bootCount 7 against boot 7 with no local entry gives
        // recovery required.
        if (mode == "ACTIVATE" && activeEntry == null && capabilities.active != null && decimal(capabilities.active["bootCount"]) >= boot) { block("GPS_SOURCE_RECOVERY_REQUIRED"); throw GpsFailure("GPS_SOURCE_RECOVERY_REQUIRED") }
        val key = "${ns.installationId}:$boot:$mode"
        // The request is persisted before it is sent, so retries reuse the same registrationId and
        // minElapsedNanos.
        val entry = registrations[key]?.let(::gpsObject) ?: run {
            requireActive(); val items = linkedMapOf<String, Any?>(
            "registrationId" to UUID.randomUUID().toString(), "installationId" to ns.installationId, "bootCount" to "$boot",
            "minElapsedNanos" to (if (mode == "ACTIVATE") elapsedNanos().toString() else "0"), "requestedAtMillis" to nowMillis().toString(),
            "expectedActiveGeneration" to (if (mode == "ACTIVATE") capabilities.active?.get("generation") ?: "0" else "0"), "mode" to mode,
        )
            mapOf("request" to items).also { saveEntry(key, it) } }
        entry["ack"]?.let { return string(gpsObject(it), "bindingId") }
        (entry["errorCode"] as? String)?.let { throw GpsFailure(it) }
        val retryAt = (entry["retryAt"] as? String)?.toLongOrNull() ?: 0L
        // The failure carries the remaining wait in millis.
        if (retryAt > nowMillis()) throw GpsFailure("GPS_SOURCE_BACKOFF", false, retryAt - nowMillis())
        val request = gpsObject(entry["request"])
        requireActive()
        // A network error schedules a retry in 5 seconds and is rethrown.
        val response = try { transport.register(request) } catch (ex: IOException) { saveEntry(key, entry + ("retryAt" to "${nowMillis() + 5_000}")); throw ex }
        requireActive()
        if (response.status != 200) {
            // Falls back to the status code when the body has no code, e.g. 503 becomes
            // "GPS_SOURCE_HTTP_503".
            val code = runCatching { string(GpsJson.decode(response.body ?: throw IllegalArgumentException()), "code") }.getOrNull() ?: "GPS_SOURCE_HTTP_${response.status}"
            // 409, 410 and 422 store the code permanently and block the source; any other status
            // retries after 60 seconds.
            val terminal = response.status in setOf(409, 410, 422)
            saveEntry(key, entry + if (terminal) mapOf("errorCode" to code) else mapOf("retryAt" to "${nowMillis() + 60_000}"))
            invalidate(); if (terminal) block(code); throw GpsFailure(code)
        }
        val ack = runCatching {
            val item = GpsJson.decode(response.body ?: throw IllegalArgumentException())
            version(item, "contractVersion", 1)
            // The ack must echo the request's identity fields exactly.
            listOf("registrationId", "installationId", "bootCount", "minElapsedNanos", "mode").forEach { require(item.getValue(it) == request.getValue(it)) }
            canonicalUuid(string(item, "bindingId")); require(decimal(item["generation"]) > 0)
            // retainUntil must be at least 90 days after registeredAt; 89 days blocks the source
            // with a protocol error.
            require(Instant.parse(string(item, "retainUntil")) >= Instant.parse(string(item, "registeredAt")).plusSeconds(90 * 86_400)); item
        }.getOrNull() ?: run { block("GPS_SOURCE_PROTOCOL_ERROR"); throw GpsFailure("GPS_SOURCE_PROTOCOL_ERROR") }
        saveEntry(key, entry + ("ack" to ack)); invalidate()
        if (mode != "ACTIVATE") return string(ack, "bindingId")
        // A forced refresh confirms that the server now holds this registration as the active
        // source.
        val active = capabilities(true).active
        if (active != null && active["installationId"] == ns.installationId && active["bootCount"] == "$boot" && active["generation"] == ack["generation"]) return string(ack, "bindingId")
        block("GPS_SOURCE_SUPERSEDED"); throw GpsFailure("GPS_SOURCE_SUPERSEDED")
    }

    /**
     * Persists the reason that binding rethrows on every later call.
     */
    suspend fun block(code: String) { invalidate(); store.updateSource { it + ("blockedReason" to code) } }

    /**
     * True only for a current-boot envelope that carries the bindingId of the stored ACTIVATE ack.
     */
    suspend fun isCurrentActivation(envelope: GpsEnvelope): Boolean {
        if (envelope.legacy) return false; val ns = namespace(); val m = gpsObject(envelope.wire["measurement"])
        if (m["installationId"] != ns.installationId || decimal(m["bootCount"]) != ns.bootCount) return false
        val ack = store.sourceState()["registrations"]?.let(::gpsObject)?.get("${ns.installationId}:${ns.bootCount}:ACTIVATE")?.let(::gpsObject)?.get("ack")?.let(::gpsObject)
        return ack != null && ack["bindingId"] == gpsObject(envelope.wire["transport"])["sourceBindingId"]
    }

    /**
     * Replaces a single registration entry and keeps the others and the rest of the source state.
     */
    private suspend fun saveEntry(key: String, value: Map<String, Any?>) = store.updateSource { state ->
        val registrations = state["registrations"]?.let(::gpsObject).orEmpty(); state + ("registrations" to (registrations + (key to value)))
    }
}
