package com.sylevio.data.mapper

import com.sylevio.data.api.DeliveryApiDto
import com.sylevio.data.api.EtaResponseDto
import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.data.datasource.local.entity.DeliveryEntity
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity
import com.sylevio.domain.model.DeliveryEta
import com.sylevio.domain.model.DeliveryProof
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.LogisticsGroupDocument
import com.sylevio.domain.model.LogisticsGroupInfo
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentCollectionInfo
import com.sylevio.domain.model.PaymentStatus
import com.sylevio.domain.model.ShipmentItem

/**
 * Sorts on three keys: the active stop first, then priority rank, then createdAt compared as text.
 * A null createdAt counts as an empty string, so undated stops come before dated ones of the same
 * rank. sortedWith is stable, so full ties keep server order. For example, an active NORMAL stop
 * comes before an inactive URGENT one.
 */
fun List<DeliveryApiDto>.sortedForDriver(): List<DeliveryApiDto> =
    sortedWith(
        compareBy<DeliveryApiDto> { if (it.isActiveStop == true) 0 else 1 }
            .thenBy { priorityRank(it.orders?.deliveryPriority) }
            .thenBy { it.createdAt ?: "" }
    )

/**
 * Flattens one server stop into a cache row, storing stopOrder unchanged. ETA is marked visible
 * only when eta.etaVisible is exactly true, and a null eta leaves every ETA field null. Several
 * fields fall back across sources: payment data before order data, address coordinates before the
 * DTO's own lat/lng, and the group's total loaded weight before shipmentWeightKg.
 */
