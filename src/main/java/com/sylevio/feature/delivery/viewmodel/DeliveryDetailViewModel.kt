/*
 * Drives the detail screen for a single delivery or pickup stop, and moves it through route start,
 * arrival and final close. The repository's delivery and pending-proof flows, the global
 * DeliveryWorkflowStore stages and local form state are merged through nested combine stages into
 * one DeliveryDetailUiState. Every public action reads uiState.value, checks lock and stage
 * guards, and then calls advanceWorkflow. advanceWorkflow sends the new status through the
 * repository and, only on success, records the new stage in the store. The top-level extensions at
 * the end hold the shared rules for locking, partial completion, proof evidence, payment
 * acknowledgement and parsing of pickup quantities.
 */
package com.sylevio.feature.delivery.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.domain.model.ActualCollectedItem
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.PaymentCollectionAcknowledgement
import com.sylevio.domain.model.PaymentStatus
import com.sylevio.domain.model.ShipmentItem
import com.sylevio.feature.delivery.repository.DeliveryFeatureRepository
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the screen state for the stop named by deliveryId and exposes the driver's actions on it.
 * Form state lives in private MutableStateFlows, and all reads for decisions go through
 * uiState.value.
 */
class DeliveryDetailViewModel(
    private val deliveryId: String,
    private val repository: DeliveryFeatureRepository
) : ViewModel() {
    /**
     * Busy flag shown in the UI. confirmFinalStatus and advanceWorkflow each set it true while
     * they await the repository and clear it on every exit path.
     */
    private val isWorking = MutableStateFlow(false)
    /**
     * Null until the driver picks a result. selectFinalStatus and confirmFinalStatus may force it
     * to PARCIAL when a full close is not allowed.
     */
    private val selectedFinalStatus = MutableStateFlow<FinalDeliveryOption?>(null)
    private val noDeliveryReason = MutableStateFlow("")
    /**
     * Keyed by delivery id, so an acknowledgement counts only when the currently loaded delivery's
     * id is in the set.
     */
    private val paymentCloseAcknowledgedDeliveryIds = MutableStateFlow<Set<String>>(emptySet())
    /**
     * A pickup counts as confirmed only while its id is here. Starting an adjustment removes the
     * id, and confirming again adds it back.
     */
    private val pickupQuantitiesConfirmedDeliveryIds = MutableStateFlow<Set<String>>(emptySet())
    private val pickupQuantityAdjustmentMode = MutableStateFlow(false)
    /**
     * Maps item id to the raw text the driver typed. An empty map means the inputs have not been
     * seeded yet, which startPickupQuantityAdjustment relies on.
     */
    private val pickupActualQuantityInputs = MutableStateFlow<Map<String, String>>(emptyMap())
    private val pickupQuantityError = MutableStateFlow<String?>(null)
    private val message = MutableStateFlow<String?>(null)
    /**
     * The typed combine overloads take at most five flows, so the nine local inputs are grouped
     * into nested combines (pickup inputs, then close inputs) before they meet the repository
     * flows.
     */
    private val pickupCloseInputs = combine(
        pickupQuantitiesConfirmedDeliveryIds,
        pickupQuantityAdjustmentMode,
        pickupActualQuantityInputs,
        pickupQuantityError
    ) { confirmed, adjustment, inputs, error -> PickupCloseInputs(confirmed, adjustment, inputs, error) }
    private val closeInputs = combine(
        selectedFinalStatus,
        noDeliveryReason,
        paymentCloseAcknowledgedDeliveryIds,
        pickupCloseInputs
    ) { finalStatus, reason, acknowledgements, pickup ->
        CloseInputs(finalStatus, reason, acknowledgements, pickup)
    }
    /**
     * Recomputed whenever the delivery, the pending-proof flag, any stored stage, any form input
     * or the busy flag changes. The result is still missing the message, which is joined in
     * uiState.
     */
    private val detailSnapshot = combine(
        repository.observeDelivery(deliveryId),
        repository.observeHasPendingProof(deliveryId),
        DeliveryWorkflowStore.stages,
        closeInputs,
        isWorking
    ) { delivery, hasPendingProof, storedStages, closeInputs, isWorking ->
        // Prefer the stage resolved from the loaded delivery, then the stored one, then PENDING.
        val storedStage = delivery?.let { DeliveryWorkflowStore.resolveStage(it, storedStages[it.id]) }
            ?: storedStages[deliveryId]
            ?: DeliveryWorkflowStage.PENDING
        // Evidence counts as present if a proof is waiting to be uploaded or if the loaded
        // delivery already carries receiver name, photo and signature; the store may then raise
        // the stage accordingly.
        val workflow = DeliveryWorkflowStore.withPersistedEvidence(
            storedStage,
            hasPendingProof || delivery.hasRequiredProofEvidence()
        )
        // Logs on every emission of the combined flow, so typing in a form field also produces an
        // item-consistency log line.
        delivery?.logItemConsistency()
        // True as soon as any one of three sources is true: the stage already records uploaded
        // evidence, a proof is pending upload, or the server copy has full proof.
        val evidenceReady = workflow == DeliveryWorkflowStage.EVIDENCE_UPLOADED ||
            hasPendingProof ||
            delivery.hasRequiredProofEvidence()
        // Locked either through the local stage reaching DELIVERED or through a terminal server
        // status. The first can happen before the server reflects the change.
        val locked = workflow == DeliveryWorkflowStage.DELIVERED || delivery.isLockedForDriver()
        val mustBePartial = delivery.mustBeRegisteredAsPartial()
        // A null delivery yields false here because the let is skipped and null is not equal to
        // true.
        val paymentCloseAcknowledged = delivery?.id?.let { it in closeInputs.acknowledgedDeliveryIds } == true
        val pickupQuantitiesConfirmed = delivery?.id?.let { it in closeInputs.pickupInputs.pickupConfirmedDeliveryIds } == true
        DeliveryDetailSnapshot(
            delivery = delivery,
            workflowStage = workflow,
            evidenceReady = evidenceReady,
            isLocked = locked,
            mustCompleteAsPartial = mustBePartial,
            selectedFinalStatus = closeInputs.selectedFinalStatus,
            noDeliveryReason = closeInputs.noDeliveryReason,
            paymentCloseAcknowledged = paymentCloseAcknowledged,
            pickupQuantitiesConfirmed = pickupQuantitiesConfirmed,
            pickupQuantityAdjustmentMode = closeInputs.pickupInputs.pickupQuantityAdjustmentMode,
            pickupActualQuantityInputs = closeInputs.pickupInputs.pickupActualQuantityInputs,
            pickupQuantityError = closeInputs.pickupInputs.pickupQuantityError,
            isWorking = isWorking
        )
    }

    /**
     * Actions read uiState.value, which updates only while something collects this flow.
     * WhileSubscribed(5_000) keeps the upstream running for 5 seconds after the last collector
     * leaves. Until the first emission the value is the default DeliveryDetailUiState().
     */
    val uiState: StateFlow<DeliveryDetailUiState> = combine(detailSnapshot, message) { detailSnapshot, message ->
        DeliveryDetailUiState(
            delivery = detailSnapshot.delivery,
            workflowStage = detailSnapshot.workflowStage,
            evidenceReady = detailSnapshot.evidenceReady,
            isLocked = detailSnapshot.isLocked,
            mustCompleteAsPartial = detailSnapshot.mustCompleteAsPartial,
            selectedFinalStatus = detailSnapshot.selectedFinalStatus,
            noDeliveryReason = detailSnapshot.noDeliveryReason,
            paymentCloseAcknowledged = detailSnapshot.paymentCloseAcknowledged,
            pickupQuantitiesConfirmed = detailSnapshot.pickupQuantitiesConfirmed,
            pickupQuantityAdjustmentMode = detailSnapshot.pickupQuantityAdjustmentMode,
            pickupActualQuantityInputs = detailSnapshot.pickupActualQuantityInputs,
            pickupQuantityError = detailSnapshot.pickupQuantityError,
            isWorking = detailSnapshot.isWorking,
            message = message
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DeliveryDetailUiState())

    /**
     * Refreshes the stop once on creation. A failure is only logged, unless there is no delivery
     * to show at all.
     */
    init {
        viewModelScope.launch {
            repository.refreshDelivery(deliveryId).onFailure { error ->
                Log.w(
                    "ChoferDelivery",
                    "SSIL_NOTIFICATION_INFO_CLICKED_REFRESH_FAILED " +
                        "operationId=$deliveryId error=${error.message?.let { sanitizeForLog(it) } ?: "unknown"}"
                )
                // Shows the not-found message only when no cached copy has reached uiState. A
                // locally stored delivery therefore keeps the screen usable offline.
                if (uiState.value.delivery == null) {
                    message.value = "No se encontró la operación."
                }
            }
        }
    }

    /**
     * Acts only from the PENDING stage. Any other unlocked stage returns silently, without a
     * message.
     */
    fun startRoute() {
        if (uiState.value.isLocked) {
            message.value = uiState.value.delivery.closedMessage()
            return
        }
        if (uiState.value.workflowStage != DeliveryWorkflowStage.PENDING) return
        advanceWorkflow(
            DeliveryStatus.EN_RUTA,
            DeliveryWorkflowStage.ROUTE_STARTED,
            if (uiState.value.delivery?.operationType == OperationType.PICKUP) {
                "Recolección iniciada"
            } else {
                "Ruta iniciada"
            }
        )
    }

    /**
     * Decides by the server status rather than the local stage. Stops already EN_RUTA or LLEGANDO
     * navigate at once without a request. Otherwise the stop is first marked EN_RUTA, and
     * onReadyToNavigate runs only after the update succeeds.
     */
    fun startNavigation(onReadyToNavigate: () -> Unit) {
        val currentState = uiState.value
        val delivery = currentState.delivery ?: run {
            message.value = "No se encontró la entrega"
            return
        }
        if (currentState.isLocked) {
            message.value = delivery.closedMessage()
            return
        }

        if (delivery.status == DeliveryStatus.EN_RUTA || delivery.status == DeliveryStatus.LLEGANDO) {
            onReadyToNavigate()
            return
        }

        // Logged before the request is launched, so together with the success or failure log below
        // it brackets the status call.
        Log.i(
            "ChoferDelivery",
            "SSIL_PICKUP_NAVIGATE_DIALOG_CONFIRMED pickupId=${delivery.pickupId ?: "none"} " +
                "purchaseId=${delivery.purchaseId ?: "none"} operationType=${delivery.operationTypeForLog()} " +
                "endpoint=PATCH /deliveries/${delivery.id}/status requestStarted=true"
        )

        advanceWorkflow(
            nextStatus = DeliveryStatus.EN_RUTA,
            nextStage = DeliveryWorkflowStage.ROUTE_STARTED,
            successMessage = if (delivery.operationType == OperationType.PICKUP) {
                "Recolección iniciada como EN RUTA"
            } else {
                "Pedido iniciado como EN RUTA"
            },
            failureMessage = if (delivery.operationType == OperationType.PICKUP) {
                "No se pudo iniciar la recolección. Revisa tu conexión."
            } else {
                "No se pudo iniciar la ruta. Revisa tu conexión."
            },
            onSuccess = {
                Log.i(
                    "ChoferDelivery",
                    "SSIL_PICKUP_NAVIGATE_DIALOG_CONFIRMED pickupId=${delivery.pickupId ?: "none"} " +
                        "purchaseId=${delivery.purchaseId ?: "none"} operationType=${delivery.operationTypeForLog()} " +
                        "endpoint=PATCH /deliveries/${delivery.id}/status statusCode=success " +
                        "requestSuccess=true openMapsAttempt=true error=none"
                )
                onReadyToNavigate()
            },
            onFailure = { error ->
                Log.w(
                    "ChoferDelivery",
                    "SSIL_PICKUP_NAVIGATE_DIALOG_CONFIRMED pickupId=${delivery.pickupId ?: "none"} " +
                        "purchaseId=${delivery.purchaseId ?: "none"} operationType=${delivery.operationTypeForLog()} " +
                        "endpoint=PATCH /deliveries/${delivery.id}/status statusCode=none " +
                        "requestSuccess=false openMapsAttempt=false error=${sanitizeForLog(error.message.orEmpty())}"
                )
            }
        )
    }

    /**
     * Arrival may only follow a started route. ARRIVING gets its own message so a repeated tap
     * does not read as the driver skipping a step.
     */
    fun confirmManualArrival() {
        val currentState = uiState.value
        if (currentState.isLocked) {
            message.value = currentState.delivery.closedMessage()
            return
        }
        if (currentState.workflowStage == DeliveryWorkflowStage.ARRIVING) {
            message.value = "La llegada ya fue confirmada"
            return
        }
        if (currentState.workflowStage != DeliveryWorkflowStage.ROUTE_STARTED) {
            message.value = if (currentState.delivery?.operationType == OperationType.PICKUP) {
                "Primero inicia la recolección con Navegar"
            } else {
                "Primero inicia la ruta con Navegar"
            }
            return
        }
        advanceWorkflow(
            DeliveryStatus.LLEGANDO,
            DeliveryWorkflowStage.ARRIVING,
            if (currentState.delivery?.operationType == OperationType.PICKUP) {
                "Llegada a recolección confirmada"
            } else {
                "Llegada confirmada"
            }
        )
    }

    /**
     * Only records the choice; nothing is sent until confirmFinalStatus. Choosing ENTREGADO while
     * material is still pending is redirected to PARCIAL, with an explanation.
     */
    fun selectFinalStatus(option: FinalDeliveryOption) {
        val currentState = uiState.value
        if (currentState.isLocked) {
            message.value = currentState.delivery.closedMessage()
            return
        }
        if (option == FinalDeliveryOption.ENTREGADO && currentState.mustCompleteAsPartial) {
            selectedFinalStatus.value = FinalDeliveryOption.PARCIAL
            message.value = "Aún hay material pendiente por entregar. Debes registrar la entrega como parcial."
            return
        }
        selectedFinalStatus.value = option
        // A reason typed for NO_ENTREGADO is discarded as soon as another result is chosen.
        if (option != FinalDeliveryOption.NO_ENTREGADO) {
            noDeliveryReason.value = ""
        }
        // Pickups choosing ENTREGADO or PARCIAL keep their quantity-adjustment state. Every other
        // combination leaves adjustment mode and clears its error.
        if (currentState.delivery?.operationType != OperationType.PICKUP ||
            option == FinalDeliveryOption.NO_ENTREGADO
        ) {
            pickupQuantityAdjustmentMode.value = false
            pickupQuantityError.value = null
        }
        message.value = null
    }

    /**
     * Accepts the assigned amounts as collected. It overwrites any typed values with them, e.g. an
     * assigned 12.0 becomes the input "12" and 2.5 becomes "2.5".
     */
    fun confirmPickupQuantitiesMatch() {
        val delivery = uiState.value.delivery ?: return
        if (delivery.operationType != OperationType.PICKUP) return
        pickupActualQuantityInputs.value = delivery.items.associate { item ->
            item.id to item.assignedQuantityForPickup().toQuantityInput()
        }
        pickupQuantitiesConfirmedDeliveryIds.value = pickupQuantitiesConfirmedDeliveryIds.value + delivery.id
        pickupQuantityAdjustmentMode.value = false
        pickupQuantityError.value = null
        message.value = "Cantidad recolectada confirmada"
    }

    /**
     * Seeds the inputs only when empty, so earlier edits survive reopening the editor. Removing
     * the id forces a fresh confirmation before the pickup can close.
     */
    fun startPickupQuantityAdjustment() {
        val delivery = uiState.value.delivery ?: return
        if (delivery.operationType != OperationType.PICKUP) return
        if (pickupActualQuantityInputs.value.isEmpty()) {
            pickupActualQuantityInputs.value = delivery.items.associate { item ->
                item.id to (item.actualCollectedQuantity ?: item.assignedQuantityForPickup()).toQuantityInput()
            }
        }
        pickupQuantityAdjustmentMode.value = true
        pickupQuantitiesConfirmedDeliveryIds.value = pickupQuantitiesConfirmedDeliveryIds.value - delivery.id
        pickupQuantityError.value = null
        message.value = null
    }

    /**
     * Keeps only digits, dots and commas, so "1,5 kg" is stored as "1,5" and "-3" as "3".
     * Malformed text such as "1.2.3" is still stored and is rejected later by
     * validatePickupActualQuantities.
     */
    fun onPickupActualQuantityChange(itemId: String, value: String) {
        pickupActualQuantityInputs.value = pickupActualQuantityInputs.value + (
            itemId to value.filter { character ->
                character.isDigit() || character == '.' || character == ','
            }
        )
        pickupQuantityError.value = null
    }

    /**
     * The pickup is marked confirmed only when validation returns no error. Otherwise the first
     * error is shown under the inputs and adjustment mode stays on.
     */
    fun confirmPickupAdjustedQuantities() {
        val delivery = uiState.value.delivery ?: return
        if (delivery.operationType != OperationType.PICKUP) return
        val errorMessage = delivery.validatePickupActualQuantities(pickupActualQuantityInputs.value)
        if (errorMessage != null) {
            pickupQuantityError.value = errorMessage
            return
        }
        pickupQuantitiesConfirmedDeliveryIds.value = pickupQuantitiesConfirmedDeliveryIds.value + delivery.id
        pickupQuantityAdjustmentMode.value = false
        pickupQuantityError.value = null
        message.value = "Cantidad real recolectada registrada"
    }

    /**
     * Records the acknowledgement without checking the lock or whether payment is required.
     * paymentCollectionAcknowledgementOrNull ignores it for stops that need no collection.
     */
    fun acknowledgePaymentCollectionForClose() {
        val deliveryId = uiState.value.delivery?.id ?: run {
            message.value = "No se encontró la entrega"
            return
        }
        paymentCloseAcknowledgedDeliveryIds.value = paymentCloseAcknowledgedDeliveryIds.value + deliveryId
        message.value = null
    }

    /**
     * Edits are refused once the stop is locked, so a closed stop's reason cannot change on
     * screen.
     */
    fun onNoDeliveryReasonChange(value: String) {
        if (uiState.value.isLocked) {
            message.value = uiState.value.delivery.closedMessage()
            return
        }
        noDeliveryReason.value = value
        message.value = null
    }

    /**
     * The lock and selection are checked first on the cached state. The rest runs in a coroutine
     * against a freshly refreshed copy, so the close rules use the server's latest status and
     * quantities.
     */
    fun confirmFinalStatus(onCompleted: () -> Unit) {
        val currentState = uiState.value
        if (currentState.isLocked) {
            message.value = currentState.delivery.closedMessage()
            return
        }
        val selected = currentState.selectedFinalStatus
        if (selected == null) {
            message.value = "Selecciona el resultado final de la visita"
            return
        }

        viewModelScope.launch {
            isWorking.value = true
            // A failed refresh falls back to the cached delivery. Only when neither exists does
            // the close stop with a not-found message.
            val closeDelivery = repository.refreshDelivery(deliveryId).getOrNull()
                ?: uiState.value.delivery
                ?: run {
                    message.value = "No se encontró la entrega"
                    isWorking.value = false
                    return@launch
                }
            // Read after the refresh has suspended, so the form flags reflect whatever the flows
            // emitted meanwhile. Status-based checks use closeDelivery instead.
            val latestState = uiState.value
            if (closeDelivery.isLockedForDriver()) {
                message.value = closeDelivery.closedMessage()
                isWorking.value = false
                return@launch
            }
            // Recomputed from the refreshed copy, so pending material reported by the server since
            // the screen loaded still forces a partial close.
            val mustCompleteAsPartial = closeDelivery.mustBeRegisteredAsPartial()
            val paymentCollectionAcknowledgement = closeDelivery.paymentCollectionAcknowledgementOrNull(
                latestState.paymentCloseAcknowledged
            )
            // Collected quantities are sent only for pickups closing as ENTREGADO or PARCIAL. A
            // not-collected close and every delivery send an empty list.
            val pickupActualCollectedItems = if (closeDelivery.operationType == OperationType.PICKUP &&
                selected in setOf(FinalDeliveryOption.ENTREGADO, FinalDeliveryOption.PARCIAL)
            ) {
                if (!latestState.pickupQuantitiesConfirmed) {
                    message.value = "Confirma la cantidad real recolectada antes de cerrar la recolección"
                    isWorking.value = false
                    return@launch
                }
                closeDelivery.buildActualCollectedItems(latestState.pickupActualQuantityInputs).also { items ->
                    // Small tolerance so rounding does not count as a short collection.
                    val hasShortCollection = items.any { item ->
                        item.actualCollectedQuantity < (item.assignedQuantityToPickup ?: 0.0) - 0.0001
                    }
                    if (selected == FinalDeliveryOption.ENTREGADO && hasShortCollection) {
                        selectedFinalStatus.value = FinalDeliveryOption.PARCIAL
                        message.value = "Si recolectaste menos material, cierra la recolección como parcial."
                        isWorking.value = false
                        return@launch
                    }
                }
            } else {
                emptyList()
            }
            if (closeDelivery.operationType == OperationType.PICKUP) {
                Log.i(
                    "ChoferDelivery",
                    "SSIL_PICKUP_CLOSE_SWIPE_STARTED operationType=${closeDelivery.operationTypeForLog()} " +
                        "pickupId=${closeDelivery.pickupId ?: "none"} " +
                        "purchaseId=${closeDelivery.purchaseId ?: "none"} " +
                        "currentStatus=${closeDelivery.status.name} finalStatus=${selected.name} " +
                        "hasProof=${closeDelivery.proof != null} " +
                        "hasSignature=${closeDelivery.proof?.signatureUrl?.isNotBlank() == true} " +
                        "receiverNamePresent=${closeDelivery.proof?.receiverName?.isNotBlank() == true} " +
                        "actualCollectedItemsCount=${pickupActualCollectedItems.size}"
                )
            }
            // Each branch clears isWorking before calling advanceWorkflow, which sets it again for
            // its own request.
            when (selected) {
                FinalDeliveryOption.ENTREGADO -> {
                    if (mustCompleteAsPartial) {
                        selectedFinalStatus.value = FinalDeliveryOption.PARCIAL
                        message.value =
                            "Aún hay material pendiente por entregar. Debes registrar la entrega como parcial."
                        isWorking.value = false
                        return@launch
                    }
                    // Evidence readiness comes from the UI snapshot (stage, pending proof or
                    // server proof), not from closeDelivery alone.
                    if (!latestState.evidenceReady) {
                        message.value = if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Captura al menos una foto, la firma y el nombre de quien entrega antes de confirmar"
                        } else {
                            "Captura al menos una foto, la firma y el nombre de quien recibe antes de confirmar"
                        }
                        isWorking.value = false
                        return@launch
                    }
                    // With payment required, a null acknowledgement means the driver has not
                    // acknowledged. Stops with other payment statuses pass with null.
                    if (paymentCollectionAcknowledgement == null && closeDelivery.requiresPaymentCollection()) {
                        message.value = if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Confirma el pago antes de cerrar esta recolección"
                        } else {
                            "Confirma el cobro antes de cerrar esta entrega"
                        }
                        isWorking.value = false
                        return@launch
                    }
                    isWorking.value = false
                    advanceWorkflow(
                        DeliveryStatus.ENTREGADO,
                        DeliveryWorkflowStage.DELIVERED,
                        if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Recolección cerrada en teléfono · pendiente de sincronizar con SSIL"
                        } else {
                            "Cerrada en teléfono · pendiente de sincronizar con SSIL"
                        },
                        paymentCollectionAcknowledgement = paymentCollectionAcknowledgement,
                        actualCollectedItems = pickupActualCollectedItems,
                        onSuccess = onCompleted
                    )
                }

                // Same evidence and payment gates as a full close, but there is no
                // partial-material check, since partial is the allowed outcome.
                FinalDeliveryOption.PARCIAL -> {
                    if (!latestState.evidenceReady) {
                        message.value = if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Captura la evidencia antes de confirmar la recolección parcial"
                        } else {
                            "Captura la evidencia antes de confirmar la entrega parcial"
                        }
                        isWorking.value = false
                        return@launch
                    }
                    if (paymentCollectionAcknowledgement == null && closeDelivery.requiresPaymentCollection()) {
                        message.value = if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Confirma el pago antes de cerrar esta recolección parcial"
                        } else {
                            "Confirma el cobro antes de cerrar esta entrega parcial"
                        }
                        isWorking.value = false
                        return@launch
                    }
                    isWorking.value = false
                    advanceWorkflow(
                        DeliveryStatus.PARCIAL,
                        DeliveryWorkflowStage.DELIVERED,
                        if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Recolección parcial cerrada en teléfono · pendiente de sincronizar con SSIL"
                        } else {
                            "Parcial cerrada en teléfono · pendiente de sincronizar con SSIL"
                        },
                        paymentCollectionAcknowledgement = paymentCollectionAcknowledgement,
                        actualCollectedItems = pickupActualCollectedItems,
                        onSuccess = onCompleted
                    )
                }

                // A not-delivered close needs only a non-blank trimmed reason. Evidence, payment
                // and quantities are not checked, and the reason is sent trimmed.
                FinalDeliveryOption.NO_ENTREGADO -> {
                    val reason = latestState.noDeliveryReason.trim()
                    if (reason.isBlank()) {
                        message.value = if (closeDelivery.operationType == OperationType.PICKUP) {
                            "Captura el motivo antes de marcar como no recolectado"
                        } else {
                            "Captura el motivo antes de marcar como no entregado"
                        }
                        isWorking.value = false
                        return@launch
                    }
                    isWorking.value = false
                    advanceWorkflow(
                        DeliveryStatus.NO_ENTREGADO,
                        DeliveryWorkflowStage.DELIVERED,
                        if (closeDelivery.operationType == OperationType.PICKUP) {
                            "No recolectado guardado en teléfono · pendiente de sincronizar con SSIL"
                        } else {
                            "No entregado guardado en teléfono · pendiente de sincronizar con SSIL"
                        },
                        reason = reason,
                        onSuccess = onCompleted
                    )
                }
            }
        }
    }

    /**
     * Rescheduling also moves the stage to DELIVERED, so after success the screen is locked like
     * any other closed stop.
     */
    fun reprogramDelivery(reason: String) {
        if (uiState.value.isLocked) {
            message.value = uiState.value.delivery.closedMessage()
            return
        }
        if (reason.trim().isBlank()) {
            message.value = if (uiState.value.delivery?.operationType == OperationType.PICKUP) {
                "Captura observaciones para reprogramar la recolección"
            } else {
                "Captura observaciones para reprogramar la entrega"
            }
            return
        }
        advanceWorkflow(
            DeliveryStatus.REPROGRAMADO,
            DeliveryWorkflowStage.DELIVERED,
            if (uiState.value.delivery?.operationType == OperationType.PICKUP) {
                "Recolección reprogramada"
            } else {
                "Entrega reprogramada"
            },
            reason = reason.trim()
        )
    }

    /**
     * Lets the screen surface its own text through the same message channel as the actions.
     */
    fun showMessage(value: String) {
        message.value = value
    }

    /**
     * Performs a single status update and reports it. The stage store is written only after the
     * repository succeeds, so a failed call leaves the previous stage and the driver can retry.
     */
    private fun advanceWorkflow(
        nextStatus: DeliveryStatus,
        nextStage: DeliveryWorkflowStage,
        successMessage: String,
        reason: String? = null,
        paymentCollectionAcknowledgement: PaymentCollectionAcknowledgement? = null,
        actualCollectedItems: List<ActualCollectedItem> = emptyList(),
        failureMessage: String? = null,
        onSuccess: (() -> Unit)? = null,
        onFailure: ((Throwable) -> Unit)? = null
    ) {
        viewModelScope.launch {
            isWorking.value = true
            repository.updateStatus(
                deliveryId,
                nextStatus,
                reason,
                paymentCollectionAcknowledgement,
                actualCollectedItems
            )
                .onSuccess {
                    DeliveryWorkflowStore.updateStage(deliveryId, nextStage)
                    message.value = successMessage
                    onSuccess?.invoke()
                }
                .onFailure { error ->
                    onFailure?.invoke(error)
                    // Message precedence is the error's non-blank message, then the caller's
                    // failureMessage, then the generic text. For example, an error with a blank
                    // message and no failureMessage shows the generic text.
                    val resolvedMessage = error.message?.takeIf { it.isNotBlank() } ?: failureMessage
                        ?: "No se pudo actualizar el estado"
                    message.value = resolvedMessage
                    // The pickup check uses the delivery currently in uiState, not the copy the
                    // caller refreshed.
                    val pickupDelivery: DeliveryStop? = uiState.value.delivery
                    if (pickupDelivery?.operationType == OperationType.PICKUP &&
                        nextStatus in setOf(
                            DeliveryStatus.ENTREGADO,
                            DeliveryStatus.PARCIAL,
                            DeliveryStatus.NO_ENTREGADO
                        )
                    ) {
                        Log.w(
                            "ChoferDelivery",
                            "SSIL_PICKUP_CLOSE_RETRY_ENABLED pickupId=${pickupDelivery.pickupId ?: "none"} " +
                                "purchaseId=${pickupDelivery.purchaseId ?: "none"} finalStatus=${nextStatus.name} " +
                                "reason=UPDATE_FAILED error=${sanitizeForLog(error.message ?: "unknown")}"
                        )
                    }
                }
            // Cleared after either outcome, once the success or failure handlers have run.
            isWorking.value = false
        }
    }

    companion object {
        /**
         * Builds this view model for any requested class and casts it. The cast holds only when
         * the caller asks for DeliveryDetailViewModel.
         */
        fun factory(deliveryId: String, repository: DeliveryFeatureRepository): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return DeliveryDetailViewModel(deliveryId, repository) as T
                }
            }
        }
    }
}

