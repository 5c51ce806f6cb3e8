/*
 * Reads the device's manufacturer, brand and model once from Build, turning nulls into empty
 * strings. It uses them to detect ColorOS-family devices, to pick Spanish background-permission
 * guidance and to format a summary.
 */
package com.sylevio.core.device

import android.os.Build

object DeviceProfile {
    val manufacturer: String = Build.MANUFACTURER.orEmpty()
    val brand: String = Build.BRAND.orEmpty()
    val model: String = Build.MODEL.orEmpty()

    fun isColorOsFamily(): Boolean {
            // Joins and lowercases all three fields, so a match in any one counts; e.g. brand
            // "OnePlus" matches "oneplus".
            val normalized = listOf(manufacturer, brand, model).joinToString(" ").lowercase()
            return normalized.contains("oppo") ||
                normalized.contains("coloros") ||
                normalized.contains("realme") ||
                normalized.contains("oneplus")
    }

    fun summary(): String = "manufacturer=${manufacturer.ifBlank { "unknown" }} " +
        "brand=${brand.ifBlank { "unknown" }} model=${model.ifBlank { "unknown" }}"

    fun backgroundGuidance(): String = if (isColorOsFamily()) {
        "En OPPO/ColorOS activa: Permitir actividad en segundo plano, Inicio automático, " +
            "sin optimización de batería y bloquea SSIL en apps recientes."
    } else {
        "Mantén permisos de ubicación siempre, notificaciones y batería sin restricciones."
    }
}