fun DeliveryApiDto.toEntity(stopOrder: Int, eta: EtaResponseDto?): DeliveryEntity {
    // Proof is kept unless the evidence is flagged invalidated or explicitly not current. Null
    // flags count as current, so a proof with both flags null is stored.
    val currentProof = proof?.takeIf { evidenceInvalidated != true && evidenceCurrent != false }
    // Resolved once because it decides which id column is filled: a DELIVERY stores its own id as
    // deliveryId, while a PICKUP stores it as pickupId only when the DTO sent no pickupId. The
    // other column keeps whatever the DTO sent.
    val operationType = resolveOperationType()
    val id = this.id
    return DeliveryEntity(
        id = id,
        operationType = operationType.name,
        deliveryId = id.takeIf { operationType == OperationType.DELIVERY },
        pickupId = pickupId ?: id.takeIf { operationType == OperationType.PICKUP },
        purchaseId = purchaseId ?: purchaseOrderId,
        orderId = orderId,
        folio = resolveVisibleFolio(),
        documentType = orders?.documentType,
        documentNumber = orders?.documentNumber,
        stopOrder = stopOrder,
        label = resolveDeliveryLabel(),
        customerName = orders?.customers?.nombre ?: "Cliente",
        address = orders?.addresses?.direccion ?: "Sin dirección",
        receiverName = orders?.addresses?.receiverName,
        receiverPhone = orders?.addresses?.receiverPhone,
        branchName = orders?.branches?.name,
        branchLat = orders?.branches?.lat,
        branchLng = orders?.branches?.lng,
        notes = orders?.notas,
        paymentStatus = payment?.status ?: orders?.paymentStatus ?: "UNKNOWN",
        paymentWarning = payment?.alert,
        amountToCollect = payment?.amountToCollect ?: orders?.amountToCollect,
        paymentCurrency = payment?.currency ?: "MXN",
        paymentComments = payment?.comments ?: orders?.collectionNotes,
        salesComments = payment?.salesComments ?: orders?.notas,
        priority = orders?.deliveryPriority,
        vehicleId = vehicleId,
        vehicleLabel = vehicles?.numeroUnidad ?: vehicleId,
        driverId = driverId,
        driverName = drivers?.nombre,
        routeId = shipment?.routeId ?: routeId,
        status = estatus,
        isActiveStop = isActiveStop == true,
        isPartialDelivery = isPartialDelivery ?: false,
        isFullyDelivered = isFullyDelivered,
        partialDeliveryIndex = partialDeliveryIndex ?: 1,
        shipmentWeightKg = logisticsGroup?.totalLoadedWeightKg ?: shipmentWeightKg,
        logisticsGroupId = logisticsGroup?.id,
        logisticsGroupLabel = logisticsGroup?.label,
        logisticsGroupMembersCount = logisticsGroup?.membersCount ?: 0,
        logisticsGroupMemberFolios = logisticsGroup?.memberFolios
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            ?.joinToString(" | ")
            ?.takeIf { it.isNotBlank() },
        // Documents are stored as records separated by \u001E, with fields separated by \u001F
        logisticsGroupDocuments = logisticsGroup?.documents
            .orEmpty()
            .distinctBy { document ->
                listOf(
                    (document.documentType ?: "").uppercase(),
                    (document.folio ?: "").uppercase(),
                    document.orderId ?: ""
                ).joinToString(":")
            }
            .mapNotNull { document ->
                val documentDeliveryId = document.deliveryId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val documentOrderId = document.orderId?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val documentFolio = document.folio?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                listOf(
                    documentDeliveryId,
                    documentOrderId,
                    documentFolio,
                    document.paymentStatus.orEmpty(),
                    document.operationType.orEmpty(),
                    document.pickupId.orEmpty(),
                    document.purchaseId.orEmpty(),
                    document.documentType.orEmpty(),
                    document.paymentLabel.orEmpty(),
                    if (document.shouldCollect == true) "1" else "0",
                    document.creditNotice.orEmpty(),
                    document.commercialDocumentAction.orEmpty(),
                    document.commercialPdfUrl.orEmpty(),
                    document.amountToCollect?.toString().orEmpty(),
                    document.currency.orEmpty(),
                    document.loadedWeightKg?.toString().orEmpty(),
                    document.pendingWeightKg?.toString().orEmpty()
                ).joinToString("\u001F")
            }
            .joinToString("\u001E")
            .takeIf { it.isNotBlank() },
        logisticsGroupOperationSequenceLabel = logisticsGroup?.operationSequenceLabel,
        logisticsGroupPaymentLabels = logisticsGroup?.groupedPaymentLabels
            .orEmpty()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" | ")
            .takeIf { it.isNotBlank() },
        logisticsGroupTotalLoadedWeightKg = logisticsGroup?.totalLoadedWeightKg,
        logisticsGroupTotalPendingWeightKg = logisticsGroup?.totalPendingWeightKg,
        logisticsGroupShippingDocumentAction = logisticsGroup?.shippingDocument?.action,
        etaVisible = eta?.etaVisible == true,
        etaMinutes = eta?.etaMinutes,
        etaAt = eta?.etaAt,
        totalRouteMinutes = eta?.estimatedTotalRouteTimeMinutes,
        lat = orders?.addresses?.lat ?: lat,
        lng = orders?.addresses?.lng ?: lng,
        proofReceiverName = currentProof?.receiverName,
        proofPhotoUrl = currentProof?.photoUrl,
        proofSignatureUrl = currentProof?.signatureUrl,
        proofNotes = currentProof?.notes,
        proofTimestampIso = currentProof?.timestamp,
        proofLat = currentProof?.lat,
        proofLng = currentProof?.lng,
        createdAtIso = createdAt
    )
}

/**
 * Maps each shipment item to a row keyed to this stop's id, and a null list gives no rows.
 * purchaseOrderItemId falls back to itemKey, sentQuantity to quantity and soldQuantity to
 * orderedQuantity. isCustomerPickedUpReference is false unless it is exactly true.
 */
