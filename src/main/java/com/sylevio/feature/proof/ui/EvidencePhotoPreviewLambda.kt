package com.sylevio.feature.proof.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.sylevio.core.ui.components.DriverOutlineButton

/**
 * Full-screen photo preview. It reads bitmapState on each composition, so changes to the image,
 * loading or error state redraw it.
 */
private class EvidencePhotoPreviewLambda(
    private val onRemove: (() -> Unit)?,
    private val onDismiss: () -> Unit,
    private val bitmapState: State<EvidenceBitmapState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Vista previa",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
                TextButton(onClick = onDismiss) {
                    Text("Cerrar")
                }
            }
            // weight(1f) gives the photo area whatever height is left after the header row and the
            // optional remove button.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(18.dp),
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // With no bitmap yet, only the surfaceVariant background shows behind any spinner
                // or error text.
                bitmapState.value.bitmap?.let { image ->
                    Image(
                        bitmap = image,
                        contentDescription = "Vista previa de evidencia",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
                // The spinner is drawn after the image, so it sits on top of it. Loading and error
                // are checked separately, so both can show at once.
                if (bitmapState.value.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }
                // The error text is centered in the same spot as the spinner.
                if (bitmapState.value.hasError) {
                    Text(
                        text = "No se pudo cargar esta foto.",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            // A null onRemove hides the remove button, leaving a view-only preview.
            if (onRemove != null) {
                DriverOutlineButton(
                    text = "Eliminar foto",
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onRemove,
                )
            }
        }
    }
}
