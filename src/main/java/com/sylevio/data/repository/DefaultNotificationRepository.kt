/*
 * Keeps a local store of driver notifications fed by a Socket.IO connection. connect opens one
 * socket per session token, and each server event is turned by a builder into a notification
 * entity. handleRealtimeEvent then writes that entity to the database on a background scope, shows
 * a system alert and may ask the owner to refresh deliveries. Reads are the DAO's flows mapped to
 * domain objects. The socket and token are shared state guarded by connectionLock, and the
 * ownerActive predicate is checked before connecting and again before each write. After
 * closeForLogout cancels the scope, launched event work no longer runs.
 */
package com.sylevio.data.repository

import android.content.Context
import android.util.Log
import com.sylevio.core.config.AppConfig
import com.sylevio.data.datasource.local.DriverDatabase
import com.sylevio.data.datasource.local.entity.DriverNotificationEntity
import com.sylevio.domain.model.DriverNotification
import com.sylevio.domain.model.DriverNotificationSeverity
import com.sylevio.domain.repository.NotificationRepository
import io.socket.client.IO
import io.socket.client.Socket
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

/**
 * onDeliveryEvent is an optional refresh hook, ownerActive gates all side effects, and
 * publishIfActive wraps the user-visible alert; by default publishIfActive runs the action only
 * while ownerActive returns true. apiBaseUrl is rewritten into the socket URL by resolveSocketUrl.
 */
