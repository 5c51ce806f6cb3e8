/*
 * Shared helpers for the delivery repositories. They turn photo URI lists and collected-item lists
 * into strings for local entities and back, and derive client proof ids, ETA overrides and
 * operation type and id from DTOs and entities. Failures go through one of three mappers:
 * toProtectedUserFacingException for general calls, toProofUploadException for proof uploads, and
 * toSyncFailure, which also picks a sync catalog status. Each mapper reads the HTTP error body,
 * pulls "code" and "message" out of it with a regex, and passes the body through sanitizeForLog
 * before it becomes a technical reason. The file keeps no state of its own.
 */
package com.sylevio.data.repository

import android.net.Uri
import com.sylevio.data.api.ActualCollectedItemDto
import com.sylevio.data.api.DeliveryApiDto
import com.sylevio.data.api.EtaResponseDto
import com.sylevio.data.api.LoginResponseDto
import com.sylevio.data.datasource.local.entity.DeliveryEntity
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.data.status.StatusOperation
import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.ProofDraft
import com.sylevio.domain.model.UserFacingException
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import kotlin.text.RegexOption
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Sync state labels kept as plain strings; the two private ones are produced only inside this
 * file, by toSyncFailure as catalog statuses.
 */
internal const val SYNC_CLOSE_SYNCING = "CLOSE_SYNCING"
internal const val SYNC_FAILED_RETRYABLE = "FAILED_RETRYABLE"
internal const val SYNC_MISSING_LOCAL_FILES = "MISSING_LOCAL_FILES"
private const val SYNC_NEEDS_ATTENTION = "NEEDS_ATTENTION"
private const val SYNC_OBSOLETE_ALREADY_CLOSED = "OBSOLETE_ALREADY_CLOSED"
internal const val SYNC_PROOF_SYNCING = "PROOF_SYNCING"

/**
 * Joins URIs with newlines into one stored string that deserializePhotoUris reverses, so ["a",
 * "b"] becomes "a\nb" and an empty list becomes "", which reads back as an empty list.
 */
internal fun List<String>.serializePhotoUris(): String =
    joinToString(separator = "\n")

/**
 * Returns null instead of "[]" for an empty list, so an empty selection is stored the same as no
 * selection; deserializeActualCollectedItems maps both null and blank back to an empty list.
 */
internal fun List<ActualCollectedItem>.serializeActualCollectedItems(): String? {
    if (isEmpty()) return null
    val array = JSONArray()
    forEach { item ->
        array.put(
            JSONObject().apply {
                // Null optional fields are left out, so reading them back goes through the
                // missing-key path, where optString yields "" and takeIf turns that into null
                // again.
                item.pickupItemId?.let { put("pickupItemId", it) }
                item.purchaseOrderItemId?.let { put("purchaseOrderItemId", it) }
                item.itemKey?.let { put("itemKey", it) }
                item.assignedQuantityToPickup?.let { put("assignedQuantityToPickup", it) }
                // The collected quantity is always written; on read a missing value falls back to
                // 0.0.
                put("actualCollectedQuantity", item.actualCollectedQuantity)
            }
        )
    }
    return array.toString()
}

internal fun String?.deserializeActualCollectedItems(): List<ActualCollectedItem> {
    if (isNullOrBlank()) return emptyList()
    // Any parse error, such as malformed JSON or an array element that is not an object, is caught
    // and yields an empty list, not a partial one.
    return runCatching {
        val array = JSONArray(this)
        buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    ActualCollectedItem(
                        pickupItemId = item.optString("pickupItemId").takeIf { it.isNotBlank() },
                        purchaseOrderItemId = item.optString("purchaseOrderItemId").takeIf { it.isNotBlank() },
                        itemKey = item.optString("itemKey").takeIf { it.isNotBlank() },
                        assignedQuantityToPickup = item.optDoubleOrNull("assignedQuantityToPickup"),
                        actualCollectedQuantity = item.optDouble("actualCollectedQuantity", 0.0)
                    )
                )
            }
        }
    }.getOrDefault(emptyList())
}

