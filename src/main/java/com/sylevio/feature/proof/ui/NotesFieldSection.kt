/*
 * Binds the proof's notes to a three-line text field whose edits go to
 * ProofViewModel.onNotesChange; editing is off while the proof is locked or saving.
 */
package com.sylevio.feature.proof.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.sylevio.feature.proof.viewmodel.ProofUiState
import com.sylevio.feature.proof.viewmodel.ProofViewModel

@Composable
internal fun NotesFieldSection(
    state: State<ProofUiState>,
    proofViewModel: ProofViewModel,
) {
    // Typed text shows up only after the view model writes it back into notes, because the field's
    // value is always read from state.
    OutlinedTextField(
        value = state.value.notes,
        onValueChange = proofViewModel::onNotesChange,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.value.isLocked && !state.value.isSaving,
        label = { Text("Notas") },
        minLines = 3,
    )
}