class DefaultNotificationRepository(
    private val context: Context,
    private val database: DriverDatabase,
    private val onDeliveryEvent: (suspend () -> Unit)? = null,
    private val ownerActive: () -> Boolean = { true },
    private val publishIfActive: (() -> Unit) -> Unit = { action ->
        if (ownerActive()) {
            action()
        }
    },
    private val apiBaseUrl: String = AppConfig.baseUrl
) : NotificationRepository {
    // The long-lived notifier is given the application context rather than whatever context was
    // passed in.
    private val appContext = context.applicationContext
    // SupervisorJob keeps one failed event coroutine from cancelling the others, and the IO
    // dispatcher carries the database writes off the socket thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Guards replacement of socket and activeToken across connect, disconnect and closeForLogout
    // so two callers cannot each build a socket.
    private val connectionLock = Any()
    private val notifier = DriverAlertNotifier(appContext)

    @Volatile
    private var socket: Socket? = null
    @Volatile
    private var activeToken: String? = null
    // Epoch millis of the last refresh request. Because it starts at 0, the first relevant event
    // always passes the throttle.
    @Volatile
    private var lastDeliveryRefreshRequestAt: Long = 0L

    override fun observeNotifications(): Flow<List<DriverNotification>> =
        database.driverNotificationDao().observeNotifications().map { items ->
            items.map { item -> item.toDomain() }
        }

    override fun observeUnreadCount(): Flow<Int> =
        database.driverNotificationDao().observeUnreadCount()

    // No suspension happens inside the synchronized block, so holding a plain monitor here is
    // allowed in a suspend function.
    override suspend fun connect(sessionToken: String) {
        synchronized(connectionLock) {
            if (!ownerActive()) {
                return
            }
            // Calling connect twice with the same token while connected does nothing. Calling it
            // with the same token after the socket dropped, or with a new token, closes the old
            // socket and opens a fresh one.
            if (sessionToken == activeToken && socket?.connected() == true) {
                return
            }

            // The old socket's listeners are removed first, so events from it can no longer reach
            // the database once the new socket exists.
            disconnectLocked()

            val nextSocket = createSocket(sessionToken)
            socket = nextSocket
            activeToken = sessionToken
            nextSocket.connect()
        }
    }

    override suspend fun disconnect() {
        synchronized(connectionLock) {
            disconnectLocked()
        }
    }

    override suspend fun markAsRead(notificationId: String) {
        database.driverNotificationDao().markAsRead(notificationId)
    }

    override suspend fun markAllAsRead() {
        database.driverNotificationDao().markAllAsRead()
    }

    // Only stored notifications are deleted; the socket connection is left as it is.
    override suspend fun clear() {
        database.driverNotificationDao().clear()
    }

    // forceNew gives each call its own manager instead of a cached one for the same URL. Only the
    // websocket transport is allowed, with no polling fallback. The token goes in both the
    // handshake auth payload and an Authorization header, and it is fixed for this socket's
    // reconnections, so a new token requires another connect.
    private fun createSocket(sessionToken: String): Socket {
        val options = IO.Options.builder()
            .setReconnection(true)
            .setForceNew(true)
            .setTransports(arrayOf("websocket"))
            .build().apply {
                auth = mapOf("token" to sessionToken)
                extraHeaders = mapOf("Authorization" to listOf("Bearer $sessionToken"))
            }

        val nextSocket = IO.socket(resolveSocketUrl(apiBaseUrl), options)
        // Each listener takes the first argument as a JSONObject. A missing or non-object argument
        // makes the builder return null, which handleRealtimeEvent ignores.
        nextSocket.on("operational_alert") { args ->
            handleRealtimeEvent(buildOperationalAlert(args.firstOrNull() as? JSONObject))
        }
        nextSocket.on("route_assigned") { args ->
            handleRealtimeEvent(buildRouteAssignedAlert(args.firstOrNull() as? JSONObject))
        }
        nextSocket.on("delivery_status_updated") { args ->
            handleRealtimeEvent(buildDeliveryStatusAlert(args.firstOrNull() as? JSONObject))
        }
        // This is the only event that sets resetOperationGroup, which also wipes pending local
        // proof and status rows.
        nextSocket.on("operation_reset_by_admin") { args ->
            handleRealtimeEvent(
                notification = buildOperationResetAlert(args.firstOrNull() as? JSONObject),
                resetOperationGroup = true
            )
        }
        nextSocket.on("delivery_reprogrammed") { args ->
            handleRealtimeEvent(buildReprogrammedAlert(args.firstOrNull() as? JSONObject))
        }
        nextSocket.on("delivery_cancelled") { args ->
            handleRealtimeEvent(buildCancelledAlert(args.firstOrNull() as? JSONObject))
        }

        return nextSocket
    }

    // Caller must hold connectionLock. off() runs first so no handler fires during shutdown.
    // Clearing activeToken ensures the next connect never takes the reuse path.
    private fun disconnectLocked() {
        socket?.off()
        socket?.disconnect()
        socket?.close()
        socket = null
        activeToken = null
    }

    // Runs on the socket's event thread and hands the work to scope. ownerActive is checked here
    // and again inside the coroutine because the owner may go inactive before the coroutine
    // starts.
    private fun handleRealtimeEvent(
        notification: DriverNotificationEntity?,
        resetOperationGroup: Boolean = false
    ) {
        if (notification == null) {
            return
        }
        if (!ownerActive()) {
            return
        }

        scope.launch {
            if (!ownerActive()) {
                return@launch
            }
            // Grouping falls back to deliveryId when operationId is absent; the status, reset,
            // reprogram and cancel builders already set both fields to the same value.
            val operationId = notification.operationId ?: notification.deliveryId
            // A reset deletes pending proofs, pending statuses and earlier notifications for the
            // operation. All of this happens before the upsert, so the new reset notice is the one
            // row left in the group.
            if (resetOperationGroup && !operationId.isNullOrBlank()) {
                database.pendingProofDao().deleteByDeliveryId(operationId)
                database.pendingStatusDao().deleteByDeliveryId(operationId)
                val archivedCount = database.driverNotificationDao().deleteByOperation(operationId)
                Log.i(
                    "SSIL_NOTIFICATION",
                    "SSIL_NOTIFICATION_GROUP_RESET operationType=${notification.operationType ?: "unknown"} operationId=$operationId archivedCount=$archivedCount newNotificationCreated=true clearedLocalClosure=true clearedCurrentEvidence=true"
                )
            } else if (
                notification.isCancellationSignal() &&
                !operationId.isNullOrBlank()
            ) {
                val archivedCount = database.driverNotificationDao().deleteByOperation(operationId)
                Log.i(
                    "SSIL_NOTIFICATION",
                    "SSIL_NOTIFICATION_GROUP_CANCELLED operationType=${notification.operationType ?: "unknown"} operationId=$operationId archivedCount=$archivedCount newNotificationCreated=true"
                )
            }
            // Upsert keyed on the entity id, so a repeated event with the same fallbackId
            // overwrites its row instead of adding a duplicate.
            database.driverNotificationDao().upsert(notification)
            // The notice is stored even when the alert is suppressed, so the list stays complete.
            publishIfActive {
                notifier.show(notification)
            }
            maybeRefreshDeliveries(notification)
        }
    }

    // Every builder except the operational one emits a type in the set below. Only an operational
    // alert with a custom type and no delivery entity is skipped, for example type "weather" with
    // entityType "route".
    private suspend fun maybeRefreshDeliveries(notification: DriverNotificationEntity) {
        if (!ownerActive()) {
            return
        }
        val refreshCallback = onDeliveryEvent ?: return
        val isDeliveryRelevant = notification.deliveryId != null || notification.type in setOf(
            "route_assigned",
            "delivery_status_updated",
            "delivery_reprogrammed",
            "delivery_cancelled",
            "operation_reset_by_admin",
            "operational_alert"
        )
        if (!isDeliveryRelevant) {
            return
        }

        // Throttle refresh requests to at most one every 5 seconds.
        val now = System.currentTimeMillis()
        // With requests at 10000, 13000 and 15000 ms, the one at 13000 is skipped because 3000 <
        // 5000, and the one at 15000 passes. Skipped events do not move the timestamp, so they
        // never extend the window.
        if (now - lastDeliveryRefreshRequestAt < 5_000L) {
            return
        }

        lastDeliveryRefreshRequestAt = now
        // Failures from the callback are swallowed so they cannot fail the event coroutine after
        // the notification is already saved.
        runCatching { refreshCallback() }
    }

    /**
     * Detiene de inmediato el socket y las corrutinas del repositorio actual.
     */
    fun closeForLogout() {
        // Holding the lock keeps a concurrent connect from installing a new socket between the
        // teardown and the cancel.
        synchronized(connectionLock) {
            disconnectLocked()
            // The SupervisorJob is always present, so this cancels it. In-flight event coroutines
            // stop at their next suspension, and later launches never run their body because a
            // cancelled scope cannot be restarted.
            scope.coroutineContext[Job]?.cancel()
        }
    }

    // The payload id is used when present; otherwise fallbackId builds one from "at" and entityId.
    // Any unknown severity string is stored as is and mapped to INFO only when read.
    private fun buildOperationalAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) {
            return null
        }

        val entityId = payload.optString("entityId").takeIf { it.isNotBlank() }
        val entityType = payload.optString("entityType")
        val id = payload.optString("id").ifBlank {
            fallbackId("operational_alert", payload.optString("at"), entityId)
        }
        // Internal identifiers in the server message are masked before display, and an empty
        // result falls back to a generic text.
        val message = payload.optString("message").sanitizeVisibleNotificationText()
            .ifBlank { "Recibiste una alerta nueva." }
        val type = payload.optString("type").ifBlank { "operational_alert" }
        val severity = payload.optString("severity").ifBlank { "INFO" }
        // deliveryId and operationId require entityType to be exactly "delivery", while
        // operationType compares ignoring case.
        val deliveryId = entityId.takeIf { entityType == "delivery" }
        val operationType = "DELIVERY".takeIf { entityType.equals("delivery", ignoreCase = true) }
        val operationId = entityId.takeIf { entityType == "delivery" }
        val folio = payload.resolveFolioLabel()
        val orderLabel = payload.resolveDeliveryLabel()
        val status = payload.optCleanString("status")

        return DriverNotificationEntity(
            id = id,
            title = "Alerta operativa",
            message = message,
            type = type,
            severity = severity,
            deliveryId = deliveryId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = folio,
            operationLabel = orderLabel,
            status = status,
            routeId = null,
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // The id always comes from fallbackId, even if the payload carries one. With folio F12 and
    // customer C1, the message is "Se asignó tu ruta para F12 · C1."
    private fun buildRouteAssignedAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) {
            return null
        }

        val routeId = payload.optString("routeId").takeIf { it.isNotBlank() }
        val folio = payload.resolveFolioLabel()
        val customer = payload.optString("customerName").takeIf { it.isNotBlank() }
        val id = fallbackId("route_assigned", payload.optString("at"), routeId)
        val message = buildString {
            append("Se asignó tu ruta")
            if (folio != null) {
                append(" para ")
                append(folio)
            }
            if (customer != null) {
                append(" · ")
                append(customer)
            }
            append(".")
        }

        return DriverNotificationEntity(
            id = id,
            title = "Ruta asignada",
            message = message,
            type = "route_assigned",
            severity = "INFO",
            deliveryId = null,
            operationType = null,
            operationId = null,
            displayFolio = folio,
            operationLabel = null,
            status = null,
            routeId = routeId,
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // operationId prefers operationId, then pickupId, then deliveryId, and that value is also
    // stored as deliveryId, so pickups keep their pickup id in that field.
    private fun buildDeliveryStatusAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) {
            return null
        }

        val deliveryId = payload.optCleanString("deliveryId")
        val status = payload.optCleanString("status") ?: "ACTUALIZADO"
        val folio = payload.resolveFolioLabel()
        val orderLabel = payload.resolveDeliveryLabel()
        val customer = payload.optCleanString("customerName")
        val isPickup = payload.isPickupOperation()
        val operationType = if (isPickup) "PICKUP" else "DELIVERY"
        val operationId = payload.optCleanString("operationId")
            ?: payload.optCleanString("pickupId")
            ?: deliveryId

        // A missing folio or id only logs a warning; the entity is still built, with placeholder
        // text and, when both timestamp and id are absent, a time-based id.
        if (folio == null || operationId == null) {
            Log.w(
                "SSIL_NOTIFICATION",
                "SSIL_NOTIFICATION_PAYLOAD_MISSING_FIELD type=delivery_status_updated operationType=$operationType operationId=${operationId ?: "none"} deliveryId=${deliveryId ?: "none"} folio=${folio ?: "none"} status=$status"
            )
        }

        return DriverNotificationEntity(
            id = fallbackId("delivery_status_updated", payload.optString("at"), operationId),
            title = if (isPickup) "Orden de compra · Ver detalles" else "Entrega de material · Ver detalles",
            message = buildDriverStatusMessage(
                isPickup = isPickup,
                folio = folio,
                orderLabel = orderLabel,
                customer = customer,
                status = status
            ),
            type = "delivery_status_updated",
            severity = "INFO",
            deliveryId = operationId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = folio,
            operationLabel = orderLabel,
            status = status,
            routeId = null,
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // The status defaults to CREADO. For a pickup with no folio or label, the message reads "La
    // recolección fue reiniciada por administración. Vuelve a revisar la operación."
    private fun buildOperationResetAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) {
            return null
        }

        val deliveryId = payload.optCleanString("deliveryId")
        val status = payload.optCleanString("status") ?: "CREADO"
        val folio = payload.resolveFolioLabel()
        val orderLabel = payload.resolveDeliveryLabel()
        val isPickup = payload.isPickupOperation()
        val operationType = if (isPickup) "PICKUP" else "DELIVERY"
        val operationId = payload.optCleanString("operationId")
            ?: payload.optCleanString("pickupId")
            ?: deliveryId
        val title = if (isPickup) "Recolección reiniciada" else "Entrega reiniciada"
        val message = buildString {
            append(folio ?: if (isPickup) "La recolección" else "La entrega")
            if (!orderLabel.isNullOrBlank()) {
                append(" · ")
                append(orderLabel)
            }
            append(" fue reiniciada por administración. Vuelve a revisar la operación.")
        }

        return DriverNotificationEntity(
            id = fallbackId("operation_reset_by_admin", payload.optString("at"), operationId),
            title = title,
            message = message,
            type = "operation_reset_by_admin",
            severity = "WARNING",
            deliveryId = operationId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = folio,
            operationLabel = orderLabel,
            status = status,
            routeId = null,
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // The order label and customer appear only in some branches: the label only in the fallback
    // text, and the customer only for a pickup ASIGNADO. For example, status "en_ruta", folio F12
    // and label "Entrega 2" give "F12 · Entrega 2 cambió a EN RUTA." The default ACTUALIZADO
    // status also falls into that branch.
    private fun buildDriverStatusMessage(
        isPickup: Boolean,
        folio: String?,
        orderLabel: String?,
        customer: String?,
        status: String
    ): String {
        val safeFolio = folio ?: if (isPickup) "Operación de recolección" else "Operación asignada"
        // Kotlin's uppercase() is locale-independent, so matching does not vary with the device
        // language.
        val normalizedStatus = status.uppercase()
        val subject = buildString {
            append(safeFolio)
            if (!orderLabel.isNullOrBlank()) {
                append(" · ")
                append(orderLabel)
            }
        }

        return when (normalizedStatus) {
            "ENTREGADO", "MATERIAL_REVISADO_OK", "COMPLETADO" -> {
                if (isPickup) "$safeFolio fue recolectada." else "$safeFolio fue entregada."
            }
            "NO_RECOLECTADO", "NO_ENTREGADO" -> {
                if (isPickup) "$safeFolio no pudo ser recolectada." else "$safeFolio no pudo ser entregada."
            }
            "PARCIAL", "MATERIAL_INCOMPLETO" -> {
                if (isPickup) "$safeFolio fue recolectada parcialmente." else "$safeFolio fue entregada parcialmente."
            }
            "ASIGNADO" -> {
                if (isPickup) {
                    if (!customer.isNullOrBlank()) {
                        "$safeFolio · $customer asignada a ti para recolección."
                    } else {
                        "$safeFolio asignada a ti para recolección."
                    }
                } else {
                    "$safeFolio asignada a ti para entregar."
                }
            }
            else -> {
                "$subject cambió a ${normalizedStatus.replace('_', ' ')}."
            }
        }
    }

    // The title is fixed regardless of pickup. With no folio, label "Entrega 2" and comment
    // "Lluvia", the message is "Una entrega (Entrega 2) fue reprogramada. Lluvia". Without a
    // comment it ends with no final period.
    private fun buildReprogrammedAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) return null

        val deliveryId = payload.optString("deliveryId").takeIf { it.isNotBlank() }
        val isPickup = payload.isPickupOperation()
        val operationType = if (isPickup) "PICKUP" else "DELIVERY"
        val operationId = payload.optCleanString("operationId")
            ?: payload.optCleanString("pickupId")
            ?: deliveryId
        val comment = payload.optString("comment").takeIf { it.isNotBlank() }
        val folio = payload.resolveFolioLabel()
        val orderLabel = payload.resolveDeliveryLabel()
        val id = fallbackId("delivery_reprogrammed", payload.optString("at"), operationId)

        return DriverNotificationEntity(
            id = id,
            title = "Entrega reprogramada",
            message = buildString {
                append(folio ?: "Una entrega")
                if (orderLabel != null) append(" ($orderLabel)")
                append(" fue reprogramada")
                if (comment != null) {
                    append(". ")
                    append(comment)
                }
            },
            type = "delivery_reprogrammed",
            severity = "WARNING",
            deliveryId = operationId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = folio,
            operationLabel = orderLabel,
            status = payload.optCleanString("status"),
            routeId = payload.optString("routeId").takeIf { it.isNotBlank() },
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // The status defaults to CANCELADA. Together with the fixed type, this makes
    // isCancellationSignal true, so handleRealtimeEvent clears the operation's earlier
    // notifications.
    private fun buildCancelledAlert(payload: JSONObject?): DriverNotificationEntity? {
        if (payload == null) return null

        val deliveryId = payload.optString("deliveryId").takeIf { it.isNotBlank() }
        val isPickup = payload.isPickupOperation()
        val operationType = if (isPickup) "PICKUP" else "DELIVERY"
        val operationId = payload.optCleanString("operationId")
            ?: payload.optCleanString("pickupId")
            ?: deliveryId
        val folio = payload.resolveFolioLabel()
        val orderLabel = payload.resolveDeliveryLabel()
        val id = fallbackId("delivery_cancelled", payload.optString("at"), operationId)

        return DriverNotificationEntity(
            id = id,
            title = if (isPickup) "Recolección cancelada" else "Entrega cancelada",
            message = buildString {
                append(folio ?: if (isPickup) "Una recolección" else "Una entrega")
                if (orderLabel != null) append(" ($orderLabel)")
                append(" fue cancelada.")
            },
            type = "delivery_cancelled",
            severity = "WARNING",
            deliveryId = operationId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = folio,
            operationLabel = orderLabel,
            status = payload.optCleanString("status") ?: "CANCELADA",
            routeId = payload.optString("routeId").takeIf { it.isNotBlank() },
            createdAtIso = payload.optString("at").ifBlank { Instant.now().toString() },
            isRead = false
        )
    }

    // valueOf is case-sensitive and throws for unknown names, so "warning" or "CRITICO" are read
    // back as INFO.
    private fun DriverNotificationEntity.toDomain(): DriverNotification =
        DriverNotification(
            id = id,
            title = title,
            message = message,
            type = type,
            severity = runCatching {
                DriverNotificationSeverity.valueOf(severity)
            }.getOrElse {
                DriverNotificationSeverity.INFO
            },
            deliveryId = deliveryId,
            operationType = operationType,
            operationId = operationId,
            displayFolio = displayFolio,
            operationLabel = operationLabel,
            status = status,
            routeId = routeId,
            createdAtIso = createdAtIso,
            isRead = isRead
        )

    // Joins prefix, reference and timestamp with dashes even when one is empty. For example,
    // "route_assigned", "r9" and an empty "at" give "route_assigned-r9-". Only when both are blank
    // does it use the current epoch millis, so those ids differ per call.
    private fun fallbackId(prefix: String, at: String?, reference: String?): String {
        val parts = listOf(prefix, reference.orEmpty(), at.orEmpty())
            .joinToString("-")
        return if (reference.isNullOrBlank() && at.isNullOrBlank()) {
            "$prefix-${Instant.now().toEpochMilli()}"
        } else {
            parts
        }
    }

    // A base of "base/api/" loses the trailing slash and then "/api", giving "base/logistics".
    // Socket.IO reads that path as the namespace.
    private fun resolveSocketUrl(baseUrl: String): String {
        val normalized = baseUrl.removeSuffix("/")
        val host = if (normalized.endsWith("/api")) {
            normalized.removeSuffix("/api")
        } else {
            normalized
        }
        return "$host/logistics"
    }
}

