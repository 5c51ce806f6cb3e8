/*
 * Renders three screens of the driver app (settings and status, sync centre and problem report)
 * plus the helpers they share. Each screen is a Scaffold whose top-bar menu icon calls onMenuClick
 * and whose body is a vertically scrolling Column of SectionCards. Business state arrives as
 * parameters and actions leave through callbacks, so the caller owns theme, sync and tracking
 * state. Only transient UI state, such as the details toggle, menu expansion and form fields, is
 * kept locally with remember or rememberSaveable. formatElapsed turns the optional last-sync and
 * last-location timestamps into display text, and ThemeGlyph draws the icon beside each theme
 * chip.
 */
package com.sylevio.appchofer.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BusAlert
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.appchofer.tracking.TrackingRequirement
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.core.util.formatEpochMillis
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.repository.PendingProofPreview
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.ranges.coerceAtLeast
import kotlin.text.isBlank

/**
 * Everything displayed comes from parameters, and the only local state is the details toggle. For
 * a change such as a new theme to appear, the caller must recompose this screen with the new
 * value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DriverSettingsScreen(
    readiness: TrackingReadiness,
    baseUrl: String,
    selectedTheme: AppThemeMode,
    lastSyncAtMillis: Long?,
    lastLocationSentAtMillis: Long?,
    trackingServiceActive: Boolean,
    insideMandatoryHours: Boolean,
    permissionState: TrackingPermissionState,
    workSchedule: DriverWorkScheduleConfig,
    trackingStartBlockedReason: String?,
    onMenuClick: () -> Unit,
    onThemeSelected: (AppThemeMode) -> Unit,
    onOpenLocationPermissionSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onSyncClick: () -> Unit = {},
    onNotificationsClick: () -> Unit = {},
    onSupportClick: () -> Unit = {},
    onMapClick: () -> Unit = {},
    onLogoutClick: (() -> Unit)? = null,
    driverName: String = "",
    trackingLabel: String = "GPS · Revisar estado",
) {
    val context = LocalContext.current
    // rememberSaveable keeps the details toggle across configuration changes and process
    // recreation; it starts collapsed.
    val showDetails = rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Mi jornada", fontWeight = FontWeight.Bold)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onMenuClick) {
                        Icon(Icons.Filled.Menu, contentDescription = "Abrir menú lateral")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank or whitespace-only driverName, including the default empty string, falls
                // back to the generic title.
                Text(
                    if (driverName.isBlank()) "Mi jornada" else driverName,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(
                    "Preferencias y ayuda",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            SectionCard(title = "Apariencia") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per enum entry, in declaration order. Chip selection
                    // follows selectedTheme only: clicking calls onThemeSelected, and the chip
                    // turns on once the caller passes that mode back. The label when is an
                    // expression, so it must cover every AppThemeMode. A new mode needs a label
                    // here and a branch in ThemeGlyph.
                    AppThemeMode.entries.forEach { mode ->
                        FilterChip(
                            selected = mode == selectedTheme,
                            onClick = { onThemeSelected(mode) },
                            label = {
                                Text(
                                    when (mode) {
                                        AppThemeMode.SYSTEM -> "Sistema"
                                        AppThemeMode.LIGHT -> "Claro"
                                        AppThemeMode.DARK -> "Oscuro"
                                    },
                                )
                            },
                            leadingIcon = { ThemeGlyph(mode) },
                        )
                    }
                }
            }
            SectionCard(title = "Ubicación") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(trackingLabel, style = MaterialTheme.typography.titleMedium)
                    // formatElapsed returns null only when lastLocationSentAtMillis is null, and
                    // that case is shown as "Sin registros".
                    Text(
                        "Última ubicación enviada: ${formatElapsed(lastLocationSentAtMillis) ?: "Sin registros"}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The red explanation line appears only when a block reason is present; a null
                    // reason leaves the card without it.
                    trackingStartBlockedReason?.let { reason ->
                        Text(
                            trackingBlockedMessage(reason),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                    // Toggling flips the saved flag, which both relabels this button and shows or
                    // hides the three detail lines below.
                    TextButton(onClick = { showDetails.value = !showDetails.value }) {
                        Text(if (showDetails.value) "Ocultar detalles" else "Ver detalles")
                    }
                    if (showDetails.value) {
                        // These lines print the objects' toString output as it is, so their format
                        // depends on those types.
                        Text("Estado: $readiness", style = MaterialTheme.typography.bodySmall)
                        Text("Permisos: $permissionState", style = MaterialTheme.typography.bodySmall)
                        Text("Horario: $workSchedule", style = MaterialTheme.typography.bodySmall)
                    }
                    androidx.compose.material3.OutlinedButton(
                        onClick = onOpenAppSettings,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Abrir ajustes de la app")
                    }
                }
            }
            SectionCard(title = "Herramientas") {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    TextButton(onClick = onSyncClick) { Text("Sincronización") }
                    TextButton(onClick = onNotificationsClick) { Text("Notificaciones") }
                    TextButton(onClick = onMapClick) { Text("Mapa") }
                    TextButton(onClick = onSupportClick) { Text("Soporte") }
                    // Logout is optional: with the default null callback, the button is not
                    // composed at all.
                    onLogoutClick?.let { logout ->
                        TextButton(onClick = logout) { Text("Cerrar sesión") }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 28 dp outline icon for a theme mode in the theme's onSurface colour. All coordinates are
 * fractions of the canvas size, so the drawing scales with the size modifier. The stroke is 1.8 dp
 * converted to pixels for the current density.
 */
