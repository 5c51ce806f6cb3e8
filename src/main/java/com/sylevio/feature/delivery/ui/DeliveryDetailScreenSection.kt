/*
 * Builds the action area of a delivery or pickup detail screen from the current
 * DeliveryDetailUiState. It shows a navigation button first, then content chosen by the workflow
 * stage, then a reschedule button and any status message. The composable keeps no state of its
 * own: it reads state.value on every recomposition and either calls DeliveryDetailViewModel
 * methods or writes the caller-owned MutableState flags that open the caller's dialogs. isPickup
 * mostly swaps wording, but in the final-outcome stage it also adds the pickup quantity card and
 * an extra confirmation condition. A final status is picked with outcome buttons and is committed
 * only through the slide-to-confirm control.
 */
package com.sylevio.feature.delivery.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.core.ui.components.SlideToConfirm
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.feature.delivery.viewmodel.DeliveryDetailUiState
import com.sylevio.feature.delivery.viewmodel.DeliveryDetailViewModel
import com.sylevio.feature.delivery.viewmodel.FinalDeliveryOption
import com.sylevio.feature.delivery.viewmodel.requiresPaymentCollection

/**
 * The MutableState parameters belong to the caller. This composable only ever sets the dialog
 * flags to true, and sets pendingPaymentFinalOption to an option; it never clears any of them.
 */