fun DeliveryApiDto.toItemEntities(): List<ShipmentItemEntity> =
    (shipmentItems ?: emptyList()).map { item ->
        ShipmentItemEntity(
            id = item.id,
            deliveryId = id,
            orderItemId = item.orderItemId,
            pickupItemId = item.pickupItemId,
            purchaseOrderItemId = item.purchaseOrderItemId ?: item.itemKey,
            quantity = item.quantity,
            sentQuantity = item.sentQuantity ?: item.quantity,
            assignedQuantityToPickup = item.assignedQuantityToPickup,
            pendingQuantity = item.pendingQuantity,
            orderedQuantity = item.orderedQuantity,
            soldQuantity = item.soldQuantity ?: item.orderedQuantity,
            deliveredQuantity = item.deliveredQuantity,
            actualCollectedQuantity = item.actualCollectedQuantity,
            remainingQuantity = item.remainingQuantity,
            customerPickedUpQuantity = item.customerPickedUpQuantity,
            pendingDeliveryQuantity = item.pendingDeliveryQuantity,
            customerPickedUpNotes = item.customerPickedUpNotes,
            customerPickedUpRegisteredAt = item.customerPickedUpRegisteredAt,
            customerPickedUpRegisteredByName = item.customerPickedUpRegisteredByName,
            isCustomerPickedUpReference = item.isCustomerPickedUpReference == true,
            weightKg = item.weightKg,
            sku = item.sku,
            productName = item.productName ?: "Artículo",
            unit = item.unit,
            documentOrderId = item.documentOrderId,
            documentType = item.documentType,
            documentFolio = item.documentFolio
        )
    }

/**
 * Rebuilds a domain stop from a cached row and its items, passing status strings through the
 * lenient parsers below so unknown values become defaults rather than errors. logisticsGroup is
 * built only for a stored group id with more than one member; a blank label or sequence gets a
 * placeholder, such as "Entrega 2" from partialDeliveryIndex 2. proof is always a DeliveryProof
 * object, even when every field is null, while eta stays null unless etaVisible was stored as
 * true.
 */
