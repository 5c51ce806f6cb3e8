package com.sylevio.feature.proof

import android.os.Looper
import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.ProofDraft
import com.sylevio.feature.delivery.FeatureStandIn
import com.sylevio.feature.delivery.FeatureStandIn.Companion.RV2001_PAID
import com.sylevio.feature.delivery.FeatureStandIn.Companion.SIGNATURE
import com.sylevio.testing.StandIn
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import com.sylevio.feature.proof.ui.saveSignatureToCache
import com.sylevio.feature.proof.viewmodel.EvidenceDraftStatus
import com.sylevio.feature.proof.viewmodel.ProofViewModel
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Proof capture through ProofViewModel on the app's repositories against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProofCaptureTest {
    /**
     * One environment per test instance; JUnit makes a new instance for each test, so no test sees
     * another's environment.
     */
    private val env = FeatureStandIn()

    @Before fun signIn() { env.signIn() }
    @After fun finish() = env.finish()

    @Test fun finishingNeedsPhotoSignatureAndReceiverThenQueuesTheProofWithItsFiles() {
        val vm = env.viewModel<ProofViewModel>(ProofViewModel.factory(RV2001_PAID, ProofFeatureRepository(env.owner.deliveryRepository)))
        env.await("delivery loaded") { vm.uiState.value.folio == "RV2001" }
        var finished = 0
        // A refused save must leave finished at zero, set exactly this error and keep canFinish
        // false; the calls below add one input at a time, so the errors show the order the view
        // model checks them in: receiver name, then photo, then signature.
        fun refusedWith(message: String) {
            vm.saveProof { finished++ }
            assertEquals(message, vm.uiState.value.error)
            assertFalse(vm.uiState.value.canFinish)
        }
        refusedWith("Captura el nombre de quien recibe")
        vm.onReceiverNameChange("Laura Gómez")
        refusedWith("Debes tomar al menos una foto en tiempo real")
        vm.onPhotoCaptured(env.photoUri())
        refusedWith("Se requiere la firma del receptor")
        vm.onSignatureSaved(saveSignatureToCache(env.context, SIGNATURE))
        vm.onNotesChange("Sin novedad")
        assertTrue(vm.uiState.value.canFinish)

        vm.saveProof { finished++ }
        env.await("proof queued") { finished == 1 }
        assertEquals(EvidenceDraftStatus.QUEUED, vm.uiState.value.evidenceStatus)
        assertEquals(DeliveryWorkflowStage.EVIDENCE_UPLOADED, DeliveryWorkflowStore.stages.value[RV2001_PAID])
        val sent = env.receivedFor("proofs", RV2001_PAID)
        // Two files: the one captured photo and the signature.
        assertEquals(2, sent.getJSONArray("files").length())
        // The receiver name is read from command or, when that object is absent, from fields, so
        // either shape of the upload passes.
        assertEquals("Laura Gómez", (sent.optJSONObject("command") ?: sent.getJSONObject("fields")).getString("receiverName"))
    }

    @Test fun proofSavedWhileTheStartOfRouteIsBeingAcknowledgedIsQueuedNotRefused() {
        val vm = env.viewModel<ProofViewModel>(ProofViewModel.factory(RV2001_PAID, ProofFeatureRepository(env.owner.deliveryRepository)))
        env.await("delivery loaded") { vm.uiState.value.folio == "RV2001" }
        // EN_RUTA waits on the phone while it is offline.
        StandIn.network(env.context, online = false)
        runBlocking { env.owner.deliveryRepository.updateStatus(RV2001_PAID, DeliveryStatus.EN_RUTA).getOrThrow() }
        // The proof's state check gets revision 1 back only after EN_RUTA's acknowledgement (revision 2) is stored.
        StandIn.admin("POST", "operations/$RV2001_PAID/state-delay", """{"millis":3000}""")
        vm.onReceiverNameChange("Laura Gómez")
        vm.onPhotoCaptured(env.photoUri())
        vm.onSignatureSaved(saveSignatureToCache(env.context, SIGNATURE))
        var finished = 0
        vm.saveProof { finished++ }
        val deadline = System.currentTimeMillis() + 20_000
        while (StandIn.operations().first { it.getString("id") == RV2001_PAID }.getInt("stateDelay") != 0) {
            check(System.currentTimeMillis() < deadline) { "the proof's state check never reached the stand-in" }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Waiting on either outcome lets a refusal fail at the next assertion, with its message,
        // instead of as a timeout.
        env.await("proof saved or refused", { vm.uiState.value }) { finished == 1 || vm.uiState.value.error != null }
        assertEquals(null, vm.uiState.value.error)
        env.receivedFor("statuses", RV2001_PAID) { it.getString("status") == "EN_RUTA" }
        env.receivedFor("proofs", RV2001_PAID)
    }

    @Test fun aLegacyProofWithoutASignatureIsSetAsideForAttentionNotRetriedForever() {
        val repository = env.owner.deliveryRepository
        // FV1002 reports by the legacy protocol 0, so its proof goes by the legacy upload, which needs a signature.
        val draft = ProofDraft("8f8f6491-6058-4f13-9b01-1e6b3d723c3f", OperationType.DELIVERY, null, null, null, "FV1002", null, null,
            "Laura Gómez", listOf(env.photoUri()), null, null, null, null, Instant.now().toString())
        runBlocking { repository.enqueueProof(draft).getOrThrow() }
        // Reads the first emission of the pending previews and requires exactly one, since single
        // throws on none or several.
        val queued = { runBlocking { repository.observePendingProofPreviews().first() }.single() }
        // Together with retrying being false below, this shows the draft is parked rather than
        // scheduled again.
        env.await("the proof set aside", queued) { queued().needsAttention }
        assertFalse(queued().retrying)
    }

    companion object {
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