/**
 * Groups the close-form inputs so they fit into one slot of the detail combine.
 */
private data class CloseInputs(
    val selectedFinalStatus: FinalDeliveryOption?,
    val noDeliveryReason: String,
    val acknowledgedDeliveryIds: Set<String>,
    val pickupInputs: PickupCloseInputs,
)

/**
 * Everything the UI state needs except the message, which is joined in the final combine.
 */
private data class DeliveryDetailSnapshot(
    val delivery: DeliveryStop?,
    val workflowStage: DeliveryWorkflowStage,
    val evidenceReady: Boolean,
    val isLocked: Boolean,
    val mustCompleteAsPartial: Boolean,
    val selectedFinalStatus: FinalDeliveryOption?,
    val noDeliveryReason: String,
    val paymentCloseAcknowledged: Boolean,
    val pickupQuantitiesConfirmed: Boolean,
    val pickupQuantityAdjustmentMode: Boolean,
    val pickupActualQuantityInputs: Map<String, String>,
    val pickupQuantityError: String?,
    val isWorking: Boolean,
)

private const val LOG_TAG = "ChoferDelivery"

/**
 * Uses the enum constant name so log lines stay stable regardless of display text.
 */
internal fun DeliveryStop.operationTypeForLog(): String = operationType.name

/**
 * Collapses each run of CR/LF into one space and keeps at most 160 characters, so "a\r\nb" becomes
 * "a b" and each log entry stays on one line.
 */