/**
 * Matches serializeActualCollectedItems in that an empty list gives null, so the request field
 * stays null; otherwise each item is copied field by field into the DTO.
 */
internal fun List<ActualCollectedItem>.toDtoListOrNull(): List<ActualCollectedItemDto>? =
    takeIf { it.isNotEmpty() }?.map { item ->
        ActualCollectedItemDto(
            pickupItemId = item.pickupItemId,
            purchaseOrderItemId = item.purchaseOrderItemId,
            itemKey = item.itemKey,
            assignedQuantityToPickup = item.assignedQuantityToPickup,
            actualCollectedQuantity = item.actualCollectedQuantity
        )
    }

/**
 * True only when the server status is active (outside the final set) and the backend carries at
 * least one reset signal: evidenceInvalidated true, a non-blank lastAdminInterventionAt or a
 * non-blank resetVersion. For example, a non-final status with resetVersion "3" gives true, while
 * "ENTREGADO" with the same resetVersion gives false.
 */
internal fun DeliveryApiDto.isAdministrativeResetSignal(
    pendingStatus: PendingStatusUpdateEntity?
): Boolean {
    val finalServerStatus = estatus.isFinalOperationalStatus()
    val activeServerStatus = !finalServerStatus
    val finalLocalStatus = pendingStatus?.status?.isFinalOperationalStatus() == true
    val backendHasResetSignal =
        evidenceInvalidated == true ||
            !lastAdminInterventionAt.isNullOrBlank() ||
            !resetVersion.isNullOrBlank()

    return activeServerStatus && backendHasResetSignal && (finalLocalStatus || backendHasResetSignal)
}

/**
 * Case-insensitive match against the closing statuses; Locale.ROOT makes "entregado" match
 * "ENTREGADO" on any device locale, since a Turkish locale would otherwise upper-case "i"
 * differently.
 */
private fun String.isFinalOperationalStatus(): Boolean =
    this.uppercase(Locale.ROOT) in setOf(
        "ENTREGADO",
        "COMPLETADO",
        "MATERIAL_REVISADO_OK",
        "MATERIAL_INCOMPLETO",
        "PARCIAL",
        "NO_ENTREGADO",
        "NO_RECOLECTADO",
        "REPROGRAMADO",
        "CANCELADA",
        "CANCELADO"
    )

/**
 * Plain optDouble returns NaN for a missing key, so this first checks that the key exists and is
 * not JSON null, and returns null in both of those cases.
 */
private fun JSONObject.optDoubleOrNull(name: String): Double? =
    if (has(name) && !isNull(name)) optDouble(name) else null

/**
 * Trims each line and drops blank ones, so a trailing newline or "\r\n" line endings in the stored
 * text do not produce empty or padded URIs.
 */
internal fun String.deserializePhotoUris(): List<String> =
    lineSequence()
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toList()

/**
 * True only if every queued photo and the optional signature still exist; a record with no URIs at
 * all counts as missing. Only URIs with no scheme or with the file scheme are checked on disk;
 * content and other schemes count as present because File cannot check them.
 */
internal fun PendingProofUploadEntity.queuedFilesExist(): Boolean {
    val uris = photoUris.deserializePhotoUris() + listOfNotNull(signatureUri)
    if (uris.isEmpty()) return false
    return uris.all { uriText ->
        val uri = Uri.parse(uriText)
        // A null scheme covers bare paths such as "/data/x.jpg", where Uri.path is the whole
        // string.
        when (uri.scheme) {
            null, "file" -> File(uri.path.orEmpty()).exists()
            else -> true
        }
    }
}

// Client proof id: "proof-" plus delivery id and timestamp, limited to safe characters and 120 chars.
internal fun ProofDraft.toClientProofId(): String =
    "proof-" + listOf(deliveryId, timestampIso)
        .joinToString("-")
        .replace(Regex("[^A-Za-z0-9_-]"), "_")
        .take(120)

