package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.DriverNotificationEntity
import java.util.Locale
import org.json.JSONObject

/**
 * Order of preference: displayFolio, then orderFolio, then type and number joined with no
 * separator, e.g. "F" and "123" give "F123". Null when neither is complete.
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

internal fun JSONObject.resolveDeliveryLabel(): String? {
    // A missing, zero or negative partialDeliveryIndex gives no label; 3 gives "Entrega 3".
    return optCleanString("deliveryLabel")
        ?: optInt("partialDeliveryIndex", 0)
            .takeIf { it > 0 }
            ?.let { "Entrega $it" }
}

internal fun JSONObject.isPickupOperation(): Boolean {
    val operationType = optCleanString("operationType")
    if (operationType.equals("PICKUP", ignoreCase = true)) return true

    val type = optCleanString("type")
    if (type.equals("PICKUP", ignoreCase = true)) return true

    if (!optCleanString("pickupId").isNullOrBlank()) return true

    val deliveryLabel = resolveDeliveryLabel()
    // Matched with and without the accent so either spelling counts as a pickup.
    if (deliveryLabel?.contains("recolección", ignoreCase = true) == true) return true
    if (deliveryLabel?.contains("recoleccion", ignoreCase = true) == true) return true

    return false
}

/**
 * Missing keys come back from optString as empty, and a JSON null reads as the text "null", so
 * both become null here after trimming.
 */
private fun JSONObject.optCleanString(name: String): String? {
    val value = optString(name).trim()
    if (value.isBlank() || value.equals("null", ignoreCase = true)) return null
    return value
}

internal fun String.sanitizeVisibleNotificationText(): String {
    // Masks "delivery-" followed by 8 or more hex or dash characters, and UUID-like runs, so raw
    // ids are never shown.
    val internalDeliveryId = Regex("delivery-[0-9a-fA-F-]{8,}|[0-9a-fA-F]{8}-[0-9a-fA-F-]{13,}")
    return internalDeliveryId.replace(this, "entrega")
}

internal fun DriverNotificationEntity.isCancellationSignal(): Boolean {
    val normalizedStatus = status?.uppercase(Locale.ROOT)
    return type.equals("delivery_cancelled", ignoreCase = true) ||
        normalizedStatus == "CANCELADA" ||
        normalizedStatus == "CANCELADO"
}
