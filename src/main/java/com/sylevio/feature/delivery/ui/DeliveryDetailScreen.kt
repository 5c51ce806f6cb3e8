/*
 * Renders the detail screen for one delivery or pickup stop, together with its closing dialogs.
 * The screen collects the view model's state and shows cards for the stop, its items, payment and
 * PDFs. It hands DeliveryDetailScreenSection a set of remembered dialog flags. The dialogs
 * declared after the scaffold read those flags and call back into the view model. Smaller
 * composables build the document buttons, a shared confirm dialog with an optional reason field,
 * outcome buttons and the pickup quantity card. That card only reports inputs through callbacks.
 */
package com.sylevio.feature.delivery.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.core.util.formatEta
import com.sylevio.core.util.toDriverStatusLabel
import com.sylevio.core.util.toSpanishLabel
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.ShipmentItem
import com.sylevio.feature.delivery.viewmodel.DeliveryDetailViewModel
import com.sylevio.feature.delivery.viewmodel.FinalDeliveryOption
import com.sylevio.feature.delivery.viewmodel.assignedQuantityForPickup
import com.sylevio.feature.delivery.viewmodel.toQuantityInput

/**
 * Detail and close of one stop. operationType is the navigation hint ("DELIVERY"/"PICKUP") used
 * until the stop loads. onOpenPdf gets (resourceId, documentType, pickupId) in the form
 * showShipmentPdf takes them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeliveryDetailScreen(
    deliveryDetailViewModel: DeliveryDetailViewModel,
    operationType: String?,
    onBack: () -> Unit,
    onProofClick: (String) -> Unit,
    onOpenPdf: (resourceId: String, documentType: String, pickupId: String) -> Unit,
    onBeforeStartRoute: () -> Boolean,
    onCompleted: () -> Unit = onBack,
) {
    // The context is used only to start the external navigation activity.
    val context = LocalContext.current
    // The State object, not its value, is passed to the section, and the reason dialog reads
    // .value itself.
    val state = deliveryDetailViewModel.uiState.collectAsState()
    val delivery = state.value.delivery
    // Once the stop loads, its own type wins. Before that, the hint is compared ignoring case, so
    // "pickup" counts and a null hint gives delivery labels.
    val isPickup = delivery?.operationType?.let { it == OperationType.PICKUP }
        ?: operationType.equals(OperationType.PICKUP.name, ignoreCase = true)
    // These dialog flags live in remember here, not in the view model. They are handed to the
    // section and read by the dialogs below.
    val showNavigationDialog = remember { mutableStateOf(false) }
    val showPaymentEvidenceDialog = remember { mutableStateOf(false) }
    // Holds the final status chosen while the payment-close confirmation is open. Confirm applies
    // it and dismiss drops it.
    val pendingPaymentFinalOption = remember { mutableStateOf<FinalDeliveryOption?>(null) }
    val showPaymentCloseDialog = remember { mutableStateOf(false) }
    val showUndeliveredDialog = remember { mutableStateOf(false) }
    val showReprogramDialog = remember { mutableStateOf(false) }
    // Nothing in this function resets the reason after confirm, so the text stays between openings
    // of the dialog.
    val reprogramReason = remember { mutableStateOf("") }
    // Builds a driving-directions URL with the destination URL-encoded. For example, "Av. Juárez
    // 10" has its spaces and accented letter percent-escaped. The second argument is ignored. If
    // no app can handle the intent, startActivity throws, and the failure becomes a view model
    // message.
    val onNavigateClick: (String, String) -> Unit = { query, _ ->
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${Uri.encode(query)}&travelmode=driving"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }.onFailure { deliveryDetailViewModel.showMessage("No se encontró una app para abrir la navegación") }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isPickup) "Recolección" else "Entrega") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // return@Column leaves only the column content, so the top bar and back button still
            // show while loading.
            if (delivery == null) {
                Text(state.value.message ?: "Cargando operación...")
                return@Column
            }
            // " · label" is added only for a non-blank label. For example, folio "F-12" with label
            // "Norte" gives "F-12 · Norte", and with an empty label gives "F-12".
            SectionCard(title = delivery.folio + delivery.label.takeIf { it.isNotBlank() }?.let { " · $it" }.orEmpty(), subtitle = delivery.toDriverStatusLabel()) {
                Text(delivery.customerName, style = MaterialTheme.typography.titleSmall)
                Text(delivery.address)
                // This line appears only with a receiver name. A missing phone leaves just a
                // trailing space.
                delivery.receiverName?.let { Text("Recibe: $it ${delivery.receiverPhone.orEmpty()}") }
                // No line is shown when formatEta returns null.
                formatEta(delivery.eta?.etaAt)?.let { Text("Llegada estimada: $it") }
                delivery.notes?.takeIf { it.isNotBlank() }?.let { Text("Notas: $it") }
            }
            // The title count is the number of item lines, not the summed quantity.
            SectionCard(title = "Artículos (${delivery.items.size})") {
                delivery.items.forEach { item ->
                    Text("${item.productName} · ${item.quantity.toQuantityInput()} ${item.unit.orEmpty()}")
                }
            }
            SectionCard(title = "Pago", subtitle = delivery.paymentStatus.toSpanishLabel()) {
                // Without a payment collection no amount line appears. A missing amount prints as
                // "-" before the currency.
                delivery.paymentCollection?.let { Text("Por cobrar: ${it.amountToCollect?.toQuantityInput() ?: "-"} ${it.currency}") }
                delivery.paymentWarning?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            SectionCard(title = "Documentos") {
                DeliveryDocuments(delivery, onOpenPdf)
            }
            // The section gets all of the dialog flags, so actions chosen there finish in the
            // dialogs below.
            DeliveryDetailScreenSection(
                delivery = delivery,
                isPickup = isPickup,
                deliveryDetailViewModel = deliveryDetailViewModel,
                onNavigateClick = onNavigateClick,
                onBeforeStartRoute = onBeforeStartRoute,
                onProofClick = onProofClick,
                state = state,
                showNavigationDialog = showNavigationDialog,
                showPaymentEvidenceDialog = showPaymentEvidenceDialog,
                pendingPaymentFinalOption = pendingPaymentFinalOption,
                showPaymentCloseDialog = showPaymentCloseDialog,
                showUndeliveredDialog = showUndeliveredDialog,
                onCompleted = onCompleted,
                showReprogramDialog = showReprogramDialog,
            )
        }
    }

    // The dialogs are drawn only once the stop has loaded. They sit outside the scaffold content,
    // as overlays.
    val current = delivery ?: return
    // Confirm closes the dialog first. Only when mapsQuery gives a coordinate or address does it
    // call startNavigation, passing a callback that opens navigation. Otherwise nothing else
    // happens.
    if (showNavigationDialog.value) {
        DeliveryConfirmDialog(
            title = if (isPickup) "Iniciar recolección" else "Iniciar ruta",
            text = "Se marcará como EN RUTA y se abrirá la navegación externa.",
            onDismiss = { showNavigationDialog.value = false },
            onConfirm = {
                showNavigationDialog.value = false
                current.mapsQuery()?.let { query ->
                    deliveryDetailViewModel.startNavigation { onNavigateClick(query, current.operationType.name) }
                }
            },
        )
    }
    // Confirm opens the proof flow for this stop's id.
    if (showPaymentEvidenceDialog.value) {
        DeliveryConfirmDialog(
            title = "Evidencia de pago",
            text = "Esta operación requiere cobro. Incluye en las fotos el comprobante del pago recibido.",
            onDismiss = { showPaymentEvidenceDialog.value = false },
            onConfirm = {
                showPaymentEvidenceDialog.value = false
                onProofClick(current.id)
            },
        )
    }
    // Without a payment collection, the text reads "el monto" with no currency. Confirm
    // acknowledges the collection before applying the held final option, then clears it. Dismiss
    // clears the option without acknowledging.
    if (showPaymentCloseDialog.value) {
        DeliveryConfirmDialog(
            title = if (isPickup) "Confirmar pago" else "Confirmar cobro",
            text = "Confirma que recibiste ${current.paymentCollection?.amountToCollect?.toQuantityInput() ?: "el monto"} " +
                "${current.paymentCollection?.currency.orEmpty()} antes de cerrar.",
            onDismiss = {
                showPaymentCloseDialog.value = false
                pendingPaymentFinalOption.value = null
            },
            onConfirm = {
                showPaymentCloseDialog.value = false
                deliveryDetailViewModel.acknowledgePaymentCollectionForClose()
                pendingPaymentFinalOption.value?.let(deliveryDetailViewModel::selectFinalStatus)
                pendingPaymentFinalOption.value = null
            },
        )
    }
    // The reason is stored in the view model as it is typed, so dismissing keeps it. Confirm
    // selects NO_ENTREGADO.
    if (showUndeliveredDialog.value) {
        DeliveryConfirmDialog(
            title = if (isPickup) "Motivo de no recolección" else "Motivo de no entrega",
            value = state.value.noDeliveryReason,
            onValueChange = deliveryDetailViewModel::onNoDeliveryReasonChange,
            onDismiss = { showUndeliveredDialog.value = false },
            onConfirm = {
                showUndeliveredDialog.value = false
                deliveryDetailViewModel.selectFinalStatus(FinalDeliveryOption.NO_ENTREGADO)
            },
        )
    }
    // The reason is passed to reprogramDelivery as typed, even if blank.
    if (showReprogramDialog.value) {
        DeliveryConfirmDialog(
            title = if (isPickup) "Reprogramar recolección" else "Reprogramar entrega",
            value = reprogramReason.value,
            onValueChange = { reprogramReason.value = it },
            onDismiss = { showReprogramDialog.value = false },
            onConfirm = {
                showReprogramDialog.value = false
                deliveryDetailViewModel.reprogramDelivery(reprogramReason.value)
            },
        )
    }
}

/**
 * Coordinates win over the address; with neither there is nothing to navigate to.
 */
