package com.sylevio.appchofer

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.ViewModelStore

// File: ChoferAppDisposableEffect.kt
class ChoferAppDisposableEffect(
    private val ownerStore: ViewModelStore,
) : DisposableEffectResult {
    override fun dispose() {
        ownerStore.clear()
    }
}