fun CachedDeliveryWithItems.toDomain(): DeliveryStop {
    val d = delivery
    return DeliveryStop(
        id = d.id,
        operationType = operationTypeFromString(d.operationType),
        deliveryId = d.deliveryId,
        pickupId = d.pickupId,
        purchaseId = d.purchaseId,
        orderId = d.orderId,
        folio = d.folio,
        documentType = d.documentType,
        documentNumber = d.documentNumber,
        label = d.label,
        customerName = d.customerName,
        address = d.address,
        receiverName = d.receiverName,
        receiverPhone = d.receiverPhone,
        branchName = d.branchName,
        branchLat = d.branchLat,
        branchLng = d.branchLng,
        notes = d.notes,
        paymentStatus = paymentStatusFromString(d.paymentStatus),
        paymentWarning = d.paymentWarning,
        paymentCollection = when {
            // A collection block is built when the stored status is exactly "COD" or
            // "PAY_ON_PICKUP", an amount exists, or the payment comments are non-blank. A PAID
            // stop with an amount of 0.0 still gets one, because only null counts as missing.
            d.paymentStatus == "COD" || d.paymentStatus == "PAY_ON_PICKUP" || d.amountToCollect != null || !d.paymentComments.isNullOrBlank() -> PaymentCollectionInfo(
                amountToCollect = d.amountToCollect,
                currency = d.paymentCurrency ?: "MXN",
                comments = d.paymentComments,
                salesComments = d.salesComments
            )
            else -> null
        },
        priority = d.priority,
        vehicleId = d.vehicleId,
        vehicleLabel = d.vehicleLabel,
        driverId = d.driverId,
        driverName = d.driverName,
        routeId = d.routeId,
        status = statusFromString(d.status),
        isActiveStop = d.isActiveStop,
        isPartialDelivery = d.isPartialDelivery,
        isFullyDelivered = d.isFullyDelivered,
        partialDeliveryIndex = d.partialDeliveryIndex,
        shipmentWeightKg = d.shipmentWeightKg,
        items = items.map { item ->
            ShipmentItem(
                id = item.id,
                orderItemId = item.orderItemId,
                pickupItemId = item.pickupItemId,
                purchaseOrderItemId = item.purchaseOrderItemId,
                quantity = item.quantity,
                sentQuantity = item.sentQuantity,
                assignedQuantityToPickup = item.assignedQuantityToPickup,
                pendingQuantity = item.pendingQuantity,
                orderedQuantity = item.orderedQuantity,
                soldQuantity = item.soldQuantity,
                deliveredQuantity = item.deliveredQuantity,
                actualCollectedQuantity = item.actualCollectedQuantity,
                remainingQuantity = item.remainingQuantity,
                customerPickedUpQuantity = item.customerPickedUpQuantity,
                pendingDeliveryQuantity = item.pendingDeliveryQuantity,
                customerPickedUpNotes = item.customerPickedUpNotes,
                customerPickedUpRegisteredAt = item.customerPickedUpRegisteredAt,
                customerPickedUpRegisteredByName = item.customerPickedUpRegisteredByName,
                isCustomerPickedUpReference = item.isCustomerPickedUpReference,
                weightKg = item.weightKg,
                sku = item.sku,
                productName = item.productName,
                unit = item.unit,
                documentOrderId = item.documentOrderId,
                documentType = item.documentType,
                documentFolio = item.documentFolio
            )
        },
        logisticsGroup = d.logisticsGroupId
            ?.takeIf { d.logisticsGroupMembersCount > 1 }
            ?.let { groupId ->
                LogisticsGroupInfo(
                    id = groupId,
                    label = d.logisticsGroupLabel?.takeIf { it.isNotBlank() } ?: "Pedido agrupado",
                    operationSequenceLabel = d.logisticsGroupOperationSequenceLabel?.takeIf { it.isNotBlank() }
                        ?: "Entrega ${d.partialDeliveryIndex}",
                    membersCount = d.logisticsGroupMembersCount,
                    memberFolios = d.logisticsGroupMemberFolios
                        ?.split("|")
                        ?.map { it.trim() }
                        ?.filter { it.isNotBlank() }
                        .orEmpty(),
                    paymentLabels = d.logisticsGroupPaymentLabels
                        ?.split("|")
                        ?.map { it.trim() }
                        ?.filter { it.isNotBlank() }
                        .orEmpty(),
                    totalLoadedWeightKg = d.logisticsGroupTotalLoadedWeightKg,
                    totalPendingWeightKg = d.logisticsGroupTotalPendingWeightKg,
                    shippingDocumentAction = d.logisticsGroupShippingDocumentAction,
                    documents = d.logisticsGroupDocuments
                        ?.split("\u001E")
                        ?.mapNotNull { encoded ->
                            val fields = encoded.split("\u001F")
                            // Records with fewer than three fields are dropped. Missing trailing
                            // fields read as null, shouldCollect reads as false, and the operation
                            // type becomes DELIVERY.
                            if (fields.size < 3) return@mapNotNull null
                            // When field 8 is blank, paymentLabel falls back to a label derived
                            // from the status code in field 3; for example, status "cod" with no
                            // label gives "Por cobrar". Amounts and weights that fail to parse
                            // become null.
                            LogisticsGroupDocument(
                                operationType = operationTypeFromString(fields.getOrNull(4)),
                                deliveryId = fields[0],
                                orderId = fields[1],
                                folio = fields[2],
                                paymentStatus = fields.getOrNull(3)?.takeIf { it.isNotBlank() },
                                pickupId = fields.getOrNull(5)?.takeIf { it.isNotBlank() },
                                purchaseId = fields.getOrNull(6)?.takeIf { it.isNotBlank() },
                                documentType = fields.getOrNull(7)?.takeIf { it.isNotBlank() },
                                paymentLabel = fields.getOrNull(8)?.takeIf { it.isNotBlank() }
                                    ?: paymentLabelFromCode(fields.getOrNull(3)),
                                shouldCollect = fields.getOrNull(9) == "1",
                                creditNotice = fields.getOrNull(10)?.takeIf { it.isNotBlank() },
                                commercialDocumentAction = fields.getOrNull(11)?.takeIf { it.isNotBlank() },
                                commercialPdfUrl = fields.getOrNull(12)?.takeIf { it.isNotBlank() },
                                amountToCollect = fields.getOrNull(13)?.toDoubleOrNull(),
                                currency = fields.getOrNull(14)?.takeIf { it.isNotBlank() },
                                loadedWeightKg = fields.getOrNull(15)?.toDoubleOrNull(),
                                pendingWeightKg = fields.getOrNull(16)?.toDoubleOrNull()
                            )
                        }
                        .orEmpty()
                )
            },
        eta = if (d.etaVisible) DeliveryEta(
            visible = true,
            etaMinutes = d.etaMinutes,
            etaAt = d.etaAt,
            totalRouteMinutes = d.totalRouteMinutes
        ) else null,
        lat = d.lat,
        lng = d.lng,
        proof = DeliveryProof(
            receiverName = d.proofReceiverName,
            photoUrl = d.proofPhotoUrl,
            signatureUrl = d.proofSignatureUrl,
            notes = d.proofNotes,
            timestampIso = d.proofTimestampIso,
            lat = d.proofLat,
            lng = d.proofLng
        ),
        createdAtIso = d.createdAtIso
    )
}