@Composable
internal fun DeliveryDetailScreenSection(
    delivery: DeliveryStop,
    isPickup: Boolean,
    deliveryDetailViewModel: DeliveryDetailViewModel,
    onNavigateClick: (String, String) -> Unit,
    onBeforeStartRoute: () -> Boolean,
    onProofClick: (String) -> Unit,
    state: State<DeliveryDetailUiState>,
    showNavigationDialog: MutableState<Boolean>,
    showPaymentEvidenceDialog: MutableState<Boolean>,
    pendingPaymentFinalOption: MutableState<FinalDeliveryOption?>,
    showPaymentCloseDialog: MutableState<Boolean>,
    showUndeliveredDialog: MutableState<Boolean>,
    onCompleted: () -> Unit,
    showReprogramDialog: MutableState<Boolean>
) {
    // The label follows delivery.status, not the UI state's workflowStage. EN_RUTA and LLEGANDO
    // mean the route is already underway, so the button only reopens Maps. Every other status,
    // including closed ones, gets the start-route wording.
    val navigateLabel = when (delivery.status) {
        DeliveryStatus.EN_RUTA,
        DeliveryStatus.LLEGANDO -> "Volver a abrir Maps"
        else -> if (isPickup) "Navegar e iniciar recolección" else "Navegar e iniciar ruta"
    }
    // The click lambda is remembered with these keys, so it is rebuilt only when one of them
    // changes. The button is disabled while the UI state reports isWorking.
    DriverFilledButton(
        text = navigateLabel,
        onClick = remember(delivery, deliveryDetailViewModel, isPickup, onNavigateClick, onBeforeStartRoute) {
            {
                // The query is computed at click time, so it always uses the delivery captured by
                // the latest remembered lambda.
                val mapsQuery = delivery.mapsQuery()
                // With no query, the view model shows a message and nothing else happens: no
                // navigation, no dialog, and onBeforeStartRoute is not called.
                if (mapsQuery == null) {
                    deliveryDetailViewModel.showMessage(
                        if (isPickup) "Esta recolección no tiene dirección o coordenadas para abrir navegación"
                        else "Esta entrega no tiene dirección o coordenadas para abrir navegación"
                    )
                } else if (delivery.status == DeliveryStatus.EN_RUTA ||
                    delivery.status == DeliveryStatus.LLEGANDO
                ) {
                    // An already started stop opens navigation straight away with the query and
                    // the operation type's enum name. It skips both the start gate and the
                    // navigation dialog.
                    onNavigateClick(mapsQuery, delivery.operationType.name)
                } else if (onBeforeStartRoute()) {
                    // onBeforeStartRoute works as a gate and is called only on this branch. When
                    // it returns false, the click has no further effect.
                    showNavigationDialog.value = true
                }
            }
        },
        enabled = !state.value.isWorking
    )
    // The stage comes from the UI state, so the content below can differ from what delivery.status
    // alone would suggest.
    when (state.value.workflowStage) {
        DeliveryWorkflowStage.PENDING -> {
            Text(
                text = if (isPickup) {
                    "Toca Navegar para iniciar la recolección como EN RUTA y abrir la navegación externa."
                } else {
                    "Toca Navegar para iniciar el pedido como EN RUTA y abrir la navegación externa."
                },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f)
            )
        }
        DeliveryWorkflowStage.ROUTE_STARTED -> {
            Text(
                text = if (isPickup) {
                    "Recolección iniciada. Dirígete al punto de recolección. La app cambiará a LLEGANDO automáticamente cuando estés a 100 m del destino."
                } else {
                    "Ruta iniciada. Dirígete al punto de entrega. La app cambiará a LLEGANDO automáticamente cuando estés a 100 m del destino."
                },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f)
            )
            // The manual arrival button appears only when lat or lng is null. When both
            // coordinates are present, this stage offers no manual way to mark arrival.
            if (delivery.lat == null || delivery.lng == null) {
                Text(
                    text = if (isPickup) {
                        "Esta recolección no tiene coordenadas de destino para confirmar llegada automática."
                    } else {
                        "Esta entrega no tiene coordenadas de destino para confirmar llegada automática."
                    },
                    color = MaterialTheme.colorScheme.error
                )
                DriverOutlineButton(
                    text = "Confirmar llegada manualmente",
                    onClick = deliveryDetailViewModel::confirmManualArrival,
                    enabled = !state.value.isWorking
                )
            }
            // Once the stop is locked, both the offline-evidence hint and the evidence button are
            // hidden.
            if (!state.value.isLocked) {
                Text(
                    text = "Si estás sin señal o el GPS no confirma llegada, guarda la evidencia en el teléfono. SSIL la sincronizará cuando vuelva la conexión.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f)
                )
                // After evidenceReady becomes true, the same button is relabelled for editing
                // instead of first capture.
                DriverOutlineButton(
                    text = if (state.value.evidenceReady) {
                        "Editar evidencia pendiente"
                    } else if (isPickup) {
                        "Registrar evidencia de recolección"
                    } else {
                        "Registrar evidencia"
                    },
                    onClick = remember(delivery, onProofClick) {
                        {
                            // A stop that collects payment opens the payment evidence dialog
                            // instead of the proof screen. Only stops without payment collection
                            // reach onProofClick with the delivery id.
                            if (delivery.requiresPaymentCollection()) showPaymentEvidenceDialog.value = true
                            else onProofClick(delivery.id)
                        }
                    },
                    enabled = !state.value.isWorking
                )
            }
        }
        // Both stages share one layout, and only the intro text changes between them.
        DeliveryWorkflowStage.ARRIVING,
        DeliveryWorkflowStage.EVIDENCE_UPLOADED -> {
            Text(
                text = when (state.value.workflowStage) {
                    // This inner when reads the stage again to choose the intro text.
                    DeliveryWorkflowStage.ARRIVING -> {
                        if (isPickup) {
                            "Llegaste al punto de recolección. Continúa con la evidencia cuando termines la carga."
                        } else {
                            "Llegaste al punto de entrega. Continúa con la evidencia cuando termines la descarga."
                        }
                    }
                    DeliveryWorkflowStage.EVIDENCE_UPLOADED -> {
                        if (isPickup) {
                            "Registra evidencia de recolección y confirma el resultado final."
                        } else {
                            "Registra evidencia de entrega y confirma el resultado final."
                        }
                    }
                    else -> "El sistema marcará 'Llegando' automáticamente a 100 m. Si el GPS falla, puedes continuar con la evidencia y el cierre manual."
                },
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.78f)
            )
            // This is a warning only. The Entregado button further down stays available even when
            // mustCompleteAsPartial is true.
            if (state.value.mustCompleteAsPartial) {
                Text(
                    text = "Aún hay material pendiente por entregar. Debes registrar la entrega como parcial.",
                    color = MaterialTheme.colorScheme.error
                )
            }
            if (!state.value.isLocked) {
                // This repeats the payment diversion used for the ROUTE_STARTED evidence button,
                // but here it is shown as a filled button.
                DriverFilledButton(
                    text = if (state.value.evidenceReady) {
                        "Editar evidencia"
                    } else if (isPickup) {
                        "Registrar evidencia de recolección"
                    } else {
                        "Registrar evidencia"
                    },
                    onClick = remember(delivery, onProofClick) {
                        {
                            if (delivery.requiresPaymentCollection()) showPaymentEvidenceDialog.value = true
                            else onProofClick(delivery.id)
                        }
                    }
                )
            }
            Text(
                text = if (isPickup) {
                    "Selecciona el resultado final solo cuando la carga/recolección haya terminado."
                } else {
                    "Selecciona el resultado final solo cuando la descarga haya terminado."
                },
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
            if (!state.value.isLocked) {
                // Outcome buttons are hidden when the stop is locked. The selection itself still
                // drives the warnings and the slider below.
                DeliveryOutcomeButton(
                    label = if (isPickup) "Recolectado" else "Entregado",
                    selected = state.value.selectedFinalStatus == FinalDeliveryOption.ENTREGADO,
                    onClick = remember(delivery, state, deliveryDetailViewModel) {
                        {
                            // While payment is required and not yet acknowledged, the tap does not
                            // select anything. It stores ENTREGADO in pendingPaymentFinalOption
                            // and raises the payment-close dialog. Because the lambda reads
                            // state.value at click time, the acknowledgement is always checked
                            // against the current state.
                            if (delivery.requiresPaymentCollection() && !state.value.paymentCloseAcknowledged) {
                                pendingPaymentFinalOption.value = FinalDeliveryOption.ENTREGADO
                                showPaymentCloseDialog.value = true
                            } else {
                                deliveryDetailViewModel.selectFinalStatus(FinalDeliveryOption.ENTREGADO)
                            }
                        }
                    }
                )
                // Parcial uses the same payment gate as Entregado, recording PARCIAL as the
                // pending option.
                DeliveryOutcomeButton(
                    label = "Parcial",
                    selected = state.value.selectedFinalStatus == FinalDeliveryOption.PARCIAL,
                    onClick = remember(delivery, state, deliveryDetailViewModel) {
                        {
                            if (delivery.requiresPaymentCollection() && !state.value.paymentCloseAcknowledged) {
                                pendingPaymentFinalOption.value = FinalDeliveryOption.PARCIAL
                                showPaymentCloseDialog.value = true
                            } else {
                                deliveryDetailViewModel.selectFinalStatus(FinalDeliveryOption.PARCIAL)
                            }
                        }
                    }
                )
                // No entregado has no payment gate and does not call selectFinalStatus here. It
                // only raises the undelivered dialog.
                DeliveryOutcomeButton(
                    label = if (isPickup) "No recolectado" else "No entregado",
                    selected = state.value.selectedFinalStatus == FinalDeliveryOption.NO_ENTREGADO,
                    onClick = { showUndeliveredDialog.value = true }
                )
            }
            // The quantity card appears only for pickups with ENTREGADO or PARCIAL selected. Its
            // four callbacks go straight to the view model.
            if (isPickup &&
                state.value.selectedFinalStatus in setOf(
                    FinalDeliveryOption.ENTREGADO,
                    FinalDeliveryOption.PARCIAL,
                )
            ) {
                PickupQuantityConfirmationCard(
                    items = delivery.items,
                    confirmed = state.value.pickupQuantitiesConfirmed,
                    adjustmentMode = state.value.pickupQuantityAdjustmentMode,
                    actualQuantityInputs = state.value.pickupActualQuantityInputs,
                    quantityError = state.value.pickupQuantityError,
                    onConfirmedChange = deliveryDetailViewModel::confirmPickupQuantitiesMatch,
                    onAdjustmentModeChange = deliveryDetailViewModel::startPickupQuantityAdjustment,
                    onActualQuantityInputChange = deliveryDetailViewModel::onPickupActualQuantityChange,
                    onActualQuantityRegisterChange = deliveryDetailViewModel::confirmPickupAdjustedQuantities
                )
            }
            // This warning follows the same evidenceReady requirement that the confirmable check
            // applies to ENTREGADO.
            if (state.value.selectedFinalStatus == FinalDeliveryOption.ENTREGADO && !state.value.evidenceReady) {
                Text(
                    text = if (isPickup) {
                        "Para marcar como recolectado necesitas al menos una foto, la firma y el nombre de quien entrega."
                    } else {
                        "Para marcar como entregado necesitas al menos una foto, la firma y el nombre de quien recibe."
                    },
                    color = MaterialTheme.colorScheme.error
                )
            }
            // PARCIAL gets its own wording, but the requirement is the same evidenceReady flag.
            if (state.value.selectedFinalStatus == FinalDeliveryOption.PARCIAL && !state.value.evidenceReady) {
                Text(
                    text = if (isPickup) {
                        "Para confirmar una recolección parcial primero captura la evidencia completa."
                    } else {
                        "Para confirmar una entrega parcial primero captura la evidencia completa."
                    },
                    color = MaterialTheme.colorScheme.error
                )
            }
            // The reason is echoed only when it is not blank, so a whitespace-only reason shows
            // nothing.
            if (state.value.selectedFinalStatus == FinalDeliveryOption.NO_ENTREGADO && state.value.noDeliveryReason.isNotBlank()) {
                Text(
                    text = "Motivo: ${state.value.noDeliveryReason}"
                )
            }
            // With no selection, none of the confirmation UI is drawn.
            state.value.selectedFinalStatus?.let { option ->
                val confirmable = when (option) {
                    // Every condition must hold. Example: a pickup with PARCIAL selected, evidence
                    // ready, not locked and not working, but with pickupQuantitiesConfirmed false,
                    // evaluates to false. The slider is then hidden, and no error text appears
                    // from this block.
                    FinalDeliveryOption.ENTREGADO,
                    FinalDeliveryOption.PARCIAL -> !state.value.isWorking &&
                        state.value.evidenceReady &&
                        !state.value.isLocked &&
                        (!isPickup || state.value.pickupQuantitiesConfirmed) &&
                        (!delivery.requiresPaymentCollection() || state.value.paymentCloseAcknowledged)
                    // NO_ENTREGADO needs only a non-blank reason plus the idle and unlocked
                    // checks. Evidence, pickup quantities and payment acknowledgement do not
                    // apply.
                    FinalDeliveryOption.NO_ENTREGADO -> !state.value.isWorking &&
                        state.value.noDeliveryReason.isNotBlank() &&
                        !state.value.isLocked
                }
                // The slider's labels are chosen by option and by isPickup.
                if (confirmable) {
                    SlideToConfirm(
                        label = when (option) {
                            FinalDeliveryOption.ENTREGADO -> if (isPickup) "Desliza para confirmar recolectado" else "Desliza para confirmar entregado"
                            FinalDeliveryOption.PARCIAL -> if (isPickup) "Desliza para confirmar recolección parcial" else "Desliza para confirmar parcial"
                            FinalDeliveryOption.NO_ENTREGADO -> if (isPickup) "Desliza para confirmar no recolectado" else "Desliza para confirmar no entregado"
                        },
                        confirmedLabel = when (option) {
                            FinalDeliveryOption.ENTREGADO -> if (isPickup) "Recolectado ✓" else "Entregado ✓"
                            FinalDeliveryOption.PARCIAL -> "Parcial ✓"
                            FinalDeliveryOption.NO_ENTREGADO -> if (isPickup) "No recolectado ✓" else "No entregado ✓"
                        },
                        onConfirmed = remember(deliveryDetailViewModel, onCompleted) {
                            {
                                // onCompleted is passed to the view model rather than called here.
                                // Sliding therefore does not by itself leave the screen.
                                deliveryDetailViewModel.confirmFinalStatus(onCompleted)
                            }
                        }
                    )
                } else if (option == FinalDeliveryOption.NO_ENTREGADO) {
                    // This text appears whenever NO_ENTREGADO is not confirmable, whether because
                    // the reason is blank, work is running, or the stop is locked.
                    Text(
                        text = "Captura el motivo para poder confirmar que la entrega no fue realizada.",
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
        // A closed stop shows only this notice. No evidence or outcome controls are offered in
        // this stage.
        DeliveryWorkflowStage.DELIVERED -> {
            Text(
                text = if (isPickup) {
                    "Recolección cerrada. Ya no se permiten cambios ni nueva evidencia."
                } else {
                    "Entrega cerrada. Ya no se permiten cambios ni nueva evidencia."
                },
                color = MaterialTheme.colorScheme.secondary
            )
        }
    }
    // Rescheduling is offered in every stage while the stop is unlocked. The key-less remember
    // keeps the lambda from the first composition, with the MutableState captured at that point.
    if (!state.value.isLocked) {
        DriverOutlineButton(
            text = if (isPickup) "Reprogramar recolección" else "Reprogramar entrega",
            onClick = remember { { showReprogramDialog.value = true } }
        )
    }
    // Any non-null message from the UI state is shown last, below all the stage content.
    state.value.message?.let {
        Text(text = it, color = MaterialTheme.colorScheme.secondary)
    }
}