@Composable
private fun ThemeGlyph(mode: AppThemeMode) {
    val color = MaterialTheme.colorScheme.onSurface
    Canvas(modifier = Modifier.size(28.dp)) {
        val stroke = Stroke(width = 1.8.dp.toPx())
        when (mode) {
            AppThemeMode.SYSTEM -> {
                // SYSTEM: an upright rounded rectangle spanning the middle half of the width (25%
                // to 75%) at full height; on 28 dp that is 14 dp wide.
                drawRoundRect(
                    color = color,
                    topLeft = androidx.compose.ui.geometry.Offset(size.width * 0.25f, 0f),
                    size = androidx.compose.ui.geometry.Size(size.width * 0.5f, size.height),
                    cornerRadius = CornerRadius(3.dp.toPx(), 3.dp.toPx()),
                    style = stroke,
                )
                // A short bar from 42% to 58% of the width at 84% of the height sits inside the
                // rectangle near its lower edge, drawn with the same stroke width.
                drawLine(
                    color = color,
                    start = androidx.compose.ui.geometry.Offset(size.width * 0.42f, size.height * 0.84f),
                    end = androidx.compose.ui.geometry.Offset(size.width * 0.58f, size.height * 0.84f),
                    strokeWidth = stroke.width,
                )
            }

            AppThemeMode.LIGHT -> {
                // LIGHT: a circle of radius 0.23 × width around the centre, about 6.4 dp on a 28
                // dp canvas.
                drawCircle(color, radius = size.width * 0.23f, center = center, style = stroke)
                repeat(8) { index ->
                    val angle = index * PI / 4
                    val direction = androidx.compose.ui.geometry.Offset(cos(angle).toFloat(), sin(angle).toFloat())
                    // Each ray runs from 0.37 to 0.49 × width out from the centre. This leaves a
                    // gap after the circle's 0.23 radius and ends just inside the half-width edge
                    // of a square canvas.
                    drawLine(
                        color = color,
                        start = center + direction * (size.width * 0.37f),
                        end = center + direction * (size.width * 0.49f),
                        strokeWidth = stroke.width,
                    )
                }
            }

            AppThemeMode.DARK -> {
                // DARK: a crescent built from one closed path. An outer curve runs from the top
                // point around the left side to the lower tip, then a short quadratic bend turns
                // right, and an inner curve leads back to the start.
                val moon = Path().apply {
                    moveTo(size.width * 0.66f, size.height * 0.08f)
                    // Control points may lie outside the 0..1 range, for example −0.12 × width.
                    // They only pull the curve and are not drawn themselves.
                    cubicTo(
                        size.width * -0.12f,
                        size.height * 0.08f,
                        size.width * 0.02f,
                        size.height * 1.06f,
                        size.width * 0.76f,
                        size.height * 0.88f,
                    )
                    quadraticBezierTo(size.width * 1.04f, size.height * 0.79f, size.width * 0.94f, size.height * 0.62f)
                    cubicTo(
                        size.width * 0.42f,
                        size.height * 0.79f,
                        size.width * 0.28f,
                        size.height * 0.28f,
                        size.width * 0.66f,
                        size.height * 0.08f,
                    )
                    // close() joins the end to the start, so the stroke has no open seam at the
                    // top tip.
                    close()
                }
                // The crescent is drawn as an outline with the shared stroke, matching the other
                // two glyphs.
                drawPath(moon, color, style = stroke)
            }
        }
    }
}

