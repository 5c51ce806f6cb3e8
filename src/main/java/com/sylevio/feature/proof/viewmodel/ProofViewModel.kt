/*
 * Holds the editable proof-of-delivery form for one stop and turns it into a ProofDraft saved
 * through the repository. On creation it loads the stop to fill folio, label and operation type,
 * to prefill the receiver name, and to decide whether the stop is locked. Edit handlers write to a
 * single MutableStateFlow, most of them ignoring input once locked, and evidence edits reset
 * evidenceStatus to PENDING. saveProof validates synchronously, then in a coroutine re-reads the
 * stop, rechecks the lock and saves the draft. On success it advances the shared
 * DeliveryWorkflowStore stage and calls the caller's callback.
 */
package com.sylevio.feature.proof.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.ProofDraft
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import java.time.Instant
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A null stop counts as unlocked, so saving can go ahead without stored stop data. Otherwise the
 * stop is locked when the shared workflow store resolves it to DELIVERED, or when its own status
 * is one of the five closing statuses below.
 */
internal fun DeliveryStop?.isLockedForDriver(): Boolean {
    if (this == null) return false

    // Reads the current snapshot of the shared stage map; a stop with no recorded stage yields
    // null, which is passed to resolveStage as is.
    val workflowStage = DeliveryWorkflowStore.stages.value[id]
    if (DeliveryWorkflowStore.resolveStage(this, workflowStage) == DeliveryWorkflowStage.DELIVERED) return true

    return status in setOf(
        DeliveryStatus.ENTREGADO,
        DeliveryStatus.PARCIAL,
        DeliveryStatus.NO_ENTREGADO,
        DeliveryStatus.REPROGRAMADO,
        DeliveryStatus.CANCELADA
    )
}