/**
 * Same formula as the ProofDraft version, so a draft and its queued upload with the same delivery
 * id and timestamp get the same id; for example "A/7" and "T1:2" give "proof-A_7-T1_2".
 */
internal fun PendingProofUploadEntity.toClientProofId(): String =
    "proof-" + listOf(deliveryId, timestampIso)
        .joinToString("-")
        .replace(Regex("[^A-Za-z0-9_-]"), "_")
        .take(120)

/**
 * Returns null only when no ETA value is set at all; any single value, such as etaMinutes 12 with
 * etaVisible false, yields a full DTO with the other fields null.
 */
internal fun DeliveryEntity.toEtaOverride(): EtaResponseDto? {
    if (!etaVisible && etaMinutes == null && etaAt == null && totalRouteMinutes == null) return null
    return EtaResponseDto(
        etaVisible = etaVisible,
        etaMinutes = etaMinutes,
        etaAt = etaAt,
        estimatedTotalRouteTimeMinutes = totalRouteMinutes
    )
}

internal fun DeliveryApiDto.resolveOperationTypeForLog(): String =
    if (isPickupTask()) "PICKUP" else "DELIVERY"

/**
 * Pickups are keyed by pickupId when it is non-null and fall back to the record id; deliveries
 * always use id. The type comes from resolveOperationTypeForLog, so it is either "PICKUP" or
 * "DELIVERY".
 */
internal fun DeliveryApiDto.statusOperationRoot(): StatusOperation =
    StatusOperation(
        type = resolveOperationTypeForLog(),
        id = if (isPickupTask()) pickupId ?: id else id
    )

/**
 * Any one of these marks a pickup: an operationType or type equal to "PICKUP" in any case, or a
 * non-blank pickup, purchase or purchase order id. A record with none of them is treated as a
 * delivery.
 */
internal fun DeliveryApiDto.isPickupTask(): Boolean =
    operationType.equals("PICKUP", ignoreCase = true) ||
        type.equals("PICKUP", ignoreCase = true) ||
        !pickupId.isNullOrBlank() ||
        !purchaseId.isNullOrBlank() ||
        !purchaseOrderId.isNullOrBlank()

internal fun String.toPlainTextRequestBody(): RequestBody =
    toRequestBody("text/plain".toMediaTypeOrNull())

/**
 * Picks the first candidate that is non-blank after trimming, in this order: displayName, first
 * and last name joined by a space, name, loginKey, username. For example, displayName "  " with
 * firstName " A " and lastName null gives "A"; null comes back only when all five are blank.
 */
internal fun LoginResponseDto.resolvePreferredDisplayName(): String? {
    val safeFirstName = firstName.orEmpty().trim().takeIf { it.isNotEmpty() }
    val safeLastName = lastName.orEmpty().trim().takeIf { it.isNotEmpty() }
    val personName = listOfNotNull(safeFirstName, safeLastName).joinToString(" ").trim()

    return displayName.orEmpty().trim().takeIf { it.isNotEmpty() }
        ?: personName.takeIf { it.isNotEmpty() }
        ?: name.orEmpty().trim().takeIf { it.isNotEmpty() }
        ?: loginKey.orEmpty().trim().takeIf { it.isNotEmpty() }
        ?: username.trim().takeIf { it.isNotEmpty() }
}

/**
 * Whitespace is collapsed first, so a token split across lines still matches; bearer tokens and
 * JSON "password" values are then masked before the cut to maxLength. Example: "Bearer  abc.def"
 * becomes "Bearer ***".
 */
internal fun String.sanitizeForLog(maxLength: Int = 180): String =
    trim()
        .replace("\\s+".toRegex(), " ")
        .replace(Regex("Bearer\\s+[A-Za-z0-9._~+/=-]+"), "Bearer ***")
        .replace(Regex("\"password\"\\s*:\\s*\"[^\"]*\"", RegexOption.IGNORE_CASE), "\"password\":\"***\"")
        .take(maxLength)

