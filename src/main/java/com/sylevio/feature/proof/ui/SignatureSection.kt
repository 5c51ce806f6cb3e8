/*
 * Shows the proof's signature summary and wires up its actions. Capture opens the signature pad by
 * setting showSignatureCapture. Clear wipes both the strokes held by the caller and the signature
 * kept in ProofViewModel.
 */
package com.sylevio.feature.proof.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

import com.sylevio.feature.proof.viewmodel.ProofUiState
import com.sylevio.feature.proof.viewmodel.ProofViewModel

@Composable
internal fun SignatureSection(
    state: State<ProofUiState>,
    showSignatureCapture: MutableState<Boolean>,
    signatureState: MutableState<List<List<Offset>>>,
    proofViewModel: ProofViewModel,
) {
    // Clearing also empties signatureState, so the pad does not keep the strokes of a signature
    // the view model has dropped.
    SignatureSummary(
        signatureUri = state.value.signatureUri,
        enabled = !state.value.isLocked && !state.value.isSaving,
        onCapture = { showSignatureCapture.value = true },
        onClear = {
            signatureState.value = emptyList()
            proofViewModel.clearSignature()
        },
    )
}
