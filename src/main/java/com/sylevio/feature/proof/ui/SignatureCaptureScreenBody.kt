/*
 * Captures a handwritten signature as a list of strokes, each stroke a list of touch points, and
 * can render those strokes to a PNG in the app cache. rememberSignatureState creates the stroke
 * state, and SignatureCaptureScreen shows it in a full-screen dialog. The dialog puts the canvas
 * and the action buttons side by side in landscape, and stacks them under a header in portrait.
 * The canvas appends drag points to the shared state and redraws from it. The buttons clear the
 * state, cancel, or confirm only when some stroke has at least two points. saveSignatureToCache
 * turns a stroke list into a bitmap sized to the drawn extent and returns the written file's URI
 * as a string.
 */
package com.sylevio.feature.proof.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton
import java.io.File

/**
 * The outer list holds strokes and each inner list holds the points of one stroke. It starts
 * empty, so "Usar firma" shows the validation message until something is drawn.
 */
@Composable
fun rememberSignatureState(): MutableState<List<List<Offset>>> = remember { mutableStateOf(emptyList()) }

/**
 * Full-screen signature capture. Both layouts pass the same state and validationMessage objects,
 * so switching orientation keeps the drawn point lists and any message.
 */
@Composable
fun SignatureCaptureScreen(
    state: MutableState<List<List<Offset>>>,
    onCancel: () -> Unit,
    onUseSignature: () -> Unit,
) {
    // The orientation is read from the current configuration, so the layout is chosen again
    // whenever that configuration changes.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Null means no message. SignatureActions sets it through onMessage, and the canvas clears it
    // through onValidationDismiss when a new drag starts.
    val validationMessage = remember { mutableStateOf<String?>(null) }
    // Turning off the platform default width lets the Surface cover the whole screen. Dismissing
    // the dialog calls onCancel, just as the Cancelar button does.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        if (isLandscape) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives the canvas all the width left over after the action column,
                // which is held between 190 and 250 dp.
                SignatureCanvasCard(
                    state = state,
                    validationMessage = validationMessage.value,
                    onValidationDismiss = { validationMessage.value = null },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                SignatureActions(
                    state = state,
                    onDismiss = onCancel,
                    onConfirm = onUseSignature,
                    onMessage = { validationMessage.value = it },
                    modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(min = 190.dp, max = 250.dp),
                    isLandscape = true,
                )
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The header is shown only in portrait. In landscape the canvas takes the full
                // height instead.
                SignatureHeader()
                SignatureCanvasCard(
                    state = state,
                    validationMessage = validationMessage.value,
                    onValidationDismiss = { validationMessage.value = null },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                )
                SignatureActions(
                    state = state,
                    onDismiss = onCancel,
                    onConfirm = onUseSignature,
                    onMessage = { validationMessage.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    isLandscape = false,
                )
            }
        }
        }
    }
}

@Composable
internal fun SignatureHeader() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Firma del receptor", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Pide a la persona que firme dentro del recuadro blanco.", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Each drag adds one stroke; the points are in canvas pixels.
 */
@Composable
internal fun SignatureCanvasCard(
    state: MutableState<List<List<Offset>>>,
    validationMessage: String?,
    onValidationDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(modifier = modifier, shape = RoundedCornerShape(18.dp), color = Color.White, shadowElevation = 2.dp) {
        Box(Modifier.fillMaxSize()) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(state) {
                        // onDragStart opens a new stroke holding just its start point. Each onDrag
                        // event replaces the last stroke with a copy that has the new position
                        // added. Every update assigns a fresh list, so the state change triggers a
                        // redraw. onDrag calls last(), which depends on onDragStart having added a
                        // stroke first. Keying pointerInput on state restarts gesture detection if
                        // a different state object is passed in.
                        detectDragGestures(
                            onDragStart = { start ->
                                onValidationDismiss()
                                state.value = state.value + listOf(listOf(start))
                            },
                            onDrag = { change, _ ->
                                change.consume()
                                state.value = state.value.dropLast(1) + listOf(state.value.last() + change.position)
                            },
                        )
                    },
            ) {
                // Each consecutive pair of points becomes one segment. For example, [a, b, c]
                // draws a–b and b–c, while a stroke with a single point draws nothing.
                state.value.forEach { stroke ->
                    stroke.zipWithNext { from, to -> drawLine(Color.Black, from, to, strokeWidth = 6f, cap = StrokeCap.Round) }
                }
            }
            // The message is drawn over the top centre of the white card, on top of the strokes.
            validationMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.align(Alignment.TopCenter).padding(12.dp))
            }
        }
    }
}

@Composable
internal fun SignatureActions(
    state: MutableState<List<List<Offset>>>,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
    isLandscape: Boolean,
) {
    // Both layouts share these three buttons, and the passed modifier sets their size. The button
    // for confirming applies the same "more than one point" rule as saveSignatureToCache, so it
    // never confirms a stroke set that would save as null.
    val buttons: @Composable (Modifier) -> Unit = { buttonModifier ->
        DriverOutlineButton(text = "Limpiar", onClick = { state.value = emptyList() }, modifier = buttonModifier)
        DriverOutlineButton(text = "Cancelar", onClick = onDismiss, modifier = buttonModifier)
        DriverFilledButton(
            text = "Usar firma",
            onClick = { if (state.value.none { it.size > 1 }) onMessage("Dibuja la firma antes de continuar") else onConfirm() },
            modifier = buttonModifier,
        )
    }
    if (isLandscape) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) { buttons(Modifier.fillMaxWidth()) }
    } else {
        // Inside a Row, weight(1f) gives the three buttons equal widths.
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp)) { buttons(Modifier.weight(1f)) }
    }
}

/**
 * Draws the strokes in black on white, writes a PNG under cacheDir/images and returns its file
 * URI; null when nothing was drawn or the file could not be written.
 */
fun saveSignatureToCache(context: Context, strokes: List<List<Offset>>): String? {
    // The points are flattened only to find how far the drawing extends.
    val points = strokes.flatten()
    // This check also ensures that points is not empty, so the maxOf calls below cannot throw.
    if (strokes.none { it.size > 1 }) return null
    // Any exception from creating the bitmap or writing the file turns into a null result.
    return runCatching {
        // The width is the largest x plus a 24 px margin. The smallest coordinates are not
        // subtracted, so the image keeps the canvas origin. For example, a max x of 300.4 gives
        // 324. If every x is negative, coerceAtLeast(1) keeps the width valid.
        val width = (points.maxOf { it.x } + 24f).toInt().coerceAtLeast(1)
        val height = (points.maxOf { it.y } + 24f).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        // The bitmap is filled with white so the PNG background matches the card instead of
        // staying transparent.
        canvas.drawColor(android.graphics.Color.WHITE)
        // These paint settings match the on-screen line: black, 6 px wide, with round caps.
        val paint = Paint().apply {
            color = android.graphics.Color.BLACK
            strokeWidth = 6f
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
        }
        strokes.forEach { stroke -> stroke.zipWithNext { from, to -> canvas.drawLine(from.x, from.y, to.x, to.y, paint) } }
        // The timestamp in the name keeps separate captures from overwriting each other, and
        // mkdirs creates the images folder if it is missing.
        val file = File(context.cacheDir, "images/signature-${System.currentTimeMillis()}.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality value has no effect on the output. use closes the stream
        // even if compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result is a file: scheme URI string pointing at the cached PNG.
        Uri.fromFile(file).toString()
    }.getOrNull()
}
