package com.sylevio.feature.proof.viewmodel

import com.sylevio.domain.model.OperationType

/**
 * Every field has a default, so ProofUiState() is a valid blank screen; null coordinates keep "no
 * location" distinct from a real 0.0.
 */
data class ProofUiState(
    val operationType: OperationType = OperationType.DELIVERY,
    val folio: String = "",
    val operationLabel: String = "",
    val receiverName: String = "",
    val photoUris: List<String> = emptyList(),
    val signatureUri: String? = null,
    val notes: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val isLocked: Boolean = false,
    val isSaving: Boolean = false,
    val evidenceStatus: EvidenceDraftStatus = EvidenceDraftStatus.PENDING,
    val message: String? = null,
    val error: String? = null
) {
    /** Photo, signature and receiver name are all needed before the proof can be saved. */
    val canFinish: Boolean get() = photoUris.isNotEmpty() && !signatureUri.isNullOrBlank() && receiverName.isNotBlank()
    /** True until the current draft is stored in the local queue. */
    val hasPendingEvidenceSync: Boolean get() = evidenceStatus != EvidenceDraftStatus.QUEUED
    val isPhotoProcessing: Boolean get() = evidenceStatus == EvidenceDraftStatus.SAVING
    val orderReference: String get() = folio.ifBlank { operationLabel }
}
