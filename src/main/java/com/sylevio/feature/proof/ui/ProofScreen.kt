/*
 * Shows the proof-of-pickup or proof-of-delivery form and turns the driver's input into calls on
 * ProofViewModel, whose uiState drives everything drawn here. Photos are taken with the system
 * camera into cache files exposed through FileProvider. The camera is opened automatically once
 * when the form is unlocked and has no photos. The last known location is sent once if fine
 * location is already granted. Helper composables draw the photo grid, cards, status pills, the
 * signature summary and a full-screen preview. Every image goes through rememberEvidenceBitmap,
 * which decodes it off the main thread at a reduced size.
 */
package com.sylevio.feature.proof.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.location.LocationServices
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.domain.model.OperationType
import com.sylevio.feature.proof.viewmodel.EvidenceDraftStatus
import com.sylevio.feature.proof.viewmodel.ProofViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Result of loading one image. The defaults (no bitmap, loading) are the value produceState starts
 * with. A finished load ends with either a bitmap or hasError set, and isLoading false.
 */
private data class EvidenceBitmapState(
    val bitmap: ImageBitmap? = null,
    val isLoading: Boolean = true,
    val hasError: Boolean = false,
)

/**
 * Whole proof form. Edits go to the view model immediately. The bottom button either saves through
 * saveProof or, once the proof is locked, just calls onFinished.
 */
