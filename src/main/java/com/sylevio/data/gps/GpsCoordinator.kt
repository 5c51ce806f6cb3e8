/*
 * Queues GPS samples in a local store and uploads them one at a time from a single background
 * loop, handing each caller its outcome through a deferred result. submit builds an envelope from
 * the sample's measurement and context, admits it under stateMutex, registers a waiter and signals
 * the conflated wake channel. sync flags stored rows for a worker retry and signals the same loop.
 * drain picks a due row, marks it IN_FLIGHT, uploads it, and then either retires it and caches the
 * ack, or records a backoff and the failure. stateMutex guards the store, the waiters and the ack
 * cache, and close fails any waiter that is still open with a pending result.
 */
package com.sylevio.data.gps

import com.sylevio.data.datasource.local.entity.PendingLocationEntity
import com.sylevio.domain.model.LocationSample
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The isCurrentContext default returns true, so unless a caller supplies it, a duplicate
 * measurement is never treated as superseded by context.
 */
internal class GpsCoordinator(
    private val owner: String,
    private val store: GpsRoomStore,
    private val source: GpsSourceLifecycle,
    private val transport: GpsTransport,
    private val requireActive: () -> Unit,
    private val namespace: () -> GpsNamespace,
    private val resolveDriver: suspend () -> String,
    private val scheduleRetry: () -> Unit,
    private val onApplied: suspend () -> Unit,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val isCurrentContext: suspend (GpsContext) -> Boolean = { true },
) {
    // Dispatchers.IO runs the store and network calls made by the drain loop.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val stateMutex = Mutex()
    // A conflated channel keeps at most one pending signal. Because drain keeps looping until no
    // row is due, one signal covers every row admitted before it.
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private data class Waiter(val hash: String, val result: CompletableDeferred<Result<Unit>>)
    // Waiters are keyed by envelope id and keep the payload hash, so a second submit with the same
    // id can be told apart as a joiner or a conflict.
    private val waiters = LinkedHashMap<String, Waiter>()
    private val ackCache = GpsAckCache()
    // This counts non-legacy uploads since the last legacy upload and drives the fairness rule in
    // drain.
    private var normalCompletions = 0
    private val state = MutableStateFlow("GPS_WAITING_FOR_MEASUREMENT")
    val diagnosticState: StateFlow<String> = state.asStateFlow()

    init {
        scope.launch {
            try {
            // Cancellation is rethrown so the loop ends. Any other failure fails every waiter,
            // schedules a retry and leaves the loop waiting for the next signal.
            for (signal in wake) try { drain() } catch (throwable: CancellationException) { throw throwable } catch (throwable: Exception) {
                state.value = (throwable as? GpsFailure)?.code ?: "GPS_LOCAL_STATE_ERROR"
                stateMutex.withLock {
                    waiters.values.forEach { it.result.complete(Result.failure(throwable)) }
                    waiters.clear()
                }
                scheduleRetry()
            }
            } finally {
                // On close, awaiting callers get a pending result and their rows stay stored.
                withContext(NonCancellable) {
                    // NonCancellable is needed because the coroutine is already cancelled here and
                    // withLock suspends.
                    stateMutex.withLock {
                        waiters.values.forEach { it.result.complete(Result.failure(GpsFailure("GPS_PENDING_RETRY"))) }
                        waiters.clear()
                    }
                }
            }
        }
    }

    // Returns at once for a cached ack, a conflict, a supersession, a deferred upload or a row
    // still backing off. Otherwise it suspends until drain completes the waiter.
    suspend fun submit(sample: LocationSample, uploadNow: Boolean = true): Result<Unit> {
        requireActive()
        // The lambda returns from submit itself, so a missing measurement yields a failure result
        // instead of throwing.
        val measurement = requireNotNull(sample.measurement) {
            return Result.failure(GpsFailure("LOCATION_MEASUREMENT_INVALID"))
        }
        val selected = namespace()
        // A measurement from another installation, or from a later boot than the selected
        // namespace, is refused.
        if (measurement.installationId != selected.installationId || measurement.bootCount > selected.bootCount) {
            return Result.failure(GpsFailure("GPS_RESTORE_REVIEW_REQUIRED"))
        }

        val stored = store.sourceState()
        // The driver comes from the stored source state first, then from the sample, then from
        // resolveDriver.
        val driver = stored["driverId"] as? String ?: sample.driverId ?: resolveDriver()
        // The return value is unused, so this line matters only if canonicalUuid throws.
        GpsIdentity.canonicalUuid(driver)
        if (sample.driverId != null && sample.driverId != driver) {
            return Result.failure(GpsFailure("GPS_DRIVER_IDENTITY_CHANGED"))
        }
        // Ids are kept only for the matching operation. For example, "PICKUP" keeps pickupId and
        // purchaseId and drops deliveryId, while "IDLE_DRIVER" also drops routeId.
        val operation = sample.operationTypeOverride ?: sample.operationType?.name ?: "IDLE_DRIVER"
        val context = GpsContext(owner, driver, operation,
            sample.deliveryId.takeIf { operation == "DELIVERY" },
            sample.pickupId.takeIf { operation == "PICKUP" },
            sample.purchaseId.takeIf { operation == "PICKUP" },
            sample.vehicleId,
            sample.routeId.takeIf { operation != "IDLE_DRIVER" })
        val identity = GpsIdentity.v1(measurement, context, sample.networkSource ?: "UNKNOWN")
        val envelope = GpsEnvelope.from(identity)
        lateinit var waiter: CompletableDeferred<Result<Unit>>
        // A null result from this block means a waiter was set and the caller must await it.
        val immediate: Result<Unit>? = stateMutex.withLock {
            requireActive()
            // A failing cache lookup is handled as a payload conflict.
            val cached = runCatching { ackCache.get(envelope.id, envelope.hash) }
            if (cached.isFailure) {
                store.bind(selected, driver)
                store.parkConflict(sample, envelope)
                state.value = "PAYLOAD_CONFLICT"
                return@withLock Result.failure(GpsFailure("PAYLOAD_CONFLICT", park = true))
            }
            // An id and hash already acknowledged return the cached verdict without uploading
            // again.
            cached.getOrNull()?.let { return@withLock terminalResult(it) }
            val existing = waiters[envelope.id]
            if (existing != null) {
                // The same id with a different hash is parked, and the caller already waiting on
                // it gets the same conflict.
                if (existing.hash != envelope.hash) {
                    store.parkConflict(sample, envelope)
                    val conflict = Result.failure<Unit>(GpsFailure("PAYLOAD_CONFLICT", park = true))
                    existing.result.complete(conflict)
                    waiters.remove(envelope.id)
                    state.value = "PAYLOAD_CONFLICT"
                    return@withLock conflict
                }
                // An identical payload already in flight joins the existing waiter.
                waiter = existing.result
                return@withLock null
            }
            store.bind(selected, driver)
            val snapshot = store.pending()
            // A duplicate is another pending normal row with a different id that carries the same
            // measurementId.
            val hasDuplicate = snapshot.any { entity ->
                entity.syncState == "PENDING" &&
                    entity.clientLocationId != envelope.id &&
                    entity.clientLocationId?.startsWith("c1:") == true &&
                    entity.envelopeJson?.let { GpsEnvelope.decode(it).wire["measurementId"] } == envelope.wire["measurementId"]
            }
            if (hasDuplicate && !isCurrentContext(context)) {
                store.contextSuperseded()
                return@withLock Result.failure(GpsFailure("SUPERSEDED_BY_CONTEXT"))
            }
            val inserted = store.admit(sample, envelope)
                ?: return@withLock Result.failure(GpsFailure("GPS_SAMPLE_SUPERSEDED"))
            // admit may have removed other rows, so any waiter whose row is gone is failed as
            // superseded.
            val retainedKeys = store.pending().mapNotNull { it.clientLocationId }.toSet()
            waiters.keys.toList().filterNot { it in retainedKeys }.forEach { staleId ->
                waiters.remove(staleId)?.result?.complete(Result.failure(GpsFailure("GPS_SAMPLE_SUPERSEDED")))
            }
            if (!uploadNow) {
                scheduleRetry()
                return@withLock Result.failure(GpsFailure("GPS_PENDING_RETRY"))
            }
            // The inserted row's local fields may carry a retryAt and errorCode from earlier
            // attempts at the same id.
            val local = GpsEnvelope.decode(requireNotNull(inserted.envelopeJson)).local
            // Parked rows and rows still backing off are left to the scheduled retry.
            if (inserted.syncState == "PARKED" ||
                (local["retryAt"] as? String)?.toLongOrNull()?.let { it > nowMillis() } == true
            ) {
                scheduleRetry()
                return@withLock Result.failure(GpsFailure(local["errorCode"] as? String ?: "GPS_PENDING_RETRY"))
            }
            waiter = CompletableDeferred<Result<Unit>>()
            waiters[envelope.id] = Waiter(envelope.hash, waiter)
            null
        }
        immediate?.let { return it }
        // The signal is sent after the lock is released. The drain loop then takes the lock
        // itself.
        wake.trySend(Unit)
        return waiter.await()
    }

    // Succeeds only when nothing is pending. Otherwise it flags rows that are not parked and have
    // no waiter, wakes the loop and reports a pending retry, even though uploads follow.
    suspend fun sync(): Result<Unit> {
        requireActive()
        val selected = namespace()
        val stored = store.sourceState()
        val driver = stored["driverId"] as? String ?: resolveDriver()
        val empty = stateMutex.withLock {
            store.bind(selected, driver)
            val rows = store.pending()
            if (rows.isEmpty()) return@withLock true
            rows.filter { it.syncState != "PARKED" && it.clientLocationId != null && it.clientLocationId !in waiters }.forEach { entity ->
                val decoded = GpsEnvelope.decode(requireNotNull(entity.envelopeJson))
                store.update(entity.copy(envelopeJson = decoded.updateLocal("workerRetry" to true).encode()))
            }
            false
        }
        if (empty) return Result.success(Unit)
        wake.trySend(Unit)
        return Result.failure(GpsFailure("GPS_PENDING_RETRY"))
    }

    fun close() { scope.cancel(); wake.close() }
    fun captureBlocked(code: String) { state.value = code }

    // Each pass uploads at most one row and returns only when no row is due.
    private suspend fun drain() {
        while (true) {
            requireActive()
            var next = stateMutex.withLock {
                val rows = store.pending()
                val parked = rows.any { it.clientLocationId?.startsWith("c1:") == true && it.syncState == "PARKED" }
                // retryAtOf yields 0 when no retryAt is stored, so such rows are always due.
                val due = rows.filter { it.syncState in setOf("PENDING", "IN_FLIGHT") && it.envelopeJson != null && retryAtOf(it) <= nowMillis() }
                // Any parked normal row blocks every normal upload. Among due normal rows, the
                // last one pending returns is picked.
                val normal = if (parked) null else due.lastOrNull { it.clientLocationId?.startsWith("c1:") == true }
                val legacy = due.firstOrNull { it.clientLocationId?.startsWith("c0:") == true }
                // Legacy rows go first when no normal row is due or after ten normal completions.
                val selected = if (legacy != null && (normal == null || normalCompletions >= 10)) legacy else normal
                if (selected == null) {
                    // With nothing due, every waiter is failed. Their rows stay stored for the
                    // scheduled retry.
                    waiters.values.forEach { it.result.complete(Result.failure(GpsFailure(if (parked) "GPS_NORMAL_PENDING_PARKED" else "GPS_PENDING_RETRY"))) }
                    waiters.clear(); return
                }
                // The row is marked IN_FLIGHT before the lock is released, and this copy becomes
                // next.
                selected.copy(syncState = "IN_FLIGHT").also { store.update(it) }
            }
            var envelope = GpsEnvelope.decode(requireNotNull(next.envelopeJson))
            var retiredWaiter: Waiter? = null
            val outcome: Result<Unit> = try {
                requireActive()
                val bindingId = source.binding(envelope, envelope.local["workerRetry"] == true)
                requireActive()
                // For non-legacy envelopes, the binding id is written into the transport object
                // and saved, so the stored row matches the payload being sent.
                if (!envelope.legacy) {
                    envelope = envelope.copy(wire = envelope.wire +
                        ("transport" to gpsObject(envelope.wire["transport"]) + ("sourceBindingId" to bindingId)))
                    next = next.copy(envelopeJson = envelope.encode())
                    stateMutex.withLock { store.update(next) }
                }
                requireActive()
                val response = transport.upload(envelope.wire)
                requireActive()
                if (response.status != 200) throw response.toFailure()
                // An unreadable ack invalidates the source and parks the row.
                val ack = try { GpsAckParser.parse(response.status, response.body, envelope) } catch (throwable: Exception) {
                    source.invalidate()
                    throw GpsFailure("GPS_PROTOCOL_ERROR", park = true)
                }
                val latest = stateMutex.withLock {
                    val current = store.byId(envelope.id)
                    // A row parked meanwhile by a conflicting submit is not retired. Instead it
                    // goes through the failure path.
                    if (current?.syncState == "PARKED") throw GpsFailure("PAYLOAD_CONFLICT", park = true)
                    val isLatest = store.isLatest(envelope)
                    store.retire(next)
                    // The waiter is taken out here, and its outcome is delivered after the lock.
                    retiredWaiter = waiters.remove(envelope.id)
                    ackCache.put(envelope.id, envelope.hash, ack)
                    isLatest
                }
                // onApplied and pause handling apply only to a first application of the latest
                // row, not to duplicates.
                if (ack.originalOutcome == "NEW_APPLIED" && !ack.duplicate && latest) onApplied()
                if (ack.pauseTracking && !ack.duplicate && latest) {
                    val currentPolicy = runCatching { source.capabilities(true) }.getOrNull()
                    state.value = if (currentPolicy != null && !currentPolicy.policyAllowed) "GPS_CURRENT_POLICY_PAUSED" else "GPS_RECEIPT_REJECTED"
                } else {
                    state.value = "GPS_${ack.originalOutcome}"
                }
                if (ack.reason == "INACTIVE_SOURCE" && source.isCurrentActivation(envelope)) {
                    source.block("GPS_SOURCE_SUPERSEDED")
                }
                if (envelope.legacy) normalCompletions = 0 else normalCompletions += 1
                terminalResult(ack)
            } catch (throwable: CancellationException) {
                // A waiter taken out at retire is no longer in waiters, so close's sweep cannot reach it.
                retiredWaiter?.result?.complete(Result.failure(GpsFailure("GPS_PENDING_RETRY")))
                throw throwable
            } catch (throwable: Exception) {
                // IOExceptions become an unparked network retry. Any other non-GpsFailure is
                // parked as a local protocol error.
                val failure = throwable as? GpsFailure ?: GpsFailure(
                    if (throwable is IOException) "GPS_NETWORK_RETRY" else "GPS_LOCAL_PROTOCOL_ERROR",
                    park = throwable !is IOException,
                )
                state.value = failure.code
                val attempts = ((envelope.local["attempts"] as? Number)?.toInt() ?: 0) + 1
                // The delay doubles from 5 s and is capped at 300 s. Attempt 1 gives 5000, attempt
                // 3 gives 20000, and attempt 7 gives 320000, capped to 300000.
                val exactBackoff = minOf(5_000L * (1L shl (attempts - 1).coerceIn(0, 6)), 300_000L)
                // Jitter adds 0 to exactBackoff/5 ms, e.g. 0 to 1000 on attempt 1. A longer server
                // retry delay wins.
                val delay = maxOf(failure.retryAfterMillis, exactBackoff + Random.nextLong(exactBackoff / 5 + 1))
                envelope = envelope.updateLocal("attempts" to attempts, "errorCode" to failure.code,
                    "retryAt" to (nowMillis() + delay).toString())
                stateMutex.withLock { store.fail(next, envelope, failure.park) }
                scheduleRetry()
                Result.failure(failure)
            }
            // Delivers the outcome both to a waiter retired at success and to any waiter still
            // registered after a failure.
            retiredWaiter?.result?.complete(outcome)
            stateMutex.withLock {
                waiters.remove(envelope.id)?.result?.complete(outcome)
            }
        }
    }

    // A missing or unparsable retryAt gives 0, which makes the row due now.
    private fun retryAtOf(entity: com.sylevio.data.datasource.local.entity.PendingLocationEntity): Long =
        entity.envelopeJson?.let { GpsEnvelope.decode(it).local["retryAt"] as? String }?.toLongOrNull() ?: 0L

    private fun GpsHttpResult.toFailure(): GpsFailure {
        // The error code comes from the body's "code" field, falling back to GPS_HTTP_ plus the
        // status.
        val code = runCatching { string(GpsJson.decode(requireNotNull(body)), "code") }.getOrNull() ?: "GPS_HTTP_$status"
        // An unsupported contract invalidates the source and waits at least 60 s.
        if (status == 404 || status == 426) { source.invalidate(); return GpsFailure("GPS_CONTRACT_UNSUPPORTED", retryAfterMillis = 60_000) }
        if (status == 409 && code == "SOURCE_REGISTRATION_REQUIRED") { source.invalidate(); return GpsFailure(code) }
        // Auth, timeout, rate-limit and server errors stay unparked. Every other status parks the
        // row.
        val transient = status in setOf(401, 403, 408, 429) || status >= 500
        // Retry-After in seconds is clamped to one day, so "120" gives 120000 ms. An HTTP date
        // becomes the time until it, floored at 0. Anything else gives 0.
        val parsedDelay = retryAfter?.let { header -> header.toLongOrNull()?.coerceIn(0, 86_400)?.times(1000)
            ?: runCatching { ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() - nowMillis() }.getOrNull()?.coerceAtLeast(0) } ?: 0L
        return GpsFailure(code, park = !transient, retryAfterMillis = parsedDelay)
    }

    // An accepted ack counts as success. A rejected one fails with its reason, or
    // GPS_RECEIPT_REJECTED if it has none.
    private fun terminalResult(ack: GpsAckResult): Result<Unit> = if (ack.accepted) {
        Result.success(Unit)
    } else {
        Result.failure(GpsFailure(ack.reason ?: "GPS_RECEIPT_REJECTED"))
    }
}