internal fun DeliveryStop.mapsQuery(): String? =
    if (lat != null && lng != null) "$lat,$lng" else address.takeIf { it.isNotBlank() }

/**
 * Pickups key their PDFs by purchaseId, deliveries by orderId, and deliveryId or id. Grouped
 * documents add one row each.
 */
@Composable
private fun DeliveryDocuments(
    delivery: DeliveryStop,
    onOpenPdf: (String, String, String) -> Unit,
) {
    // A missing pickupId is sent as an empty string with every PDF request.
    val pickupId = delivery.pickupId.orEmpty()
    if (delivery.operationType == OperationType.PICKUP) {
        // A pickup without purchaseId gets neither main PDF button.
        delivery.purchaseId?.let { purchaseId ->
            DriverOutlineButton(text = "PDF de compra", onClick = { onOpenPdf(purchaseId, "purchase-commercial", pickupId) }, modifier = Modifier.fillMaxWidth())
            DriverOutlineButton(text = "PDF de embarque", onClick = { onOpenPdf(purchaseId, "pickup-shipping", pickupId) }, modifier = Modifier.fillMaxWidth())
        }
    } else {
        DriverOutlineButton(text = "PDF comercial", onClick = { onOpenPdf(delivery.orderId, "commercial", pickupId) }, modifier = Modifier.fillMaxWidth())
        // The shipping PDF falls back to the stop's own id when deliveryId is null.
        DriverOutlineButton(text = "PDF de embarque", onClick = { onOpenPdf(delivery.deliveryId ?: delivery.id, "shipping", pickupId) }, modifier = Modifier.fillMaxWidth())
    }
    // Each row uses the document's own pickupId, not the stop's. Tapping PDF on a pickup document
    // without purchaseId does nothing.
    delivery.logisticsGroup?.let { group ->
        Text("${group.label} · ${group.operationSequenceLabel}", style = MaterialTheme.typography.labelLarge)
        group.documents.forEach { document ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${document.folio} · ${document.paymentLabel}", modifier = Modifier.weight(1f))
                TextButton(
                    onClick = {
                        if (document.operationType == OperationType.PICKUP) {
                            document.purchaseId?.let { onOpenPdf(it, "purchase-commercial", document.pickupId.orEmpty()) }
                        } else {
                            onOpenPdf(document.orderId, "commercial", document.pickupId.orEmpty())
                        }
                    },
                ) { Text("PDF") }
            }
        }
    }
}