// Known reason codes get a fixed message; otherwise the matching TrackingRequirement describes the block.
private fun trackingBlockedMessage(reason: String): String = when (reason) {
    "OUTSIDE_OPERATIONAL_HOURS" -> "Ubicación pausada fuera de horario operativo."
    "MISSING_NOTIFICATION_PERMISSION" -> "Activa las notificaciones para que SSIL pueda mantener el rastreo activo."
    "MISSING_LOCATION_PERMISSION" -> "Falta permiso de ubicación para compartir tu posición."
    "FGS_NOT_ALLOWED" -> "No se pudo iniciar el rastreo. Revisa permisos de ubicación y notificaciones."
    "MISSING_BACKGROUND_LOCATION" -> "Activa 'Permitir todo el tiempo' para mantener el rastreo durante tu horario laboral."
    else -> TrackingRequirement.entries.firstOrNull { it.name == reason }?.let { "${it.title}. ${it.help}" }
        ?: "No se pudo iniciar el rastreo. Revisa permisos de ubicación y notificaciones."
}

/**
 * Shows the pending upload queue and a manual sync button. pendingCount and pendingProofs arrive
 * separately: the subtitle uses the count, while the body text uses the list size. Both figures
 * are whatever the caller passes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncCenterScreen(
    pendingProofs: List<PendingProofPreview> = emptyList(),
    pendingCount: Int = 0,
    isSyncing: Boolean,
    lastSyncAtMillis: Long?,
    onMenuClick: () -> Unit,
    onSyncClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sincronización", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onMenuClick) {
                        Icon(Icons.Filled.Menu, contentDescription = "Abrir menú lateral")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Subtitle example: a pendingCount of 3 gives "3 envío(s) pendientes", while zero or a
            // negative value gives the no-pending text.
            SectionCard(
                title = "Sincronización operativa",
                subtitle = if (pendingCount > 0) "$pendingCount envío(s) pendientes" else "Sin envíos pendientes",
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        "Última sincronización: ${formatElapsed(lastSyncAtMillis) ?: "Sin registros"}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        "${pendingProofs.size} evidencia(s) en cola",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The button is disabled while isSyncing is true, so a sync in progress cannot
                    // be started again from here; its label switches accordingly.
                    Button(
                        onClick = onSyncClick,
                        enabled = !isSyncing,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(if (isSyncing) "Sincronizando..." else "Enviar pendientes")
                    }
                }
            }
            // key(proof.id) ties each preview's composition state to its proof. Removing or
            // reordering queued items therefore does not move state between previews, which
            // requires ids to be unique in the list.
            pendingProofs.forEach { proof ->
                key(proof.id) {
                    PendingEvidencePreview(proof)
                }
            }
        }
    }
}

/**
 * Collects a stop, a problem type and a comment. All form state lives in this composable; the
 * button's click writes a feedback message into local state, and no callback carries the report
 * out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportProblemScreen(
    deliveries: List<DeliveryStop>,
    onMenuClick: () -> Unit,
) {
    // A fixed option list, created once and kept across recompositions; the first entry is the
    // default selection.
    val problemTypes = remember {
        listOf(
            "Dirección incorrecta",
            "Cliente no responde",
            "Material incompleto",
            "Unidad con problema",
            "Tráfico o retraso",
            "Otro",
        )
    }
    // The selection starts on the first delivery's id, or null when deliveries is empty. Only the
    // id is saved and the initial value is read once, so later changes to deliveries do not reset
    // the selection.
    val selectedDelivery = rememberSaveable { mutableStateOf(deliveries.firstOrNull()?.id) }
    val selectedProblem = rememberSaveable { mutableStateOf(problemTypes.first()) }
    val comment = rememberSaveable { mutableStateOf("") }
    // The menu flags use plain remember, so an open menu closes after recreation while the saved
    // selections and comment survive.
    val showDeliveryMenu = remember { mutableStateOf(false) }
    val showProblemMenu = remember { mutableStateOf(false) }
    val feedback = rememberSaveable { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Reportar problema", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onMenuClick) {
                        Icon(Icons.Filled.Menu, contentDescription = "Abrir menú lateral")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SectionCard(
                title = "Incidencia en ruta",
                subtitle = "La UI queda lista, pero el backend actual no expone todavía un endpoint para enviar este reporte.",
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Column {
                        Text("Stop / parada", style = MaterialTheme.typography.labelMedium)
                        androidx.compose.material3.OutlinedButton(
                            onClick = { showDeliveryMenu.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Icon(Icons.Filled.Route, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            // The label is looked up from the current list by id. If no delivery
                            // matches, for example after the list changed, it reads "Seleccionar
                            // parada". weight(1f) lets the text take the remaining row width,
                            // which pushes the arrow to the end.
                            Text(
                                deliveries.firstOrNull { it.id == selectedDelivery.value }?.let { "${it.folio} · ${it.customerName}" } ?: "Seleccionar parada",
                                modifier = Modifier.weight(1f),
                            )
                            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                        }
                        DropdownMenu(
                            expanded = showDeliveryMenu.value,
                            onDismissRequest = { showDeliveryMenu.value = false },
                        ) {
                            // Choosing an item stores its id and closes the menu; with an empty
                            // list, the menu opens with no items.
                            deliveries.forEach { delivery ->
                                DropdownMenuItem(
                                    text = { Text("${delivery.folio} · ${delivery.customerName}") },
                                    onClick = {
                                        selectedDelivery.value = delivery.id
                                        showDeliveryMenu.value = false
                                    },
                                )
                            }
                        }
                    }
                    Column {
                        Text("Tipo de problema", style = MaterialTheme.typography.labelMedium)
                        androidx.compose.material3.OutlinedButton(
                            onClick = { showProblemMenu.value = true },
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Icon(Icons.Filled.BusAlert, contentDescription = null)
                            Spacer(Modifier.width(8.dp))
                            // Shows the chosen problem type, which is always one of problemTypes.
                            Text(selectedProblem.value, modifier = Modifier.weight(1f))
                            Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                        }
                        DropdownMenu(
                            expanded = showProblemMenu.value,
                            onDismissRequest = { showProblemMenu.value = false },
                        ) {
                            problemTypes.forEach { option ->
                                DropdownMenuItem(
                                    text = { Text(option) },
                                    onClick = {
                                        selectedProblem.value = option
                                        showProblemMenu.value = false
                                    },
                                )
                            }
                        }
                    }
                    // The comment is saved on every keystroke; minLines 4 reserves height but does
                    // not limit length.
                    OutlinedTextField(
                        value = comment.value,
                        onValueChange = { comment.value = it },
                        label = { Text("Comentario") },
                        minLines = 4,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The button is enabled only when a stop id is set and the comment has at
                    // least one non-whitespace character, so an empty deliveries list keeps it
                    // disabled.
                    Button(
                        onClick = {
                            feedback.value = "El reporte quedó registrado en la interfaz. Falta el endpoint del backend para persistirlo con foto."
                        },
                        enabled = selectedDelivery.value != null && comment.value.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Filled.ReportProblem, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("Enviar reporte")
                    }
                    // Once set, the feedback line stays visible, including across recreation,
                    // since nothing clears it.
                    feedback.value?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                }
            }
        }
    }
}

// Relative time for recent events, full timestamp after an hour.
private fun formatElapsed(epochMillis: Long?): String? {
    // A null timestamp returns null early, and each caller replaces it with its own placeholder.
    val value = epochMillis ?: return null
    // Clamping to zero makes a future timestamp read as "hace 0 segundos" instead of a negative
    // value; integer division drops partial seconds.
    val elapsedSeconds = (System.currentTimeMillis() - value).coerceAtLeast(0L) / 1000L
    return when {
        elapsedSeconds < 60L -> "hace $elapsedSeconds segundos"
        // Minutes are floored, so 150 s elapsed gives "hace 2 minutos". At 3600 s or more, the
        // value falls through to the formatted absolute time.
        elapsedSeconds < 3600L -> "hace ${elapsedSeconds / 60L} minutos"
        else -> formatEpochMillis(value)
    }
}
