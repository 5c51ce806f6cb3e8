/*
 * Shows one pending proof as a card whose subtitle reflects its delivery state, with a horizontal
 * row of thumbnails: one per photo URI, then the signature if there is one. Each thumbnail decodes
 * its image on the IO dispatcher through produceState. It shows a "Sin vista previa" placeholder
 * until decoding succeeds, and keeps showing it if decoding fails. While the proof is sending,
 * every tile also gets a translucent overlay.
 */
package com.sylevio.appchofer.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.domain.repository.PendingProofPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PendingEvidencePreview(item: PendingProofPreview) {
    SectionCard(
        title = item.folio,
        subtitle = when {
            // Branch order sets priority: with needsAttention and sending both true, the attention
            // text wins, and sending in turn hides retrying.
            item.needsAttention -> "Requiere atención. La evidencia sigue guardada."
            item.sending -> "Enviando evidencia…"
            item.retrying -> "Pendiente de reintento"
            else -> "Pendiente de envío"
        }
    ) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Labels are one-based, so the photo at index 0 is captioned "Foto 1".
            itemsIndexed(item.photoUris) { index, photoUri ->
                EvidenceThumbnail(
                    uri = photoUri,
                    label = "Foto ${index + 1}",
                    sending = item.sending,
                )
            }
            // The signature is appended as the last tile only when its URI is non-null; otherwise
            // the row holds photos alone.
            item.signatureUri?.let { signatureUri ->
                item {
                    EvidenceThumbnail(
                        uri = signatureUri,
                        label = "Firma",
                        sending = item.sending,
                    )
                }
            }
        }
    }
}

@Composable
private fun EvidenceThumbnail(
    uri: String,
    label: String,
    sending: Boolean,
) {
    val context = LocalContext.current
    // Keying on uri restarts decoding when a recycled tile receives a different URI. The value
    // starts as null, so the placeholder always appears before the image.
    val bitmap by produceState<ImageBitmap?>(initialValue = null, uri) {
        // Decode off the main thread; a missing or unreadable file yields no preview
        value = withContext(Dispatchers.IO) {
            runCatching {
                // The use block closes the stream even if decoding throws, and runCatching turns
                // that exception into null like any other failure.
                context.contentResolver.openInputStream(Uri.parse(uri))?.use { stream ->
                    BitmapFactory.decodeStream(stream)?.asImageBitmap()
                }
            }.getOrNull()
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
        ) {
            Box(
                modifier = Modifier.size(104.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A local copy is needed because Kotlin cannot smart-cast a delegated property to
                // non-null.
                val imageBitmap = bitmap
                if (imageBitmap != null) {
                    Image(
                        bitmap = imageBitmap,
                        contentDescription = label,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Text(
                        text = "Sin vista previa",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.DarkGray,
                    )
                }

                // Declared after the image, so it is drawn on top, centred by the Box alignment.
                if (sending) {
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
                    ) {
                    }
                }
            }
        }

        // The same label serves as the image's contentDescription and as the visible caption below
        // the 104 dp tile.
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