/**
 * A confirm/cancel dialog; with onValueChange it shows a text field for a reason instead of text.
 */
@Composable
private fun DeliveryConfirmDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    text: String? = null,
    value: String = "",
    onValueChange: ((String) -> Unit)? = null,
) {
    // Tapping outside the dialog and pressing Cancel both run onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            if (onValueChange != null) {
                // The field only shows value and reports edits, and the caller decides where the
                // text is stored.
                OutlinedTextField(value = value, onValueChange = onValueChange, label = { Text("Motivo / observaciones") }, minLines = 2)
            } else {
                // A null text renders as an empty body.
                Text(text.orEmpty())
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Confirmar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

@Composable
internal fun DeliveryOutcomeButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Both styles run the same onClick, and only the look marks the selection.
    if (selected) {
        DriverFilledButton(text = label, onClick = onClick, modifier = Modifier.fillMaxWidth())
    } else {
        DriverOutlineButton(text = label, onClick = onClick, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * The driver either confirms that every assigned quantity was collected, or adjusts the real
 * quantities and registers them; the view model validates them.
 */
@Composable
internal fun PickupQuantityConfirmationCard(
    items: List<ShipmentItem>,
    confirmed: Boolean,
    adjustmentMode: Boolean,
    actualQuantityInputs: Map<String, String>,
    quantityError: String?,
    onConfirmedChange: () -> Unit,
    onAdjustmentModeChange: () -> Unit,
    onActualQuantityInputChange: (String, String) -> Unit,
    onActualQuantityRegisterChange: () -> Unit,
) {
    // Actual quantities are read from actualQuantityInputs by item id. Every change, confirmation
    // and registration goes out through the callbacks.
    SectionCard(title = "Cantidad recolectada", subtitle = "Confirma que recolectaste lo asignado o captura la cantidad real.") {
        items.forEach { item ->
            val assigned = "${item.assignedQuantityForPickup().toQuantityInput()} ${item.unit.orEmpty()}"
            if (adjustmentMode) {
                OutlinedTextField(
                    value = actualQuantityInputs[item.id].orEmpty(),
                    onValueChange = { onActualQuantityInputChange(item.id, it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("${item.productName} (asignado $assigned)") },
                    singleLine = true,
                )
            } else {
                // The typed quantity shows only when confirmed and an input exists for the item.
                // For example, confirmed with input "4" gives "Name · 4", while unconfirmed shows
                // the assigned text even if an input exists.
                Text("${item.productName} · ${actualQuantityInputs[item.id]?.takeIf { confirmed } ?: assigned}")
            }
        }
        quantityError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        when {
            adjustmentMode -> DriverFilledButton(text = "Registrar cantidad real", onClick = onActualQuantityRegisterChange, modifier = Modifier.fillMaxWidth())
            confirmed -> {
                Text("Cantidad confirmada ✓", color = MaterialTheme.colorScheme.secondary)
                DriverOutlineButton(text = "Ajustar cantidad", onClick = onAdjustmentModeChange, modifier = Modifier.fillMaxWidth())
            }
            else -> {
                DriverFilledButton(text = "Sí, recolecté lo asignado", onClick = onConfirmedChange, modifier = Modifier.fillMaxWidth())
                DriverOutlineButton(text = "Ajustar cantidad", onClick = onAdjustmentModeChange, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