internal fun sanitizeForLog(value: String): String = value.replace(Regex("[\\r\\n]+"), " ").take(160)

/**
 * True only when proof exists and receiver name, photo URL and signature URL are all non-blank. A
 * null stop or proof gives false.
 */
internal fun DeliveryStop?.hasRequiredProofEvidence(): Boolean =
    this?.proof?.let { proof ->
        !proof.receiverName.isNullOrBlank() &&
            !proof.photoUrl.isNullOrBlank() &&
            !proof.signatureUrl.isNullOrBlank()
    } == true

/**
 * For a null receiver, this?.status is null, which is not in the set, so the result is false.
 */
internal fun DeliveryStop?.isLockedForDriver(): Boolean =
    this?.status in setOf(
        DeliveryStatus.ENTREGADO,
        DeliveryStatus.PARCIAL,
        DeliveryStatus.NO_ENTREGADO,
        DeliveryStatus.REPROGRAMADO,
        DeliveryStatus.CANCELADA
    )

/**
 * Pickups and stops flagged fully delivered are never forced to partial. Only deliveries with a
 * false or null flag fall through to the pending-quantity check.
 */
internal fun DeliveryStop?.mustBeRegisteredAsPartial(): Boolean =
    when {
        this == null -> false
        operationType == OperationType.PICKUP -> false
        isFullyDelivered == true -> false
        else -> hasPendingAfterCurrentShipment()
    }