/**
 * First tries the exact DeliveryStatus name, which is case-sensitive. If valueOf throws, the
 * uppercased value is matched against the backend codes, so "Completado" becomes ENTREGADO. Any
 * unrecognized string becomes CREADO.
 */
fun statusFromString(value: String): DeliveryStatus =
    runCatching { DeliveryStatus.valueOf(value) }.getOrElse {
        when (value.uppercase()) {
            "MATERIAL_REVISADO_OK", "COMPLETADO" -> DeliveryStatus.ENTREGADO
            "MATERIAL_INCOMPLETO" -> DeliveryStatus.PARCIAL
            "NO_RECOLECTADO" -> DeliveryStatus.NO_ENTREGADO
            "CANCELADA", "CANCELADO" -> DeliveryStatus.CANCELADA
            else -> DeliveryStatus.CREADO
        }
    }

/**
 * Matching ignores case. Null is read as DELIVERY, and any name that is not an OperationType also
 * falls back to DELIVERY, so blank document fields decode as deliveries.
 */
fun operationTypeFromString(value: String?): OperationType =
    runCatching { OperationType.valueOf((value ?: "DELIVERY").uppercase()) }
        .getOrDefault(OperationType.DELIVERY)

/**
 * Unlike the operation type, this match is case-sensitive, so "paid" yields UNKNOWN; null also
 * yields UNKNOWN.
 */
fun paymentStatusFromString(value: String?): PaymentStatus =
    runCatching { PaymentStatus.valueOf(value ?: "UNKNOWN") }.getOrDefault(PaymentStatus.UNKNOWN)

/**
 * A lower rank sorts first in sortedForDriver. Matching is exact, so "urgent" and null both rank
 * 3, the same as unknown values.
 */
private fun priorityRank(priority: String?): Int =
    when (priority) {
        "PRIORITY_1" -> 0
        "URGENT" -> 1
        "NORMAL" -> 2
        else -> 3
    }

/**
 * Takes the first candidate that is non-blank after whitespace cleanup, in this order: the stop's
 * display folio, the order's display folio, a folio built from document type and number, then the
 * invoice, remission and commercial folios. If none qualifies the result is "SIN-FOLIO". For
 * example, with both display folios blank, type "Factura" and number "12 34" give "FV1234".
 */
private fun DeliveryApiDto.resolveVisibleFolio(): String =
    listOfNotNull(
        displayFolio.cleanText(),
        orders?.displayFolio.cleanText(),
        buildDocumentFolio(orders?.documentType, orders?.documentNumber),
        orders?.folioFactura.cleanText(),
        orders?.folioRemision.cleanText(),
        orders?.commercialFolio.cleanText()
    ).firstOrNull().orEmpty().ifBlank { "SIN-FOLIO" }

/**
 * Maps a payment status code to a Spanish label, ignoring case. Null and unknown codes give "Sin
 * dato".
 */
private fun paymentLabelFromCode(value: String?): String =
    when (value?.uppercase()) {
        "PAID" -> "Pagado"
        "COD" -> "Por cobrar"
        "CREDIT" -> "Crédito"
        "PAY_ON_PICKUP" -> "Por pagar"
        else -> "Sin dato"
    }

/**
 * Pickups always get a label: the backend label, or else "Recolección" followed by pickupIndex,
 * falling back to partialDeliveryIndex and then 1. Deliveries get a label only when they are a
 * real partial: flagged as partial, with an index above 1, or with a backend label other than the
 * plain first-delivery wording; otherwise the label is empty. Examples: backend "Entrega 1" with
 * index 1 and no flag gives "", no backend label with index 3 gives "Entrega 3", and backend
 * "Tramo B" is kept.
 */
