package com.sylevio.feature.proof.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

/**
 * Both layouts pass the same state and validationMessage objects, so switching orientation keeps
 * the drawn point lists and any message.
 */
private class SignatureCaptureScreenBody(
    private val isLandscape: Boolean,
    private val state: MutableState<List<List<Offset>>>,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val validationMessage: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Landscape omits SignatureHeader to leave more height for the canvas.
        if (isLandscape) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SignatureCanvasCard(
                    state = state,
                    validationMessage = validationMessage.value,
                    onValidationDismiss = { validationMessage.value = null },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
                // Actions width is clamped to 190–250 dp, and the canvas card's weight(1f) takes
                // whatever width is left in the row.
                SignatureActions(
                    state = state,
                    onDismiss = onDismiss,
                    onConfirm = onConfirm,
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
                    onDismiss = onDismiss,
                    onConfirm = onConfirm,
                    onMessage = { validationMessage.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    isLandscape = false,
                )
            }
        }
    }
}