/**
 * Maps a failure from a general call to a UserFacingException: existing ones pass through
 * unchanged, an IOException becomes a connection message, and any other non-HTTP error gets
 * fallbackMessage.
 */
internal fun Throwable.toProtectedUserFacingException(fallbackMessage: String): UserFacingException =
    when (this) {
        is UserFacingException -> this
        is IOException -> UserFacingException(
            userMessage = "No se pudo conectar con SSIL. Revisa tu internet e intenta de nuevo.",
            technicalReason = toSafeProtectedDebugMessage(),
            cause = this
        )
        is HttpException -> {
            // The error body is read once here and reused for the code, the message and the
            // technical detail. Below, code is the backend "code" string from the body, while
            // code() is the HTTP status.
            val rawErrorBody = response()?.errorBody()?.string().orEmpty()
            val code = rawErrorBody.extractJsonString("code")
            val backendMessage = rawErrorBody.extractJsonString("message").orEmpty().takeIf { it.isNotBlank() }
            val safeDetail = "HTTP ${code()} ${rawErrorBody.sanitizeForLog()}"
            // Order matters. 401 always wins; a 403 is first checked for an inactive-user body;
            // then backend codes apply whatever the HTTP status; only after that come the generic
            // 403, 404 and 4xx cases. For example, a 409 with code "STATUS_NOT_ALLOWED" gets the
            // status-changed message.
            when {
                code() == 401 -> UserFacingException(
                    userMessage = "Tu sesión expiró. Vuelve a iniciar sesión.",
                    technicalReason = safeDetail,
                    cause = this
                )
                code() == 403 && LoginErrorMapper.isUserInactiveBody(rawErrorBody) -> UserFacingException(
                    userMessage = "Tu usuario está inactivo o no tiene permiso para usar la app. Contacta a administración.",
                    technicalReason = safeDetail,
                    cause = this
                )
                code == "DRIVER_NOT_ASSIGNED" -> UserFacingException(
                    userMessage = "Esta operación ya no está asignada a tu usuario. Actualiza Mis operaciones.",
                    technicalReason = safeDetail,
                    cause = this
                )
                code == "STATUS_NOT_ALLOWED" -> UserFacingException(
                    userMessage = "La operación cambió de estado y ya no permite esta acción.",
                    technicalReason = safeDetail,
                    cause = this
                )
                code() == 403 -> UserFacingException(
                    userMessage = backendMessage
                        ?: "No tienes permiso para usar la app de chofer. Contacta a administración.",
                    technicalReason = safeDetail,
                    cause = this
                )
                code() == 404 -> UserFacingException(
                    userMessage = "La operación ya no está disponible. Actualiza Mis operaciones.",
                    technicalReason = safeDetail,
                    cause = this
                )
                // Other client errors show the backend message when the body has one; 5xx and
                // every other status show only fallbackMessage.
                code() in 400..499 -> UserFacingException(
                    userMessage = backendMessage ?: fallbackMessage,
                    technicalReason = safeDetail,
                    cause = this
                )
                else -> UserFacingException(
                    userMessage = fallbackMessage,
                    technicalReason = safeDetail,
                    cause = this
                )
            }
        }
        else -> UserFacingException(
            userMessage = fallbackMessage,
            technicalReason = toSafeProtectedDebugMessage(),
            cause = this
        )
    }

/**
 * Proof-upload variant that maps by HTTP status alone, without reading the backend code; an
 * IOException gets a message saying the evidence stays saved for later sync.
 */