/**
 * Priority is displayFolio, then orderFolio, then documentType and documentNumber joined with no
 * separator, so "OC" and "15" give "OC15". Null means the payload has no usable folio.
 */
internal fun JSONObject.resolveFolioLabel(): String? {
    val displayFolio = optCleanString("displayFolio")
    if (!displayFolio.isNullOrBlank()) return displayFolio
    val orderFolio = optCleanString("orderFolio")
    if (!orderFolio.isNullOrBlank()) return orderFolio
    val documentType = optCleanString("documentType")
    val documentNumber = optCleanString("documentNumber")
    if (!documentType.isNullOrBlank() && !documentNumber.isNullOrBlank()) {
        return "$documentType$documentNumber"
    }
    return null
}

/**
 * Without deliveryLabel, a positive partialDeliveryIndex such as 3 gives "Entrega 3". A missing,
 * zero, negative or non-numeric index gives null.
 */
internal fun JSONObject.resolveDeliveryLabel(): String? {
    return optCleanString("deliveryLabel")
        ?: optInt("partialDeliveryIndex", 0)
            .takeIf { it > 0 }
            ?.let { "Entrega $it" }
}

/**
 * Any one signal marks a pickup, and none can veto another, so operationType DELIVERY with a
 * pickupId still returns true. The label check covers both accented and unaccented spellings.
 */
