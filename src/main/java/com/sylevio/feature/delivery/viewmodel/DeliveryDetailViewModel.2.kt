package com.sylevio.feature.delivery.viewmodel

import android.util.Log
import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.model.PaymentStatus
import com.sylevio.domain.model.ShipmentItem
import java.time.Instant

private const val LOG_TAG = "ChoferDelivery"

internal fun DeliveryStop.operationTypeForLog(): String = operationType.name

/**
 * Collapses each run of CR/LF into one space and caps the result at 160 chars, so one value cannot
 * split a log line (for example "a\r\nb" becomes "a b").
 */
internal fun String.sanitizeForLog(): String = replace(Regex("[\\r\\n]+"), " ").take(160)

/**
 * A null stop or null proof gives false; the "== true" turns that null into false. All three
 * fields must be non-blank.
 */
internal fun DeliveryStop?.hasRequiredProofEvidence(): Boolean =
    this?.proof?.let { proof ->
        !proof.receiverName.isNullOrBlank() &&
            !proof.photoUrl.isNullOrBlank() &&
            !proof.signatureUrl.isNullOrBlank()
    } == true

/**
 * A null stop has a null status, which is not in the set, so it is never locked.
 */
internal val DeliveryStop?.isLockedForDriver: Boolean
    get() = this?.status in setOf(
        DeliveryStatus.ENTREGADO,
        DeliveryStatus.PARCIAL,
        DeliveryStatus.NO_ENTREGADO,
        DeliveryStatus.REPROGRAMADO,
        DeliveryStatus.CANCELADA
    )

/**
 * Pickups are never partial. Only an explicit isFullyDelivered of true skips the pending check;
 * null or false falls through.
 */
internal fun DeliveryStop?.mustBeRegisteredAsPartial(): Boolean =
    when {
        this == null -> false
        operationType == OperationType.PICKUP -> false
        isFullyDelivered == true -> false
        else -> hasPendingAfterCurrentShipment()
    }

private fun DeliveryStop.hasPendingAfterCurrentShipment(): Boolean {
    val stopItems = if (operationType == OperationType.PICKUP) {
        items
    } else {
        items.filterNot { it.isCustomerPickedUpReference }
    }

    val pendingAfterShipment = stopItems
        .mapNotNull { item -> item.pendingQuantity }

    // If no item carries pendingQuantity, fall back to the stop's own partial flag.
    if (pendingAfterShipment.isEmpty()) {
        return isPartialDelivery
    }

    // A 0.0001 tolerance absorbs floating-point residue, so a pending sum of 0.00005 counts as
    // nothing pending.
    return pendingAfterShipment.sum() > 0.0001
}

internal fun DeliveryStop.logItemConsistency() {
    val stopItems = if (operationType == OperationType.PICKUP) {
        items
    } else {
        items.filterNot { it.isCustomerPickedUpReference }
    }
    val pending = stopItems.mapNotNull { it.pendingQuantity }
    // NaN marks a partial delivery whose items carry no pending quantities
    val totalPending = if (pending.isNotEmpty()) {
        pending.sum()
    } else if (isPartialDelivery) {
        Double.NaN
    } else {
        0.0
    }
    // Order matters. A NaN total fails both comparisons and so falls through to the partial-flag
    // case.
    val itemConsistencyReason = when {
        stopItems.isEmpty() -> "NO_ITEMS"
        pending.isNotEmpty() && totalPending <= 0.0001 -> "COMPLETE_CURRENT_SHIPMENT"
        pending.isNotEmpty() && totalPending > 0.0001 -> "PENDING_AFTER_CURRENT_SHIPMENT"
        isPartialDelivery -> "PARTIAL_FLAG_WITHOUT_PENDING_FIELDS"
        isFullyDelivered == false && !isPartialDelivery -> "ORDER_NOT_CLOSED_BUT_CURRENT_SHIPMENT_OK"
        else -> "OK"
    }
    val itemSummary = stopItems.joinToString(separator = ";") { item ->
        val sent = item.sentQuantity ?: item.quantity
        val pendingQuantity = item.pendingQuantity ?: "unknown"
        "item=${item.orderItemId.takeLast(6)} qty=${item.quantity} sent=$sent pending=$pendingQuantity"
    }
    Log.d(
        "SSIL_ITEMS_CHECK",
        "deliveryId=$id folio=$folio totalPending=$totalPending consistencyReason=$itemConsistencyReason items=[$itemSummary]"
    )
}

fun DeliveryStop.requiresPaymentCollection(): Boolean =
    paymentStatus == PaymentStatus.COD || paymentStatus == PaymentStatus.PAY_ON_PICKUP

internal fun DeliveryStop?.closedMessage(): String =
    if (this?.operationType == OperationType.PICKUP) {
        "La recolección ya fue cerrada y no admite cambios"
    } else {
        "La entrega ya fue cerrada y no admite cambios"
    }

internal fun ShipmentItem.assignedQuantityForPickup(): Double {
    return assignedQuantityToPickup ?: sentQuantity ?: quantity
}

internal fun Double.toQuantityInput(): String {
    // Whole values drop the decimal: 3.0 gives "3" and 2.5 gives "2.5".
    return if (this % 1.0 == 0.0) toInt().toString() else toString()
}

private fun String.toQuantityDoubleOrNull(): Double? {
    // Accepts a comma decimal separator, so "2,5" parses to 2.5.
    return replace(',', '.').toDoubleOrNull()
}

internal fun DeliveryStop.validatePickupActualQuantities(
    inputs: Map<String, String>
): String? {
    if (operationType != OperationType.PICKUP) return null
    if (items.isEmpty()) return "La recolección no tiene artículos asignados"

    // Returns only the first error found. Missing or unparseable input asks for a value, and
    // 0.0001 above the assigned quantity is tolerated.
    items.forEach { item ->
        val rawValue = inputs[item.id]
        val actualQuantity = rawValue?.toQuantityDoubleOrNull()
            ?: return "Captura la cantidad real de ${item.productName}"
        if (actualQuantity < 0) return "La cantidad real no puede ser negativa"
        val assigned = item.assignedQuantityForPickup()
        if (actualQuantity > assigned + 0.0001) {
            return "La cantidad real de ${item.productName} no puede exceder lo asignado (${assigned.toQuantityInput()})"
        }
    }
    return null
}

internal fun DeliveryStop.buildActualCollectedItems(
    inputs: Map<String, String>
): List<ActualCollectedItem> {
    return items.map { item ->
        val assigned = item.assignedQuantityForPickup()
        ActualCollectedItem(
            pickupItemId = item.pickupItemId ?: item.id,
            purchaseOrderItemId = item.purchaseOrderItemId ?: item.orderItemId,
            orderItemId = item.purchaseOrderItemId ?: item.orderItemId,
            assignedQuantity = assigned,
            actualQuantity = inputs[item.id]?.toQuantityDoubleOrNull() ?: assigned
        )
    }
}

internal fun DeliveryStop.paymentCollectionAcknowledgementOrNull(
    acknowledged: Boolean
): PaymentCollectionAcknowledgement? {
    if (!requiresPaymentCollection() || !acknowledged) return null
    // Currency defaults to MXN. collectedAt is the current instant as an ISO-8601 UTC string.
    return PaymentCollectionAcknowledgement(
        collected = true,
        amount = paymentCollection?.amountToCollect,
        currency = paymentCollection?.currency ?: "MXN",
        collectedAt = Instant.now().toString()
    )
}
