package com.sylevio.feature.proof.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.sylevio.feature.proof.viewmodel.EvidenceDraftStatus

// Re-runs the screen with its captured arguments when its scope recomposes.
private class ProofScreenLambda(
    private val title: String,
    private val count: Int,
    private val status: EvidenceDraftStatus,
    private val enabled: Boolean,
    private val onCapture: () -> Unit,
    private val onRetake: () -> Unit,
    private val onSubmit: () -> Unit,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Every captured value is passed through unchanged, so each recomposition shows the same
        // arguments. A new ProofScreen parameter needs a matching field here.
        ProofScreen(
            title = title,
            count = count,
            status = status,
            enabled = enabled,
            onCapture = onCapture,
            onRetake = onRetake,
            onSubmit = onSubmit,
            modifier = modifier,
        )
    }
}