internal fun Throwable.toProofUploadException(): UserFacingException =
    when (this) {
        is UserFacingException -> this
        is IOException -> UserFacingException(
            userMessage = "No se pudo conectar con SSIL. La evidencia quedó guardada para sincronizarse después.",
            technicalReason = toSafeProtectedDebugMessage(),
            cause = this
        )
        is HttpException -> {
            val rawErrorBody = response()?.errorBody()?.string().orEmpty()
            val safeDetail = "HTTP ${code()} ${rawErrorBody.sanitizeForLog()}"
            // 401, 403 and 413 get fixed messages, 5xx says it will retry, and every other status,
            // such as 409, gets the generic retry message.
            when (code()) {
                401 -> UserFacingException(
                    userMessage = "Tu sesión expiró. Vuelve a iniciar sesión.",
                    technicalReason = safeDetail,
                    cause = this
                )
                403 -> UserFacingException(
                    userMessage = "No tienes permiso para subir evidencia de esta entrega. Contacta a administración.",
                    technicalReason = safeDetail,
                    cause = this
                )
                413 -> UserFacingException(
                    userMessage = "La evidencia supera el límite permitido. Reduce la cantidad de fotos o intenta nuevamente.",
                    technicalReason = safeDetail,
                    cause = this
                )
                in 500..599 -> UserFacingException(
                    userMessage = "SSIL no pudo procesar la evidencia. Se reintentará automáticamente.",
                    technicalReason = safeDetail,
                    cause = this
                )
                else -> UserFacingException(
                    userMessage = "No se pudo guardar la evidencia. Se reintentará automáticamente.",
                    technicalReason = safeDetail,
                    cause = this
                )
            }
        }
        else -> UserFacingException(
            userMessage = "No se pudo guardar la evidencia. Se reintentará automáticamente.",
            technicalReason = toSafeProtectedDebugMessage(),
            cause = this
        )
    }

/**
 * Short error label, which toSyncFailure stores as errorType: HTTP 502 gives "SERVER_502" and 409
 * gives "HTTP_409". The timeout and unknown-host checks must stay above IOException, because both
 * are IOException subclasses and would otherwise be labelled "NETWORK".
 */
internal fun Throwable.toProofErrorType(): String =
    when (this) {
        is HttpException -> when (code()) {
            401 -> "AUTH_401"
            403 -> "FORBIDDEN_403"
            413 -> "PAYLOAD_413"
            in 500..599 -> "SERVER_${code()}"
            else -> "HTTP_${code()}"
        }
        is SocketTimeoutException -> "TIMEOUT"
        is UnknownHostException -> "UNKNOWN_HOST"
        is IOException -> "NETWORK"
        else -> "UNKNOWN"
    }

/**
 * Builds a SyncFailure record. A null status means no catalog status was chosen; a non-null
 * forceTerminalStatus overrides the HTTP mapping and is also used as the status for network and
 * other failures.
 */
