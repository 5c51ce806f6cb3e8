/*
 * Closes three stops through DeliveryDetailViewModel in a FeatureStandIn environment. Each test
 * loads a stop and slides the close, reading the refusal message until the prerequisites are met.
 * The slide helper waits for a selected choice, calls confirmFinalStatus, and waits until work
 * ends with the expected message. The completed counter rises only on successful closes. After a
 * close, the test waits for the sync workers to deliver the status to StandIn and checks the
 * fields it received.
 */
package com.sylevio.feature.delivery

import androidx.lifecycle.viewModelScope
import com.sylevio.core.state.DeliveryWorkflowStage
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.feature.delivery.repository.DeliveryFeatureRepository
import com.sylevio.feature.delivery.viewmodel.DeliveryDetailViewModel
import com.sylevio.feature.delivery.viewmodel.FinalDeliveryOption
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.D1
import com.sylevio.testing.StandIn.D4
import com.sylevio.testing.StandIn.P1
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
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

/** Closing a stop through DeliveryDetailViewModel on the app's repositories against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryCloseTest {
    private val env = FeatureStandIn()
    /**
     * Counts completion callbacks across one test; JUnit makes a new instance per test, so it
     * starts at 0.
     */
    private var completed = 0

    /**
     * Each test begins signed in with fresh state, and its view models are cleared afterwards.
     */
    @Before fun signIn() { env.signIn() }
    @After fun finish() = env.finish()

    /**
     * Builds the view model in env's store, keeps a collector on uiState for the view model's
     * lifetime, and returns only once the delivery has loaded.
     */
    private fun detail(id: String) =
        env.viewModel<DeliveryDetailViewModel>(DeliveryDetailViewModel.factory(id, DeliveryFeatureRepository(env.owner.deliveryRepository)))
            .also { vm ->
                vm.viewModelScope.launch { vm.uiState.collect {} }
                env.await("$id loaded") { vm.uiState.value.delivery != null }
            }

    /** Slides the close and waits for the view model's answer. */
    private fun DeliveryDetailViewModel.slide(expectedMessage: String) {
        // The screen's state catches up with the last choice before the driver can slide.
        env.await("choice shown") { uiState.value.selectedFinalStatus != null }
        // The callback runs only on a successful close, so completed counts closes, not slides.
        confirmFinalStatus { completed++ }
        // The state is printed without its delivery to keep a timeout message short; isWorking
        // must be false so the message belongs to this slide.
        env.await(expectedMessage, { uiState.value.copy(delivery = null) }) { !uiState.value.isWorking && uiState.value.message == expectedMessage }
    }

    private fun DeliveryDetailViewModel.navigate() {
        var navigated = false
        startNavigation { navigated = true }
        // Waits for both the callback and the ROUTE_STARTED stage.
        env.await("route started") { navigated && uiState.value.workflowStage == DeliveryWorkflowStage.ROUTE_STARTED }
    }

    @Test fun deliveryThatCollectsNeedsEvidenceAndPaymentBeforeItIsQueued() {
        val vm = detail(D1)
        vm.navigate()
        vm.selectFinalStatus(FinalDeliveryOption.ENTREGADO)
        // Without evidence the first slide is refused.
        vm.slide("Captura al menos una foto, la firma y el nombre de quien recibe antes de confirmar")

        env.captureProof(D1)
        env.await("evidence ready") { vm.uiState.value.evidenceReady }
        // With evidence saved, the missing payment acknowledgement is the next refusal.
        vm.slide("Confirma el cobro antes de cerrar esta entrega")
        // Neither refused slide ran the completion callback.
        assertEquals(0, completed)

        vm.acknowledgePaymentCollectionForClose()
        vm.slide("Cerrada en teléfono · pendiente de sincronizar con SSIL")
        assertEquals(1, completed)
        assertTrue(vm.uiState.value.isLocked)
        // The local repository already holds the closed status before sync.
        assertEquals(DeliveryStatus.ENTREGADO, runBlocking { env.owner.deliveryRepository.observeDelivery(D1).first()?.status })

        // Blocks until the status sync worker has delivered an ENTREGADO status for D1.
        val sent = env.receivedFor("statuses", D1) { it.getString("status") == "ENTREGADO" }
        assertTrue(sent.getBoolean("collectPaymentAcknowledged"))
        // Compared within 0.001, as getDouble returns a double.
        assertEquals(4350.5, sent.getDouble("collectedAmountExpected"), 0.001)
    }

    @Test fun pickupNeedsConfirmedOrAdjustedQuantitiesAndAShortCollectionClosesAsPartial() {
        val vm = detail(P1)
        // The pickup must have exactly one item; single throws otherwise.
        val item = vm.uiState.value.delivery!!.items.single()
        vm.navigate()
        env.captureProof(P1)
        vm.acknowledgePaymentCollectionForClose()
        vm.selectFinalStatus(FinalDeliveryOption.ENTREGADO)
        // Evidence and payment are done, yet unconfirmed quantities still block the close.
        vm.slide("Confirma la cantidad real recolectada antes de cerrar la recolección")

        vm.confirmPickupQuantitiesMatch()
        env.await("quantities confirmed") { vm.uiState.value.pickupQuantitiesConfirmed }
        // Adjusting withdraws the confirmation until the real quantities pass validation.
        vm.startPickupQuantityAdjustment()
        // 15 exceeds the assigned 12, so the error names the product and the limit.
        vm.onPickupActualQuantityChange(item.id, "15")
        vm.confirmPickupAdjustedQuantities()
        env.await("over-assigned refused", { vm.uiState.value.copy(delivery = null) }) {
            vm.uiState.value.pickupQuantityError == "La cantidad real de ${item.productName} no puede exceder lo asignado (12)"
        }
        // The refused adjustment leaves the earlier confirmation withdrawn.
        assertFalse(vm.uiState.value.pickupQuantitiesConfirmed)
        // A decimal comma is accepted; the sent status carries 9.5.
        vm.onPickupActualQuantityChange(item.id, "9,5")
        vm.confirmPickupAdjustedQuantities()
        env.await("adjusted quantities registered") { vm.uiState.value.pickupQuantitiesConfirmed }

        // With less collected than assigned and ENTREGADO chosen, the slide is refused and the
        // choice switches to PARCIAL.
        vm.slide("Si recolectaste menos material, cierra la recolección como parcial.")
        assertEquals(FinalDeliveryOption.PARCIAL, vm.uiState.value.selectedFinalStatus)
        // The second slide closes the pickup as partial, and completed rises only once.
        vm.slide("Recolección parcial cerrada en teléfono · pendiente de sincronizar con SSIL")
        assertEquals(1, completed)

        val sent = env.receivedFor("statuses", P1) { it.getString("status") == "PARCIAL" }
        val collected = sent.getJSONArray("actualCollectedItems").getJSONObject(0)
        // The collected entry is keyed by the item's pickupItemId, not its local id.
        assertEquals(item.pickupItemId, collected.getString("pickupItemId"))
        assertEquals(9.5, collected.getDouble("actualCollectedQuantity"), 0.001)
    }

    @Test fun notDeliveredNeedsAReason() {
        // No navigate call: this not-delivered close needs only a reason.
        val vm = detail(D4)
        vm.selectFinalStatus(FinalDeliveryOption.NO_ENTREGADO)
        // A whitespace-only reason counts as missing.
        vm.onNoDeliveryReasonChange("   ")
        vm.slide("Captura el motivo antes de marcar como no entregado")

        vm.onNoDeliveryReasonChange("  Cliente ausente ")
        vm.slide("No entregado guardado en teléfono · pendiente de sincronizar con SSIL")
        assertEquals(1, completed)
        val sent = env.receivedFor("statuses", D4) { it.getString("status") == "NO_ENTREGADO" }
        // The padded reason arrives trimmed.
        assertEquals("Cliente ausente", sent.getString("reason"))
    }

    companion object {
        /**
         * Starts StandIn once for the class; FeatureStandIn resets it per test.
         */
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
