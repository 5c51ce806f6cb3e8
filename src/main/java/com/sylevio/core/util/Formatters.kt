/*
 * Converts delivery and payment enums into Spanish display labels, and timestamps into local clock
 * text. The driver label refines the generic status label for pickup stops and partial deliveries
 * before falling back to it. Each time helper parses an instant, moves it to the device's default
 * zone and formats it, and returns null for null or unparseable input.
 */
package com.sylevio.core.util

import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentStatus

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Formatters are immutable, so these shared instances serve every call: the time-only one feeds
 * formatEta, and the date-time one feeds the other two helpers.
 */
private val timeFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

fun DeliveryStatus.toSpanishLabel(): String = when (this) {
    DeliveryStatus.CREADO -> "Creado"
    DeliveryStatus.EN_PREPARACION -> "En preparación"
    DeliveryStatus.ASIGNADO -> "Asignado"
    DeliveryStatus.CARGADO_SALIDA -> "Cargado"
    DeliveryStatus.EN_RUTA -> "En ruta"
    DeliveryStatus.LLEGANDO -> "Llegando"
    DeliveryStatus.ENTREGADO -> "Entregado"
    DeliveryStatus.PARCIAL -> "Parcial"
    DeliveryStatus.NO_ENTREGADO -> "No entregado"
    DeliveryStatus.REPROGRAMADO -> "Reprogramado"
    DeliveryStatus.CANCELADA -> "Cancelada"
}

/**
 * Pickup checks run first, so a pickup in PARCIAL reads "Recolectado parcial", not "Entrega
 * parcial". A non-pickup ENTREGADO stop with isPartialDelivery true reads "Entrega parcial".
 */
fun DeliveryStop.toDriverStatusLabel(): String = when {
    operationType == OperationType.PICKUP && status == DeliveryStatus.ENTREGADO -> "Recolectado"
    operationType == OperationType.PICKUP && status == DeliveryStatus.PARCIAL -> "Recolectado parcial"
    operationType == OperationType.PICKUP && status == DeliveryStatus.NO_ENTREGADO -> "No recolectado"
    operationType == OperationType.PICKUP && status == DeliveryStatus.EN_RUTA -> "En ruta a recolección"
    operationType == OperationType.PICKUP && status == DeliveryStatus.LLEGANDO -> "Llegando"
    status == DeliveryStatus.PARCIAL -> "Entrega parcial"
    status == DeliveryStatus.ENTREGADO && isPartialDelivery -> "Entrega parcial"
    else -> status.toSpanishLabel()
}

fun PaymentStatus.toSpanishLabel(): String = when (this) {
    PaymentStatus.PAID -> "Pagado"
    PaymentStatus.COD -> "Pedido por cobrar"
    PaymentStatus.CREDIT -> "Crédito"
    PaymentStatus.PAY_ON_PICKUP -> "Pago al recoger"
    PaymentStatus.UNKNOWN -> "Sin dato"
}

/**
 * The hours shown depend on the device's default zone, so one instant can show different times on
 * different devices.
 */
fun formatEta(iso: String?): String? = iso?.let {
    runCatching {
        Instant.parse(it)
            .atZone(ZoneId.systemDefault())
            .format(timeFormatter)
    }.getOrNull()
}

fun formatDateTime(iso: String?): String? = iso?.let {
    runCatching {
        Instant.parse(it)
            .atZone(ZoneId.systemDefault())
            .format(dateFormatter)
    }.getOrNull()
}

fun formatEpochMillis(value: Long?): String? = value?.let {
    runCatching {
        Instant.ofEpochMilli(it)
            .atZone(ZoneId.systemDefault())
            .format(dateFormatter)
    }.getOrNull()
}