private fun DeliveryApiDto.resolveDeliveryLabel(): String {
    val backendLabel = deliveryLabel.cleanText()
    val index = partialDeliveryIndex ?: 1
    return if (resolveOperationType() == OperationType.PICKUP) {
        backendLabel ?: "Recolección ${pickupIndex ?: index}"
    } else {
        val real = isPartialDelivery == true || index > 1 || backendLabel.isRealPartialLabel()
        if (real && !backendLabel.isNullOrBlank()) backendLabel else if (real) "Entrega $index" else ""
    }
}

/**
 * An explicit value equal to PICKUP, ignoring case, wins. operationType is read first, and type
 * only when operationType is blank. An explicit DELIVERY does not stop the later checks: any
 * non-blank pickup, purchase or purchase-order id, or a label mentioning recogida or recolección
 * with or without the accent, still makes the stop a PICKUP.
 */
private fun DeliveryApiDto.resolveOperationType(): OperationType {
    val explicitType = (operationType.cleanText() ?: type.cleanText()).orEmpty()
    if (explicitType.equals("PICKUP", true)) return OperationType.PICKUP
    if (!pickupId.isNullOrBlank() || !purchaseId.isNullOrBlank() || !purchaseOrderId.isNullOrBlank()) return OperationType.PICKUP
    if (deliveryLabel?.contains("recogida", true) == true || deliveryLabel?.contains("recolección", true) == true || deliveryLabel?.contains("recoleccion", true) == true) return OperationType.PICKUP
    return OperationType.DELIVERY
}

/**
 * Null or blank is not a partial label. A label without "entrega" counts as real, and so does any
 * "entrega" label other than "Entrega 1" optionally followed by "- última" or "- ultima". The
 * comparison ignores case and allows a missing space, as in "Entrega1". So "Entrega 2" is real and
 * "Entrega 1 - Última" is not.
 */
private fun String?.isRealPartialLabel(): Boolean {
    val clean = cleanText() ?: return false
    if (!clean.contains("entrega", true)) return true
    val official = Regex("(?iu)^entrega\\s*1(?:\\s*-\\s*última|\\s*-\\s*ultima)?$")
    return !clean.matches(official)
}

/**
 * Trims, collapses every whitespace run to one space and turns blank into null, so callers can
 * chain with ?: to skip empty values.
 */
private fun String?.cleanText(): String? =
    this?.trim()?.replace(Regex("\\s+"), " ")?.takeIf { it.isNotBlank() }

/**
 * Spaces are removed from the number, and without a number there is no folio. If the type gives no
 * prefix, the number is returned unchanged. A number that already starts with the prefix, ignoring
 * case, is uppercased whole, so "fv-100" with type FV gives "FV-100". Otherwise the prefix is
 * prepended without changing case, so "55" with "Remisión" gives "RV55".
 */
private fun buildDocumentFolio(documentType: String?, documentNumber: String?): String? {
    val folio = documentNumber.cleanText()?.replace(" ", "") ?: return null
    val prefix = documentType.toDocumentPrefix() ?: return folio
    return if (folio.startsWith(prefix, ignoreCase = true)) folio.uppercase() else "$prefix$folio"
}

/**
 * After whitespace cleanup and uppercasing, known invoice, remission and purchase-order spellings
 * map to FV, RV or OC. Any other type of one to four characters becomes its own uppercased prefix.
 * Longer types give null, so buildDocumentFolio returns the bare number.
 */
private fun String?.toDocumentPrefix(): String? =
    cleanText()?.uppercase()?.let { tipo ->
        when (tipo) {
            "FACTURA DE VENTA", "FACTURA_VENTA", "FACTURA", "FV" -> "FV"
            "REMISION DE VENTA", "REMISION_VENTA", "RV", "REMISION", "REMISIÓN", "REMISIÓN DE VENTA" -> "RV"
            "ORDEN DE COMPRA", "ORDEN_COMPRA", "OC", "PURCHASE_ORDER" -> "OC"
            else -> tipo.takeIf { it.length in 1..4 }
        }
    }
