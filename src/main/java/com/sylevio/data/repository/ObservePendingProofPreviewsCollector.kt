package com.sylevio.data.repository

import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import com.sylevio.domain.repository.PendingProofPreview
import kotlinx.coroutines.flow.FlowCollector

class ObservePendingProofPreviewsCollector(
    private val collector: FlowCollector<List<PendingProofPreview>>
) : FlowCollector<List<PendingProofUploadEntity>> {

    override suspend fun emit(value: List<PendingProofUploadEntity>) {
        val mapped = value.map { row ->
            val folio = row.folio ?: row.deliveryLabel ?: "Operación"
            val fotos = deserializePhotoUris(row.photoUris)
            // A row held under a lease token counts as syncing whatever its status says.
            val isSyncing = row.syncStatus == "PROOF_SYNCING" || row.leaseToken != null
            val requiresAttention = row.reconciliationState != "NONE" ||
                row.syncStatus == "NEEDS_ATTENTION" ||
                row.syncStatus == "OBSOLETE_ALREADY_CLOSED" ||
                row.syncStatus == "MISSING_LOCAL_FILES"
            // Any earlier attempt makes the row retryable, even when its status is not
            // FAILED_RETRYABLE.
            val canRetry = row.syncStatus == "FAILED_RETRYABLE" || row.attempts > 0
            PendingProofPreview(
                localId = row.localId,
                folio = folio,
                photoUris = fotos,
                signatureUri = row.signatureUri,
                isSyncing = isSyncing,
                requiresAttention = requiresAttention,
                canRetry = canRetry
            )
        }
        collector.emit(mapped)
    }
}