@Composable
fun ProofScreen(
    proofViewModel: ProofViewModel = viewModel(),
    onFinished: () -> Unit,
) {
    val context = LocalContext.current
    /**
     * Collected as Compose state, so every new uiState emission recomposes the form.
     */
    val state by proofViewModel.uiState.collectAsState()
    /**
     * Only the first card's title and subtitle use this flag. The other pickup checks compare
     * operationType directly.
     */
    val isPickup = state.operationType == OperationType.PICKUP
    val signatureState = rememberSignatureState()
    /**
     * The flags below use rememberSaveable, so they survive activity recreation, for example a
     * rotation while the camera app is in front.
     */
    var showSignatureCapture by rememberSaveable { mutableStateOf(false) }
    /**
     * A non-null value opens EvidencePhotoPreviewDialog for that URI. Clearing it closes the
     * dialog.
     */
    var selectedPhotoUri by rememberSaveable { mutableStateOf<String?>(null) }
    /**
     * TakePicture reports only a Boolean, so the target URI is kept here between launch and
     * result.
     */
    var pendingPhotoUri by rememberSaveable { mutableStateOf<String?>(null) }
    /**
     * Once true, the automatic camera launch in the LaunchedEffect below never fires again on this
     * screen.
     */
    var autoCameraOpened by rememberSaveable { mutableStateOf(false) }
    /**
     * Blocks a second launch while the camera app is open.
     */
    var captureInProgress by rememberSaveable { mutableStateOf(false) }

    /**
     * The result callback runs for success and for cancel alike. It always marks the automatic
     * launch as done, so cancelling does not reopen the camera in a loop.
     */
    val cameraLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.TakePicture(),
    ) { success ->
        autoCameraOpened = true
        // Cleared before checking success, so a cancelled capture lets the driver try again.
        captureInProgress = false
        // Read and then cleared, so each result consumes the URI of the launch that produced it.
        val captured = pendingPhotoUri
        pendingPhotoUri = null
        if (success) {
            // Only a successful capture reaches the view model. If no pending URI was recorded,
            // null is passed on as is.
            proofViewModel.onPhotoCaptured(captured)
        }
    }

    /**
     * Builds a fresh cache file, gets a content URI for it and hands that URI to the camera. Both
     * pending fields are set before launch so the result callback can find them.
     */
    fun launchCamera() {
        // No-op while a capture is running or once the list holds MAX_EVIDENCE_PHOTOS, for example
        // with 5 of 5 photos.
        if (captureInProgress || state.photoUris.size >= MAX_EVIDENCE_PHOTOS) return
        // Each file is named by the current millisecond under cache/images. mkdirs creates that
        // folder on first use.
        val file = File(context.cacheDir, "images/proof-${System.currentTimeMillis()}.jpg").apply {
            parentFile?.mkdirs()
        }
        // The authority must match a FileProvider declared for the package with the
        // ".fileprovider" suffix, with a path that covers cache/images. Otherwise getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        pendingPhotoUri = uri.toString()
        captureInProgress = true
        cameraLauncher.launch(uri)
    }

    /**
     * Runs once when the screen enters composition. Permission is only checked here, not
     * requested. A null last location is forwarded as two nulls.
     */
    LaunchedEffect(Unit) {
        val hasLocationPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        if (hasLocationPermission) {
            LocationServices.getFusedLocationProviderClient(context).lastLocation
                .addOnSuccessListener { location ->
                    proofViewModel.onLocationCaptured(location?.latitude, location?.longitude)
                }
        }
    }

    /**
     * Re-evaluated whenever the photo list or the flag changes. After the first camera result,
     * emptying the list no longer relaunches the camera; the manual button below covers that case.
     */
    LaunchedEffect(state.photoUris, autoCameraOpened) {
        if (!state.isLocked && state.photoUris.isEmpty() && !autoCameraOpened) {
            launchCamera()
        }
    }

    if (showSignatureCapture && !state.isLocked) {
        // saveSignatureToCache may return null. The view model receives the result either way, but
        // the capture screen closes only when a file was produced, so the driver can try again.
        SignatureCaptureScreen(
            state = signatureState,
            onCancel = { showSignatureCapture = false },
            onUseSignature = {
                val captured = saveSignatureToCache(context, signatureState.value)
                proofViewModel.onSignatureSaved(captured)
                if (captured != null) showSignatureCapture = false
            },
        )
    }

    /**
     * The preview's remove action is null while the proof is locked or saving, which hides the
     * dialog's remove button.
     */
    selectedPhotoUri?.let { uri ->
        EvidencePhotoPreviewDialog(
            uri = uri,
            onDismiss = { selectedPhotoUri = null },
            onRemove = if (!state.isLocked && !state.isSaving) {
                {
                    // The photo is removed first, then the dialog closes, so the dialog is never
                    // left open on a URI that is gone.
                    proofViewModel.removePhoto(uri)
                    selectedPhotoUri = null
                }
            } else {
                null
            },
        )
    }

    /**
     * The bottom bar holds the single action button. Its label and enabled state follow the
     * uiState fields checked in order below.
     */
    Scaffold(
        contentWindowInsets = WindowInsets.safeDrawing,
        bottomBar = {
            Surface(
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 10.dp,
            ) {
                    // The first matching case sets the label. Example: not saving, not locked, one
                    // photo, a signature and a blank receiver name give "Ingresa quién entrega".
                    // The button is disabled while saving. Otherwise it is enabled when the proof
                    // is locked (to view it) or when canFinish is true.
                    DriverFilledButton(
                        text = when {
                            state.isSaving -> "Guardando"
                            state.isLocked -> if (state.operationType == OperationType.PICKUP) "Ver recogida" else "Ver entrega"
                            state.photoUris.isEmpty() -> "Completa este Capture 1 para continuar"
                            state.signatureUri == null -> "Captura la firma para continuar"
                            state.receiverName.isBlank() -> "Ingresa quién entrega"
                            state.hasPendingEvidenceSync -> "Listo para sincronizar"
                            state.operationType == OperationType.PICKUP -> "Ver recogida actualizada"
                            else -> "Ver entrega actualizada"
                        },
                        enabled = !state.isSaving && (state.isLocked || state.canFinish),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (state.isLocked) onFinished() else proofViewModel.saveProof(onFinished)
                        },
                    )
            }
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
            // Header card with the order reference, the receiver name and the operation type.
            SectionCard(
                title = if (isPickup) "Registra la recolección" else "Registra la entrega",
                subtitle = if (isPickup) {
                    "Guarda fotos, nombre de quien entrega y firma. La sincronización continuará en segundo plano."
                } else {
                    "Guarda fotos, receptor y firma. La sincronización continuará en segundo plano."
                },
            ) {
                // A disabled chip used only to display the reference. Its click does nothing.
                AssistChip(
                    onClick = {},
                    enabled = false,
                    label = { Text(state.orderReference) },
                )
                // Editing is allowed only while the proof is neither locked nor saving, the same
                // rule used for every input on the screen.
                OutlinedTextField(
                    value = state.receiverName,
                    onValueChange = proofViewModel::onReceiverNameChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Quién entrega / receptor") },
                    placeholder = { Text("Nombre de la persona") },
                    singleLine = true,
                    enabled = !state.isLocked && !state.isSaving,
                )
                // Shows the enum constant's name as is, for example PICKUP.
                Text(
                    text = state.operationType.name,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            // The title counts photos against the cap, for example "1 · Fotos (2/5)".
            SectionCard(
                title = "1 · Fotos (${state.photoUris.size}/$MAX_EVIDENCE_PHOTOS)",
                subtitle = "Toca una miniatura para verla completa. Usa la X para quitar una foto incorrecta.",
            ) {
                Text(
                    "Guarda local de inmediato y sincroniza en segundo plano.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A retry from a card reruns saveProof for the whole proof, with the same
                // onFinished callback as the bottom button.
                EvidencePhotoGrid(
                    photoUris = state.photoUris,
                    status = state.evidenceStatus,
                    canEdit = !state.isLocked && !state.isSaving,
                    onPreview = { uri -> selectedPhotoUri = uri },
                    onRemove = proofViewModel::removePhoto,
                    onRetry = { proofViewModel.saveProof(onFinished) },
                )
                // Processing takes priority over the other cases. A locked proof shows nothing
                // extra. An empty list offers a manual camera launch. Any other state falls
                // through and shows nothing, since this when has no else.
                when {
                    state.isPhotoProcessing -> StatusPanel(
                        title = "Guardando foto local...",
                        message = "La evidencia se sincronizará en segundo plano.",
                        loading = true,
                    )

                    state.isLocked -> Unit

                    // Passes the local launchCamera, so the same in-progress and cap guards apply
                    // to manual launches.
                    state.photoUris.isEmpty() -> TextButton(onClick = ::launchCamera) {
                        Text("Abrir cámara de nuevo")
                    }
                }
            }

            // Clearing resets both the local stroke state and the view model's signature, so
            // reopening the capture starts blank.
            SectionCard(title = "2 · Firma del receptor", subtitle = "Pide al cliente que firme dentro del recuadro blanco.") {
                SignatureSummary(
                    signatureUri = state.signatureUri,
                    enabled = !state.isLocked && !state.isSaving,
                    onCapture = { showSignatureCapture = true },
                    onClear = {
                        signatureState.value = emptyList()
                        proofViewModel.clearSignature()
                    },
                )
            }

            // Free-text notes, forwarded to the view model on each change.
            SectionCard(title = "3 · Observaciones", subtitle = "Agrega una observación solo si es necesaria.") {
                OutlinedTextField(
                    value = state.notes,
                    onValueChange = proofViewModel::onNotesChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Notas de operación") },
                    minLines = 3,
                    enabled = !state.isLocked && !state.isSaving,
                )
            }

            // Error and message are independent, so both lines can show at once.
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            state.message?.let {
                Text(it, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Cap used by the launchCamera guard and by the photo counter in the card title.
 */
internal const val MAX_EVIDENCE_PHOTOS = 5

/**
 * Lays the photos out in rows of equal-width cards. Every card gets the same status, so the pill
 * reflects the whole draft rather than one photo.
 */
@Composable
internal fun EvidencePhotoGrid(
    photoUris: List<String>,
    status: EvidenceDraftStatus,
    canEdit: Boolean,
    onPreview: (String) -> Unit,
    onRemove: (String) -> Unit,
    onRetry: () -> Unit,
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val columns = when {
            // Example: at 700 dp wide the grid uses 3 columns; at 400 dp it uses 2.
            maxWidth >= 620.dp -> 3
            else -> 2
        }
        // Example: 5 photos in 2 columns give rows of 2, 2 and 1.
        val rows = photoUris.chunked(columns)
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            rows.forEachIndexed { rowIndex, rowPhotos ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The number counts across rows. In the example above, the single photo in row
                    // index 2 gets 2 * 2 + 0 + 1 = 5.
                    rowPhotos.forEachIndexed { columnIndex, uri ->
                        EvidencePhotoCard(
                            uri = uri,
                            photoNumber = rowIndex * columns + columnIndex + 1,
                            status = status,
                            canEdit = canEdit,
                            modifier = Modifier.weight(1f),
                            onPreview = { onPreview(uri) },
                            onRemove = { onRemove(uri) },
                            onRetry = onRetry,
                        )
                    }
                    // Pads a short last row with weighted spacers, so its cards keep the same
                    // width as full rows. A row of 1 in 2 columns gets one spacer.
                    repeat(columns - rowPhotos.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

/**
 * One thumbnail with its loading, error, remove and status overlays, plus a caption row with an
 * optional retry.
 */
@Composable
private fun EvidencePhotoCard(
    uri: String,
    photoNumber: Int,
    status: EvidenceDraftStatus,
    canEdit: Boolean,
    onPreview: () -> Unit,
    onRemove: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the URI, so a different photo in this slot starts again from 0. Each press of the
    // error retry increments the key and restarts the load.
    var reloadKey by rememberSaveable(uri) { mutableIntStateOf(0) }
    val bitmapState by rememberEvidenceBitmap(uri = uri, reloadKey = reloadKey)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The whole card opens the preview. The remove badge below has its own click.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.12f)
                .clickable(onClick = onPreview),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
            ),
        ) {
            Box(Modifier.fillMaxSize()) {
                // Children of the Box are drawn in order, so the spinner, error text, remove badge
                // and pill sit on top of the image.
                bitmapState.bitmap?.let { bitmap ->
                    Image(
                        bitmap = bitmap,
                        contentDescription = "Foto de evidencia $photoNumber",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Shown only until the first load finishes. A retry keeps the previous state
                // visible while it reloads, since produceState does not reset its value.
                if (bitmapState.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center).size(30.dp),
                        strokeWidth = 3.dp,
                    )
                }
                if (bitmapState.hasError) {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            "No se pudo mostrar",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Changing reloadKey changes a key of rememberEvidenceBitmap, which
                        // decodes the file again.
                        TextButton(onClick = { reloadKey += 1 }) {
                            Text("Reintentar")
                        }
                    }
                }

                // The remove badge appears only when editing is allowed. It calls onRemove
                // directly, without opening the preview.
                if (canEdit) {
                    Surface(
                        modifier = Modifier.align(Alignment.TopEnd).padding(7.dp).clickable(onClick = onRemove),
                        shape = RoundedCornerShape(999.dp),
                        color = MaterialTheme.colorScheme.error,
                        contentColor = MaterialTheme.colorScheme.onError,
                        shadowElevation = 4.dp,
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Quitar foto", modifier = Modifier.padding(5.dp).size(16.dp))
                    }
                }

                // The same draft-wide status is shown on every card.
                EvidenceStatusPill(status, Modifier.align(Alignment.BottomStart).padding(8.dp))
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Foto $photoNumber", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            // This retry saves the proof again. It is separate from the image reload above, which
            // only redraws the thumbnail.
            if (status == EvidenceDraftStatus.ERROR) {
                TextButton(onClick = onRetry) { Text("Reintentar") }
            }
        }
    }
}

/**
 * Rounded info panel with a title, a message and an optional spinner.
 */
@Composable
private fun StatusPanel(title: String, message: String, loading: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // With loading false the row holds only the text column.
            if (loading) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 3.dp)
            Column {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * The when must cover every EvidenceDraftStatus to compile as an expression. Each status maps to a
 * label and a theme color, drawn at 0.9 alpha.
 */
@Composable
private fun EvidenceStatusPill(status: EvidenceDraftStatus, modifier: Modifier = Modifier) {
    val (label, color) = when (status) {
        EvidenceDraftStatus.PENDING -> "Pendiente" to MaterialTheme.colorScheme.tertiary
        EvidenceDraftStatus.SAVING -> "Guardando" to MaterialTheme.colorScheme.primary
        EvidenceDraftStatus.QUEUED -> "En cola" to MaterialTheme.colorScheme.secondary
        EvidenceDraftStatus.ERROR -> "Error" to MaterialTheme.colorScheme.error
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(999.dp),
        color = color.copy(alpha = 0.9f),
        contentColor = MaterialTheme.colorScheme.surface,
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Draws one of two layouts. When there is no signature, it shows a prompt and a capture button.
 * When there is one, it shows the saved image with clear and edit actions.
 */
@Composable
internal fun SignatureSummary(
    signatureUri: String?,
    enabled: Boolean,
    onCapture: () -> Unit,
    onClear: () -> Unit,
) {
    // Signature missing: the warning panel and capture button are emitted, and the function
    // returns early.
    if (signatureUri == null) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.45f),
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    "Firma pendiente",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    "La entrega se podrá guardar cuando exista una firma real del receptor.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        DriverFilledButton(
            text = "Capturar firma",
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
            onClick = onCapture,
        )
        // The early return keeps the preview below from composing, and it skips the bitmap load
        // that would need a non-null URI.
        return
    }

    // reloadKey is fixed at 0, so this preview has no retry. A failed load simply shows an empty
    // surface.
    val bitmapState by rememberEvidenceBitmap(uri = signatureUri, reloadKey = 0)
    Surface(
        modifier = Modifier.fillMaxWidth().aspectRatio(2.8f),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Box(Modifier.fillMaxSize()) {
            // A white background is painted behind the image inside the grey surface.
            bitmapState.bitmap?.let { bitmap ->
                Image(
                    bitmap = bitmap,
                    contentDescription = "Firma capturada",
                    modifier = Modifier.fillMaxSize().background(Color.White),
                    contentScale = ContentScale.Fit,
                )
            }
            if (bitmapState.isLoading) {
                CircularProgressIndicator(Modifier.align(Alignment.Center).size(28.dp), strokeWidth = 3.dp)
            }
        }
    }
    Text("Firma capturada", color = MaterialTheme.colorScheme.secondary, fontWeight = FontWeight.SemiBold)
    // Edit reopens the same capture flow as the first capture. Clear goes through onClear, which
    // also resets the local strokes.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        DriverOutlineButton(
            text = "Limpiar firma",
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = onClear,
        )
        DriverFilledButton(
            text = "Editar firma",
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = onCapture,
        )
    }
}

/**
 * Full-screen dialog for one photo. It loads its own bitmap, separate from the thumbnail's, and
 * offers removal only when onRemove is non-null.
 */
@Composable
private fun EvidencePhotoPreviewDialog(
    uri: String,
    onDismiss: () -> Unit,
    onRemove: (() -> Unit)?,
) {
    val bitmapState by rememberEvidenceBitmap(uri = uri, reloadKey = 0)
    // usePlatformDefaultWidth false lets the dialog fill the screen width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(12.dp),
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(Modifier.fillMaxSize().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Evidencia", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    TextButton(onClick = onDismiss) { Text("Cerrar") }
                }
                // weight(1f) gives the image all the height left between the header row and the
                // optional remove button.
                Surface(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = Color.Black,
                ) {
                    Box(Modifier.fillMaxSize()) {
                        bitmapState.bitmap?.let { bitmap ->
                            Image(
                                bitmap = bitmap,
                                contentDescription = "Foto de evidencia ampliada",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            )
                        }
                        if (bitmapState.isLoading) {
                            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
                        }
                        if (bitmapState.hasError) {
                            Column(
                                modifier = Modifier.align(Alignment.Center).padding(20.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text("No se pudo abrir la foto", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
                // The caller passes null while the proof is locked or saving, so the button is
                // absent then.
                if (onRemove != null) {
                    Button(
                        onClick = onRemove,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error,
                            contentColor = MaterialTheme.colorScheme.onError,
                        ),
                    ) {
                        Text("Quitar esta foto")
                    }
                }
            }
        }
    }
}

/**
 * Wraps loadEvidenceBitmap in produceState, so the load runs in a coroutine tied to the
 * composition and is cancelled when the caller leaves it.
 */
@Composable
private fun rememberEvidenceBitmap(
    uri: String,
    reloadKey: Int,
): State<EvidenceBitmapState> {
    val context = LocalContext.current
    // The load restarts when uri or reloadKey changes. The held value is not reset on restart, so
    // the previous result stays until the new load finishes.
    return produceState(initialValue = EvidenceBitmapState(), uri, reloadKey) {
        // Null here covers every failure, from a missing stream to a decode error or an exception,
        // and becomes hasError.
        val bitmap = loadEvidenceBitmap(context, uri)
        value = if (bitmap != null) {
            EvidenceBitmapState(bitmap = bitmap, isLoading = false)
        } else {
            EvidenceBitmapState(isLoading = false, hasError = true)
        }
    }
}

/**
 * Decodes an image in two passes on the IO dispatcher. The first pass reads only the dimensions,
 * then the image is decoded with a power-of-two sample size. runCatching turns any exception into
 * null.
 */
private suspend fun loadEvidenceBitmap(
    context: Context,
    uriString: String,
): ImageBitmap? = withContext(Dispatchers.IO) {
    runCatching {
        val uri = Uri.parse(uriString)
        // With inJustDecodeBounds, decodeStream returns no bitmap. It only fills outWidth and
        // outHeight on these options.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass consumes its stream, so the URI is opened again for the real decode
        // below.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Halve the sample size until both sides fit within 1400 px.
        var sampleSize = 1
        // Integer division. A 4000 x 3000 photo tries 1 (4000), then 2 (2000), then stops at 4
        // (1000 x 750). If the bounds pass failed, the sizes stay at or below zero, and the loop
        // leaves sampleSize at 1.
        while (bounds.outWidth / sampleSize > 1400 || bounds.outHeight / sampleSize > 1400) {
            sampleSize *= 2
        }
        // A null stream, or a decode that yields no bitmap, gives null, which
        // rememberEvidenceBitmap shows as an error.
        context.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(
                stream,
                null,
                BitmapFactory.Options().apply { inSampleSize = sampleSize },
            )?.asImageBitmap()
        }
    }.getOrNull()
}