class ProofViewModel(
    private val deliveryId: String,
    private val repository: ProofFeatureRepository
) : ViewModel() {

    /**
     * Every handler writes through update, so changes from the init coroutine and from user events
     * are applied atomically rather than overwriting each other.
     */
    private val _uiState = MutableStateFlow(ProofUiState())
    val uiState: StateFlow<ProofUiState> = _uiState.asStateFlow()

    /**
     * The stop loads asynchronously, so the first emitted state uses defaults and isLocked stays
     * false until the repository answers.
     */
    init {
        refreshLockState()
    }

    fun onReceiverNameChange(value: String) {
        // Name edits clear the error but leave evidenceStatus unchanged, unlike photo and
        // signature changes.
        if (_uiState.value.isLocked) return
        _uiState.update { it.copy(receiverName = value, error = null) }
    }

    fun onPhotoCaptured(uri: String?) {
        if (_uiState.value.isLocked) return
        // A null or blank uri is ignored without setting an error. Unlike removePhoto, adding is
        // not blocked while isSaving is true.
        if (uri.isNullOrBlank()) return
        // The limit check comes before the duplicate check. With five photos already attached,
        // even a repeat of an existing uri shows the limit error.
        if (_uiState.value.photoUris.size >= MAX_PHOTOS) {
            _uiState.update { it.copy(error = "Puedes adjuntar hasta 5 fotos por entrega") }
            return
        }
        // Duplicates are dropped silently, so each uri appears at most once in photoUris.
        if (_uiState.value.photoUris.contains(uri)) return
        _uiState.update {
            it.copy(
                photoUris = it.photoUris + uri,
                evidenceStatus = EvidenceDraftStatus.PENDING,
                message = null,
                error = null
            )
        }
    }

    fun removePhoto(uri: String) {
        // Removing a uri that is not in the list still resets evidenceStatus to PENDING and clears
        // message and error.
        if (_uiState.value.isLocked || _uiState.value.isSaving) return
        _uiState.update { current ->
            current.copy(
                photoUris = current.photoUris.filterNot { it == uri },
                evidenceStatus = EvidenceDraftStatus.PENDING,
                message = null,
                error = null
            )
        }
    }

    fun onSignatureSaved(uri: String?) {
        if (_uiState.value.isLocked) return
        // A blank uri here is reported as a failed signature save rather than ignored, unlike a
        // blank photo uri.
        if (uri.isNullOrBlank()) {
            _uiState.update { it.copy(error = "No fue posible guardar la firma. Intenta nuevamente.") }
            return
        }
        _uiState.update {
            it.copy(
                signatureUri = uri,
                evidenceStatus = EvidenceDraftStatus.PENDING,
                message = null,
                error = null
            )
        }
    }

    fun clearSignature() {
        if (_uiState.value.isLocked || _uiState.value.isSaving) return
        _uiState.update {
            it.copy(
                signatureUri = null,
                evidenceStatus = EvidenceDraftStatus.PENDING,
                message = null,
                error = null
            )
        }
    }

    fun onNotesChange(value: String) {
        if (_uiState.value.isLocked) return
        _uiState.update { it.copy(notes = value, error = null) }
    }

    /**
     * Location is accepted even when locked or saving, and null values overwrite a previously
     * captured fix.
     */
    fun onLocationCaptured(latitude: Double?, longitude: Double?) {
        _uiState.update { it.copy(latitude = latitude, longitude = longitude) }
    }

    /**
     * Checks run in the order lock, receiver name, photos, signature, and only the first failing
     * one sets error. Pickups change the wording of the lock, name and signature messages.
     * onSuccess is called only after the repository reports a successful save.
     */
    fun saveProof(onSuccess: () -> Unit) {
        val state = _uiState.value
        val isPickup = state.operationType == OperationType.PICKUP
        if (state.isLocked) {
            _uiState.update {
                it.copy(error = if (isPickup) "Esta recolección ya fue cerrada y no acepta nueva evidencia" else "Esta entrega ya fue cerrada y no acepta nueva evidencia")
            }
            return
        }
        if (state.receiverName.isBlank()) {
            _uiState.update { it.copy(error = if (isPickup) "Captura el nombre de quien entrega" else "Captura el nombre de quien recibe") }
            return
        }
        if (state.photoUris.isEmpty()) {
            _uiState.update { it.copy(error = "Debes tomar al menos una foto en tiempo real") }
            return
        }
        if (state.signatureUri.isNullOrBlank()) {
            _uiState.update { it.copy(error = if (isPickup) "Se requiere la firma de quien entrega" else "Se requiere la firma del receptor") }
            return
        }

        // state was read before launch, so the draft reflects the form as it was when saveProof
        // was called, even if fields change during the save.
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    isSaving = true,
                    evidenceStatus = EvidenceDraftStatus.SAVING,
                    error = null
                )
            }
            Log.d(
                "SSIL_OFFLINE_SAVE",
                "SSIL_OFFLINE_SAVE_START deliveryId=$deliveryId photosCount=${state.photoUris.size} signaturePresent=${!state.signatureUri.isNullOrBlank()} receiverNamePresent=${state.receiverName.isNotBlank()} commentPresent=${state.notes.isNotBlank()}"
            )
            // The stop is re-read because it may have been closed since the screen loaded. This
            // check can therefore lock a form that started out unlocked.
            val delivery = repository.getDelivery(deliveryId)
            // This path always uses the delivery wording, even for pickups, and sets isLocked so
            // later edits are ignored.
            if (delivery.isLockedForDriver()) {
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        isLocked = true,
                        evidenceStatus = EvidenceDraftStatus.ERROR,
                        error = "Esta entrega ya fue cerrada y no acepta nueva evidencia"
                    )
                }
                return@launch
            }
            // The ISO-8601 instant from Instant.toString marks when the draft was built, not when
            // the photos were taken.
            val capturedAt = Instant.now().toString()
            // With no stored stop, the draft falls back to DELIVERY and leaves every stop-derived
            // field null.
            val draft = ProofDraft(
                deliveryId = deliveryId,
                operationType = delivery?.operationType ?: OperationType.DELIVERY,
                pickupId = delivery?.pickupId,
                purchaseId = delivery?.purchaseId,
                orderId = delivery?.orderId,
                folio = delivery?.folio,
                deliveryLabel = delivery?.label,
                driverId = delivery?.driverId,
                receiverName = state.receiverName,
                photoUris = state.photoUris,
                signatureUri = state.signatureUri,
                notes = state.notes.takeIf { it.isNotBlank() },
                latitude = state.latitude,
                longitude = state.longitude,
                timestampIso = capturedAt
            )
            val saveResult = repository.saveProof(draft)
            // A failed Result always carries a non-null exception, so the else-if branch handles
            // every failure.
            val throwable = saveResult.exceptionOrNull()
            if (saveResult.isSuccess) {
                Log.d(
                    "SSIL_OFFLINE_SAVE",
                    "SSIL_OFFLINE_SAVE_SUCCESS deliveryId=$deliveryId orderId=${delivery?.orderId ?: "none"} folio=${delivery?.folio ?: "none"} photosCount=${state.photoUris.size} signaturePresent=${!state.signatureUri.isNullOrBlank()}"
                )
                // The shared stage is updated before the UI state, so observers of the store see
                // EVIDENCE_UPLOADED before onSuccess runs.
                DeliveryWorkflowStore.updateStage(deliveryId, DeliveryWorkflowStage.EVIDENCE_UPLOADED)
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        evidenceStatus = EvidenceDraftStatus.QUEUED,
                        message = "Evidencia guardada en el teléfono. Se sincronizará con SSIL en segundo plano."
                    )
                }
                onSuccess()
            } else if (throwable != null) {
                Log.w(
                    "SSIL_OFFLINE_SAVE",
                    "SSIL_OFFLINE_SAVE_FAILED deliveryId=$deliveryId error=${throwable.message ?: "unknown"}"
                )
                // On failure the form keeps all input for a retry, and the exception message is
                // shown when present.
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        evidenceStatus = EvidenceDraftStatus.ERROR,
                        error = throwable.message ?: "No fue posible guardar la evidencia"
                    )
                }
            }
        }
    }

    /**
     * Runs only from init. A null stop leaves operationType as DELIVERY, folio and label empty,
     * and isLocked false.
     */
    private fun refreshLockState() {
        viewModelScope.launch {
            val delivery = repository.getDelivery(deliveryId)
            _uiState.update {
                it.copy(
                    operationType = delivery?.operationType ?: OperationType.DELIVERY,
                    folio = delivery?.folio.orEmpty(),
                    operationLabel = delivery?.label.orEmpty(),
                    // Keep a name already typed; otherwise prefill from the stored proof.
                    receiverName = if (it.receiverName.isBlank()) delivery?.proof?.receiverName.orEmpty() else it.receiverName,
                    isLocked = delivery.isLockedForDriver()
                )
            }
        }
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds a ProofViewModel. If it is requested
         * for any other class, the unchecked cast fails where the result is used.
         */
        fun factory(
            deliveryId: String,
            repository: ProofFeatureRepository
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ProofViewModel(deliveryId, repository) as T
                }
            }
        }
        /**
         * Caps the length of photoUris; the limit message hard-codes the same number.
         */
        private const val MAX_PHOTOS = 5
    }
}