internal fun JSONObject.isPickupOperation(): Boolean {
    val operationType = optCleanString("operationType")
    if (operationType.equals("PICKUP", ignoreCase = true)) return true

    val type = optCleanString("type")
    if (type.equals("PICKUP", ignoreCase = true)) return true

    if (!optCleanString("pickupId").isNullOrBlank()) return true

    val deliveryLabel = resolveDeliveryLabel()
    if (deliveryLabel?.contains("recolección", ignoreCase = true) == true) return true
    if (deliveryLabel?.contains("recoleccion", ignoreCase = true) == true) return true

    return false
}

/**
 * optString yields an empty string for a missing key and can render a JSON null as the text
 * "null". Both, like whitespace-only values, come back as null, and other values are trimmed.
 */
private fun JSONObject.optCleanString(name: String): String? {
    val value = optString(name).trim()
    if (value.isBlank() || value.equals("null", ignoreCase = true)) return null
    return value
}

/**
 * Replaces "delivery-" followed by at least eight hex or dash characters, or a UUID-shaped run,
 * with "entrega". So "Revisa delivery-1a2b3c4d ahora" becomes "Revisa entrega ahora".
 */
internal fun String.sanitizeVisibleNotificationText(): String {
    val internalDeliveryId = Regex("delivery-[0-9a-fA-F-]{8,}|[0-9a-fA-F]{8}-[0-9a-fA-F-]{13,}")
    return internalDeliveryId.replace(this, "entrega")
}

/**
 * A status update whose status is "cancelado" in any case also counts, so it too clears the
 * operation's earlier notifications in handleRealtimeEvent.
 */
internal fun DriverNotificationEntity.isCancellationSignal(): Boolean {
    val normalizedStatus = status?.uppercase(Locale.ROOT)
    return type.equals("delivery_cancelled", ignoreCase = true) ||
        normalizedStatus == "CANCELADA" ||
        normalizedStatus == "CANCELADO"
}
