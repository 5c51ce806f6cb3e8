/*
 * Shows the driver's alerts as one card per operation, built from the notifications list in the
 * view model's UI state. NotificationsScreen collects that state and calls markAllAsRead once on
 * entry. It regroups the list whenever the list changes. groupedByOperation keys each alert by
 * operation type and id, and uses inferOperationType and extractFolioFallback when fields are
 * missing. NotificationsScreenContent draws each group's newest alert with severityLabel and
 * severityColor, and it can expand one group's older alerts at a time; a card tap marks that
 * newest alert read before handing the group's operation id and type to the caller.
 */
package com.sylevio.feature.driverhome.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.core.util.formatDateTime
import com.sylevio.domain.model.DriverNotification
import com.sylevio.domain.model.DriverNotificationSeverity
import com.sylevio.feature.driverhome.viewmodel.NotificationsUiState
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(
    notificationsViewModel: NotificationsViewModel = viewModel(),
    onMenuClick: () -> Unit,
    onNotificationClick: (operationId: String?, operationType: String?) -> Unit
) {
    val state = notificationsViewModel.uiState.collectAsState()
    // A single key is kept, so opening one group's history closes any other. Plain remember drops
    // it when the screen leaves composition.
    var expandedGroupKey by remember { mutableStateOf<String?>(null) }
    // Regrouping runs only when the notifications list changes by equality, not on every
    // recomposition such as a history toggle.
    val groups = remember(state.value.notifications) { groupedByOperation(state.value.notifications) }

    // Keyed on Unit, so this runs once each time the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        notificationsViewModel.markAllAsRead()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { NotificationsScreenTitle() },
                navigationIcon = { NotificationsScreenNavigationIcon(onMenuClick) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SectionCard(
                title = "Alertas del chofer",
                subtitle = "Aquí verás asignaciones, cambios de ruta y avisos operativos recientes."
            ) {
                NotificationsScreenContent(
                    groups = groups,
                    state = state,
                    expandedGroupKey = expandedGroupKey,
                    onExpandedGroupKeyChange = { expandedGroupKey = it },
                    notificationsViewModel = notificationsViewModel,
                    onNotificationClick = onNotificationClick
                )
            }
        }
    }
}

/**
 * This and severityLabel are exhaustive whens over the enum, so a new severity must be added to
 * both or compilation fails.
 */
@Composable
fun severityColor(severity: DriverNotificationSeverity): Color = when (severity) {
    DriverNotificationSeverity.INFO -> MaterialTheme.colorScheme.secondary
    DriverNotificationSeverity.SUCCESS -> MaterialTheme.colorScheme.tertiary
    DriverNotificationSeverity.WARNING -> MaterialTheme.colorScheme.primary
    DriverNotificationSeverity.CRITICAL -> MaterialTheme.colorScheme.error
}

fun severityLabel(severity: DriverNotificationSeverity): String = when (severity) {
    DriverNotificationSeverity.INFO -> "Info"
    DriverNotificationSeverity.SUCCESS -> "Hecho"
    DriverNotificationSeverity.WARNING -> "Alerta"
    DriverNotificationSeverity.CRITICAL -> "Urgente"
}

// Groups by "type:id" of the operation, or by document folio when either part is missing; newest first.
private fun groupedByOperation(notifications: List<DriverNotification>): List<NotificationGroup> {
    // The insertion-ordered map keeps groups in first-seen order, and the stable sort at the end
    // keeps that order for equal timestamps.
    val grouped = linkedMapOf<String, MutableList<DriverNotification>>()
    notifications.forEach { notification ->
        val operationType = notification.operationType ?: inferOperationType(notification)
        val operationId = notification.operationId ?: notification.deliveryId
        // Example: operationType null, title "Compra lista", deliveryId "42" gives inferred
        // "PICKUP" and key "PICKUP:42". With no ids and message "Ver FV12345", the key is
        // "DOCUMENT:FV12345".
        val key = if (!operationType.isNullOrBlank() && !operationId.isNullOrBlank()) {
            "$operationType:$operationId"
        } else {
            // The last fallback is the notification's own id, so such an alert forms a group by
            // itself.
            val folio = notification.displayFolio ?: extractFolioFallback(notification) ?: notification.id
            "DOCUMENT:$folio"
        }
        grouped.getOrPut(key) { mutableListOf() }.add(notification)
    }

    return grouped.values
        .map { items ->
            val sortedItems = items.sortedByDescending { it.createdAtIso }
            // Every bucket holds at least one alert, so first() cannot fail. After the descending
            // sort it is the newest event.
            val latest = sortedItems.first()
            NotificationGroup(
                key = run {
                    val type = latest.operationType ?: inferOperationType(latest)
                    val id = latest.operationId ?: latest.deliveryId
                    if (!type.isNullOrBlank() && !id.isNullOrBlank()) {
                        "$type:$id"
                    } else {
                        "DOCUMENT:${latest.displayFolio ?: extractFolioFallback(latest) ?: latest.id}"
                    }
                },
                operationType = latest.operationType ?: inferOperationType(latest),
                operationId = latest.operationId ?: latest.deliveryId,
                displayFolio = latest.displayFolio ?: extractFolioFallback(latest) ?: latest.title.ifBlank { "Operación" },
                operationLabel = latest.operationLabel,
                latest = latest,
                events = sortedItems
            )
        }
        .sortedByDescending { it.latest.createdAtIso }
}

