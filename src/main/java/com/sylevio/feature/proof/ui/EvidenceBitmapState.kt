package com.sylevio.feature.proof.ui

import androidx.compose.ui.graphics.ImageBitmap

/**
 * Defaults to loading with no bitmap, so a fresh state shows progress, not an error.
 */
private data class EvidenceBitmapState(
    val bitmap: ImageBitmap? = null,
    val isLoading: Boolean = true,
    val hasError: Boolean = false
)
