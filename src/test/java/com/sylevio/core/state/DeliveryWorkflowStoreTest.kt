/*
 * Tests DeliveryWorkflowStore's per-stop stage map: updateStage only moves a stop forward,
 * resolveStage merges a local stage with the backend status, and withPersistedEvidence lifts
 * stages once evidence exists.
 */
package com.sylevio.core.state

import com.sylevio.core.state.DeliveryWorkflowStage.ARRIVING
import com.sylevio.core.state.DeliveryWorkflowStage.DELIVERED
import com.sylevio.core.state.DeliveryWorkflowStage.EVIDENCE_UPLOADED
import com.sylevio.core.state.DeliveryWorkflowStage.PENDING
import com.sylevio.core.state.DeliveryWorkflowStage.ROUTE_STARTED
import com.sylevio.core.stopOf
import com.sylevio.domain.model.DeliveryStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class DeliveryWorkflowStoreTest {
    /**
     * The store keeps its stages between tests, so each test's entries are wiped afterwards.
     */
    @After
    fun clear() = DeliveryWorkflowStore.clearAll()

    @Test
    fun updateStageOnlyAdvances() {
        DeliveryWorkflowStore.updateStage("a", ARRIVING)
        // Moving back from ARRIVING to ROUTE_STARTED is ignored.
        DeliveryWorkflowStore.updateStage("a", ROUTE_STARTED)
        assertEquals(ARRIVING, DeliveryWorkflowStore.stages.value["a"])
        DeliveryWorkflowStore.updateStage("a", EVIDENCE_UPLOADED)
        assertEquals(mapOf("a" to EVIDENCE_UPLOADED), DeliveryWorkflowStore.stages.value)
    }

    @Test
    fun resolveStageMergesLocalAndBackend() {
        val enRuta = stopOf(DeliveryStatus.EN_RUTA)
        // With no local stage the backend status maps directly: EN_RUTA to ROUTE_STARTED, ASIGNADO
        // to PENDING.
        assertEquals(ROUTE_STARTED, DeliveryWorkflowStore.resolveStage(enRuta, null))
        assertEquals(PENDING, DeliveryWorkflowStore.resolveStage(stopOf(DeliveryStatus.ASIGNADO), null))
        // Otherwise the further of the two stages wins, whichever side it came from.
        assertEquals(ARRIVING, DeliveryWorkflowStore.resolveStage(enRuta, ARRIVING))
        assertEquals(ARRIVING, DeliveryWorkflowStore.resolveStage(stopOf(DeliveryStatus.LLEGANDO), PENDING))
        // A local DELIVERED yields to a non-final backend status; every final status is DELIVERED.
        assertEquals(ROUTE_STARTED, DeliveryWorkflowStore.resolveStage(enRuta, DELIVERED))
        // CANCELADA is final, so it overrides even a local EVIDENCE_UPLOADED.
        assertEquals(DELIVERED, DeliveryWorkflowStore.resolveStage(stopOf(DeliveryStatus.CANCELADA), EVIDENCE_UPLOADED))
        // The local stage defaults to the stored one.
        DeliveryWorkflowStore.updateStage(enRuta.id, EVIDENCE_UPLOADED)
        // Here the stored EVIDENCE_UPLOADED beats the backend's EN_RUTA.
        assertEquals(EVIDENCE_UPLOADED, DeliveryWorkflowStore.resolveStage(enRuta))
    }

    @Test
    fun persistedEvidenceLiftsOnlyStartedAndArriving() {
        // Evidence lifts ROUTE_STARTED and ARRIVING to EVIDENCE_UPLOADED, leaves PENDING untouched
        // and never lowers DELIVERED.
        assertEquals(EVIDENCE_UPLOADED, DeliveryWorkflowStore.withPersistedEvidence(ROUTE_STARTED, true))
        assertEquals(EVIDENCE_UPLOADED, DeliveryWorkflowStore.withPersistedEvidence(ARRIVING, true))
        assertEquals(ARRIVING, DeliveryWorkflowStore.withPersistedEvidence(ARRIVING, false))
        assertEquals(PENDING, DeliveryWorkflowStore.withPersistedEvidence(PENDING, true))
        assertEquals(DELIVERED, DeliveryWorkflowStore.withPersistedEvidence(DELIVERED, true))
    }
}