internal fun Throwable.toSyncFailure(fallbackMessage: String, forceTerminalStatus: String? = null): SyncFailure =
    when (this) {
        is HttpException -> {
            val rawErrorBody = response()?.errorBody()?.string().orEmpty()
            val code = rawErrorBody.extractJsonString("code")
            val backendMessage = rawErrorBody.extractJsonString("message").orEmpty().takeIf { it.isNotBlank() }
            val httpStatus = code()
            // First match wins: forceTerminalStatus, then 413, then 404 or DELIVERY_NOT_FOUND,
            // then an already-closed delivery, then the listed backend codes, then any other 403.
            // 401 and 5xx responses fall through to null. For example, a 403 with code
            // "USER_INACTIVE" becomes NEEDS_ATTENTION through the code set.
            val catalogStatus = when {
                forceTerminalStatus != null -> forceTerminalStatus
                httpStatus == 413 -> SYNC_NEEDS_ATTENTION
                httpStatus == 404 || code == "DELIVERY_NOT_FOUND" -> SYNC_NEEDS_ATTENTION
                code == "DELIVERY_ALREADY_CLOSED" -> SYNC_OBSOLETE_ALREADY_CLOSED
                code in setOf(
                    "DRIVER_NOT_ASSIGNED",
                    "STATUS_NOT_ALLOWED",
                    "BRANCH_FORBIDDEN",
                    "TOKEN_USER_MISMATCH",
                    "USER_INACTIVE"
                ) -> SYNC_NEEDS_ATTENTION
                httpStatus == 403 -> SYNC_NEEDS_ATTENTION
                else -> null
            }
            // Message order differs from status order: 401 is checked before any backend code, and
            // 5xx gets a retry message even when the body carries a message. Only 403 and unlisted
            // statuses use the backend message.
            val userMessage = when {
                httpStatus == 401 -> "Tu sesión expiró. Vuelve a iniciar sesión."
                code == "USER_INACTIVE" -> "Tu usuario está inactivo. Contacta a administración."
                code == "DRIVER_NOT_ASSIGNED" -> "Esta entrega ya no está asignada a tu usuario. Contacta a almacén."
                code == "DELIVERY_ALREADY_CLOSED" -> "Esta entrega ya fue cerrada en SSIL. La evidencia local ya no se puede subir automáticamente."
                code == "STATUS_NOT_ALLOWED" -> "Esta entrega ya no permite subir evidencia."
                httpStatus == 413 -> "La evidencia supera el límite permitido."
                httpStatus in 500..599 -> "SSIL no pudo procesar la evidencia. Se reintentará automáticamente."
                httpStatus == 403 -> backendMessage ?: "No tienes permiso para subir evidencia de esta entrega. Contacta a administración."
                else -> backendMessage ?: fallbackMessage
            }
            // technicalCode prefers the backend code, so a 500 without one records "HTTP_500".
            SyncFailure(
                userMessage = userMessage,
                errorType = toProofErrorType(),
                httpStatus = httpStatus,
                technicalCode = code ?: "HTTP_$httpStatus",
                status = catalogStatus
            )
        }
        is IOException -> {
            // Reuses toProofErrorType, so TIMEOUT and UNKNOWN_HOST get their own messages and the
            // same label is stored as technicalCode.
            val errorType = toProofErrorType()
            val userMessage = when (errorType) {
                "UNKNOWN_HOST" -> "Sin conexión. Se reintentará cuando haya internet."
                "TIMEOUT" -> "La conexión tardó demasiado. Se reintentará automáticamente."
                else -> "No se pudo conectar con SSIL. Se reintentará automáticamente."
            }
            SyncFailure(
                userMessage = userMessage,
                errorType = errorType,
                httpStatus = null,
                technicalCode = errorType,
                status = forceTerminalStatus
            )
        }
        else -> {
            // Failures that are neither HTTP nor network errors show their own message when it is
            // non-blank; technicalCode is forceTerminalStatus when given and "UNKNOWN" otherwise.
            SyncFailure(
                userMessage = message?.takeIf { it.isNotBlank() } ?: fallbackMessage,
                errorType = toProofErrorType(),
                httpStatus = null,
                technicalCode = forceTerminalStatus ?: "UNKNOWN",
                status = forceTerminalStatus
            )
        }
    }

/**
 * Returns the value of the first "key": "value" pair found anywhere in the text, nested objects
 * included; number, boolean and null values do not match and give null. Example:
 * {"code":"X","message":"m"} with key "code" gives "X".
 */
private fun String.extractJsonString(key: String): String? =
    Regex("\"${Regex.escape(key)}\"\\s*:\\s*\"([^\"]*)\"")
        .find(this)
        ?.groupValues
        ?.getOrNull(1)

/**
 * Technical text for logs. HTTP errors show the status and the sanitized body, as in "status=404
 * body=...", and other errors show their class name and sanitized message.
 */
internal fun Throwable.toSafeProtectedDebugMessage(): String =
    when (this) {
        is HttpException -> {
            val rawErrorBody = response()?.errorBody()?.string().orEmpty()
            "status=${code()} body=${rawErrorBody.sanitizeForLog()}"
        }
        else -> "${this::class.simpleName}: ${message.orEmpty().sanitizeForLog()}"
    }

internal fun Throwable.statusCodeForLog(): String =
    when (this) {
        is HttpException -> code().toString()
        else -> "none"
    }