/**
 * For deliveries, reference items already picked up by the customer are excluded. Items without a
 * pendingQuantity are skipped, and if none report one, the isPartialDelivery flag decides.
 */
private fun DeliveryStop.hasPendingAfterCurrentShipment(): Boolean {
    val stopItems = if (operationType == OperationType.PICKUP) {
        items
    } else {
        items.filterNot { it.isCustomerPickedUpReference }
    }

    val pendingAfterShipment = stopItems
        .mapNotNull { item -> item.pendingQuantity }

    if (pendingAfterShipment.isEmpty()) {
        return isPartialDelivery
    }

    // The tolerance treats tiny rounding leftovers as complete: pending 0.00005 gives false, while
    // 0.5 gives true.
    return pendingAfterShipment.sum() > 0.0001
}

/**
 * Debug-only diagnostic that mirrors the item filtering of hasPendingAfterCurrentShipment and
 * labels why the stop looks complete or pending.
 */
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
    // The first matching case wins. The last two labels are reached only when no item reports a
    // pending quantity; for example, no pending fields and isFullyDelivered == false with the
    // partial flag off gives ORDER_NOT_CLOSED_BUT_CURRENT_SHIPMENT_OK.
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

/**
 * Only these two payment statuses require the driver to acknowledge a collection before closing.
 */
