/*
 * Shows a proof's evidence photos and the control for adding more. With no photos, a placeholder
 * card takes the place of the grid. Otherwise EvidencePhotoGrid lists the photos: preview writes
 * into the caller's selectedPhotoUri, while remove and retry go to ProofViewModel. Below that,
 * either a camera button or a limit notice appears, depending on how the photo count compares with
 * MAX_EVIDENCE_PHOTOS.
 */
package com.sylevio.feature.proof.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.feature.proof.viewmodel.ProofUiState
import com.sylevio.feature.proof.viewmodel.ProofViewModel

@Composable
internal fun ProofPhotoSection(
    state: State<ProofUiState>,
    selectedPhotoUri: MutableState<String?>,
    proofViewModel: ProofViewModel,
    onFinished: () -> Unit,
    launchCameraCapture: () -> Unit,
    cameraCaptureInProgress: Boolean,
) {
    // The empty case shows only a static hint; photos are still added through the button below,
    // which is decided separately from this branch.
    if (state.value.photoUris.isEmpty()) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            Text(
                text = "Agregar fotos",
                modifier = Modifier.padding(18.dp),
                color = MaterialTheme.colorScheme.secondary,
            )
        }
    } else {
        // Retry runs the full saveProof again and passes onFinished along, as a normal save does;
        // it is not a per-photo retry.
        EvidencePhotoGrid(
            photoUris = state.value.photoUris,
            status = state.value.evidenceStatus,
            canEdit = !state.value.isLocked && !state.value.isSaving,
            onPreview = { uri -> selectedPhotoUri.value = uri },
            onRemove = proofViewModel::removePhoto,
            onRetry = { proofViewModel.saveProof(onFinished) },
        )
    }
    // Below the limit the button is shown; once the list holds MAX_EVIDENCE_PHOTOS or more
    // entries, only the notice appears, so no further capture can be started from here.
    if (state.value.photoUris.size < MAX_EVIDENCE_PHOTOS) {
        // While cameraCaptureInProgress is true, the button is disabled and its label changes, so
        // a second tap cannot launch the camera again while it is still opening.
        DriverOutlineButton(
            text = if (cameraCaptureInProgress) "Abriendo cámara..." else "Agregar foto",
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.isLocked && !state.value.isSaving && !cameraCaptureInProgress,
            onClick = launchCameraCapture,
        )
    } else {
        Text(
            text = "Límite de 5 fotos alcanzado. Elimina una para tomar otra.",
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
