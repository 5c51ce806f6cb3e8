/*
 * Drives the company-enrollment screen through one state flow plus a private scannedQr that links
 * scanning to confirming. Repository steps go through runStep, which sets busy and, on success,
 * replaces pending with the returned view. On failure runStep keeps the previous pending request
 * and shows an error. Entering the company uses its own entering flag. Construction immediately
 * restores any stored request.
 */
package com.sylevio.feature.auth.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.domain.repository.DriverEnrollmentRepository
import com.sylevio.domain.repository.EnrollmentView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Steps: scan → preview → confirm (submit) → PENDING (polled by the caller) → APPROVED → enter. A
 * stored request is restored on start.
 */
class EnrollmentViewModel(
    private val repository: DriverEnrollmentRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(EnrollmentUiState())
    val state: StateFlow<EnrollmentUiState> = _state.asStateFlow()
    /**
     * scannedQr is set only by a successful preview and cleared by back or a returning submit, so
     * confirm sends nothing otherwise.
     */
    private var scannedQr: String? = null

    /**
     * The value is recomputed at each read from the current state and the repository flag. For
     * example, an APPROVED request with activation enabled and no block, while nothing is running,
     * is still false if operationalAccessAvailable is false.
     */
    val canEnter: Boolean
        get() = state.value.let { s ->
            val pending = s.pending
            !s.busy && !s.entering && !s.accessCompleted && pending != null &&
                pending.status == "APPROVED" && pending.sessionActivationEnabled && !pending.sessionBlocked &&
                repository.operationalAccessAvailable
        }

    init {
        runStep { repository.restore() }
    }

    /** An untrusted or malformed QR leaves no company and shows the error. */
    fun scanned(rawQr: String) {
        val company = runCatching { repository.preview(rawQr) }
        scannedQr = rawQr.takeIf { company.isSuccess }
        _state.update {
            it.copy(showing = true, company = company.getOrNull(), error = company.exceptionOrNull()?.toEnrollmentMessage())
        }
    }

    fun show() = _state.update { it.copy(showing = true, error = null) }

    fun back() {
        scannedQr = null
        _state.update { it.copy(showing = false, company = null, error = null) }
    }

    fun confirm() {
        val rawQr = scannedQr ?: return
        // The QR is cleared only after submit returns. If submit throws, the QR stays, so confirm
        // can be retried.
        runStep { repository.submit(rawQr).also { scannedQr = null } }
    }

    fun refresh() = runStep { repository.refresh() }

    /** Only a terminal request can be discarded; afterwards a new QR can be scanned. */
    fun discard() = runStep(showing = false) {
        // Returning null makes runStep clear pending on success, and showing=false hides the
        // preview.
        repository.discardTerminal()
        null
    }

    fun enterCompany() {
        viewModelScope.launch {
            _state.update { it.copy(entering = true, error = null) }
            val result = runCatching { repository.enterCompany() }
            _state.update {
                it.copy(entering = false, accessCompleted = result.isSuccess, error = result.exceptionOrNull()?.toEnrollmentMessage())
            }
        }
    }

    /** Runs one repository step while busy; its view replaces the pending request. */
    private fun runStep(showing: Boolean? = null, step: suspend () -> EnrollmentView?) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, error = null) }
            val result = runCatching { step() }
            _state.update {
                it.copy(
                    busy = false,
                    pending = if (result.isSuccess) result.getOrNull() else it.pending,
                    showing = showing?.takeIf { result.isSuccess } ?: it.showing,
                    error = result.exceptionOrNull()?.toEnrollmentMessage(),
                )
            }
        }
    }

    private fun Throwable.toEnrollmentMessage(): String =
        message?.takeIf { it.isNotBlank() } ?: "No fue posible completar la vinculación. Intenta nuevamente."

    companion object {
        fun factory(repository: DriverEnrollmentRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = EnrollmentViewModel(repository) as T
        }
    }
}