fun DeliveryStop.requiresPaymentCollection(): Boolean =
    paymentStatus == PaymentStatus.COD || paymentStatus == PaymentStatus.PAY_ON_PICKUP

/**
 * A null stop gets the delivery wording, because the safe call makes the pickup comparison false.
 */
internal fun DeliveryStop?.closedMessage(): String =
    if (this?.operationType == OperationType.PICKUP) {
        "La recolección ya fue cerrada y no admite cambios"
    } else {
        "La entrega ya fue cerrada y no admite cambios"
    }

/**
 * Priority is the assigned pickup amount, then the sent amount, then the ordered quantity.
 */
internal fun ShipmentItem.assignedQuantityForPickup(): Double {
    return assignedQuantityToPickup ?: sentQuantity ?: quantity
}

/**
 * Whole values drop the decimal part, so 3.0 gives "3" while 2.5 gives "2.5".
 */
internal fun Double.toQuantityInput(): String {
    return if (this % 1.0 == 0.0) toInt().toString() else toString()
}

/**
 * Accepts a comma as the decimal separator: "2,5" parses to 2.5, and "1.2.3" gives null.
 */
private fun String.toQuantityDoubleOrNull(): Double? {
    return replace(',', '.').toDoubleOrNull()
}

/**
 * Returns the first error in item order, or null when every item is valid. Non-pickup stops always
 * pass.
 */