/**
 * Branch order decides ties: title "Compra 7" with deliveryId "9" yields PICKUP, not DELIVERY. The
 * first branch returns an existing type, though the callers here only reach this function when it
 * is null.
 */
private fun inferOperationType(notification: DriverNotification): String? {
    return when {
        notification.operationType != null -> notification.operationType
        notification.title.contains("compra", ignoreCase = true) -> "PICKUP"
        notification.message.contains("recolec", ignoreCase = true) -> "PICKUP"
        notification.message.contains("recog", ignoreCase = true) -> "PICKUP"
        notification.deliveryId != null -> "DELIVERY"
        else -> null
    }
}

private fun extractFolioFallback(notification: DriverNotification): String? {
    // Case-sensitive whole-word match of FV, RV or OC plus at least four digits. "FV12345"
    // matches, but "FV123" and "fv12345" do not. The title is searched before the message, and the
    // first hit wins.
    val regex = Regex("\\b(?:FV|RV|OC)\\d{4,}\\b")
    val source = "${notification.title} ${notification.message}"
    return regex.find(source)?.value
}

/**
 * Example: "IN_TRANSIT" becomes "in transit", then "In transit". An empty string stays empty.
 */
fun String.toReadableStatus(): String {
    return this
        .replace('_', ' ')
        .lowercase()
        .replaceFirstChar { first -> first.titlecase() }
}

@Composable
private fun NotificationsScreenTitle() {
    Text("Notificaciones")
}

@Composable
private fun NotificationsScreenNavigationIcon(onMenuClick: () -> Unit) {
    IconButton(onClick = onMenuClick) {
        Icon(Icons.Default.Menu, contentDescription = "Abrir menú")
    }
}

/**
 * One card per operation with its latest alert. A tap marks that alert read and opens the
 * operation; the history of older alerts expands one group at a time.
 */
@Composable
private fun NotificationsScreenContent(
    groups: List<NotificationGroup>,
    state: State<NotificationsUiState>,
    expandedGroupKey: String?,
    onExpandedGroupKeyChange: (String?) -> Unit,
    notificationsViewModel: NotificationsViewModel,
    onNotificationClick: (operationId: String?, operationType: String?) -> Unit
) {
    // The early return hides the unread label too when there are no groups.
    if (groups.isEmpty()) {
        Text("Sin alertas por ahora.", style = MaterialTheme.typography.bodyMedium)
        return
    }
    // The count comes from the view model's state, not from the groups, so it can differ from the
    // number of cards.
    if (state.value.unreadCount > 0) {
        Text("${state.value.unreadCount} sin leer", style = MaterialTheme.typography.labelMedium)
    }
    groups.forEach { group ->
        val latest = group.latest
        val expanded = expandedGroupKey == group.key
        Card(
            onClick = {
                notificationsViewModel.markAsRead(latest.id)
                onNotificationClick(group.operationId, group.operationType)
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = "${severityLabel(latest.severity)} · ${group.displayFolio}",
                    color = severityColor(latest.severity),
                    style = MaterialTheme.typography.labelLarge
                )
                group.operationLabel?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                Text(latest.title, style = MaterialTheme.typography.titleSmall)
                Text(latest.message, style = MaterialTheme.typography.bodyMedium)
                group.latestStatusLabel?.let { Text("Estado: $it", style = MaterialTheme.typography.bodySmall) }
                formatDateTime(latest.createdAtIso)?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // The toggle appears only when older events exist, and its label counts them: 3
                // events gives "Ver historial (2)".
                if (group.events.size > 1) {
                    TextButton(onClick = { onExpandedGroupKeyChange(if (expanded) null else group.key) }) {
                        Text(if (expanded) "Ocultar historial" else "Ver historial (${group.events.size - 1})")
                    }
                }
                if (expanded) {
                    // drop(1) skips the newest event already shown above. trim removes the leading
                    // space when formatDateTime returns null.
                    group.events.drop(1).forEach { event ->
                        Text(
                            text = "${formatDateTime(event.createdAtIso) ?: ""} ${event.title}: ${event.message}".trim(),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