internal fun DeliveryStop.validatePickupActualQuantities(
    inputs: Map<String, String>
): String? {
    if (operationType != OperationType.PICKUP) return null
    if (items.isEmpty()) return "La recolección no tiene artículos asignados"

    items.forEach { item ->
        val rawValue = inputs[item.id]
        // A missing or unparsable entry stops validation with a message naming that item.
        val actualQuantity = rawValue?.toQuantityDoubleOrNull()
            ?: return "Captura la cantidad real de ${item.productName}"
        if (actualQuantity < 0) return "La cantidad real no puede ser negativa"
        val assigned = item.assignedQuantityForPickup()
        // The tolerance lets rounding through: with 5 assigned, 5.00005 passes while 5.01 is
        // rejected, and the message shows the limit as "5".
        if (actualQuantity > assigned + 0.0001) {
            return "La cantidad real de ${item.productName} no puede exceder lo asignado (${assigned.toQuantityInput()})"
        }
    }
    return null
}

/**
 * Builds one entry per item. A missing or unparsable input falls back to the assigned amount, so
 * such an item is reported as fully collected.
 */
internal fun DeliveryStop.buildActualCollectedItems(
    inputs: Map<String, String>
): List<ActualCollectedItem> {
    return items.map { item ->
        val assigned = item.assignedQuantityForPickup()
        ActualCollectedItem(
            pickupItemId = item.pickupItemId ?: item.id,
            purchaseOrderItemId = item.purchaseOrderItemId ?: item.orderItemId,
            itemKey = item.purchaseOrderItemId ?: item.orderItemId,
            assignedQuantityToPickup = assigned,
            actualCollectedQuantity = inputs[item.id]?.toQuantityDoubleOrNull() ?: assigned
        )
    }
}

/**
 * Builds the acknowledgement at close time, so its timestamp records when the close was confirmed
 * rather than when the driver tapped acknowledge.
 */
internal fun DeliveryStop.paymentCollectionAcknowledgementOrNull(
    acknowledged: Boolean
): PaymentCollectionAcknowledgement? {
    if (!requiresPaymentCollection() || !acknowledged) return null
    // Currency defaults to MXN. acknowledgedAtIso is the current instant as an ISO-8601 UTC string.
    return PaymentCollectionAcknowledgement(
        acknowledged = true,
        expectedAmount = paymentCollection?.amountToCollect,
        currency = paymentCollection?.currency ?: "MXN",
        acknowledgedAtIso = Instant.now().toString()
    )
}
