package com.sylevio.appchofer.jobs

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.sylevio.appchofer.MainActivity
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import com.sylevio.feature.proof.ui.saveSignatureToCache
import com.sylevio.feature.proof.viewmodel.ProofViewModel
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.awaitText
import com.sylevio.testing.StandIn.D1
import com.sylevio.testing.StandIn.D4
import com.sylevio.testing.StandIn.P1
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Home, route list, stop close, shipment PDF and driver map as the app runs them: MainActivity
 * against the stand-in, the driver's taps through the Compose UI, and what the stand-in's admin
 * side saw.
 */
@RunWith(RobolectricTestRunner::class)
// At most 320dp wide: wider, a text field in a dialog never lets Compose idle (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp", shadows = [MainLooperToast::class])
class RouteJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = ViewModelStore()

    @Before fun fresh() {
        StandIn.fresh()
        trackingReady()
        StandIn.network(app, online = true)
        StandIn.startWorkManager(app)
    }

    @After fun forget() = store.clear()

    @Test fun homeAndRouteListShowTheServersStopsRefreshAndATapOpensTheStop() {
        assign(ROUTE_2, "chofer1")
        signIn()
        // Home: the summary and one card per open stop (the grouped RV2001/RV2002 share one).
        waitFor("Buen día, Juan Pérez.")
        waitFor("U-07")
        waitFor("SIGUIENTE ENTREGA · FV1002")
        waitFor("Parada 1 de 5")
        // The back office takes route 2 back; chofer1 only gets an alert, the pull brings the change.
        assign(ROUTE_2, "chofer2")
        pullUntil("Buen día, Juan Pérez.", "Parada 1 de 4")

        tap("Mi ruta")
        tap("Pinturas Reforma")
        waitFor("Navegar e iniciar ruta")
        rule.awaitText("FV1002")
        rule.onNodeWithContentDescription("Regresar").performClick()

        assign(ROUTE_1, "chofer2")
        pullUntil("Una operación a la vez", "No hay entregas ni recolecciones asignadas.")
    }

    @Test fun shipmentPdfIsDownloadedWithTheTokenAndHandedToAViewer() {
        signIn()
        openFirstCard()
        tap("PDF comercial")
        var viewer: Intent? = null
        try {
            until {
                viewer = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.type == "application/pdf" } ?: viewer
                viewer != null
            }
        } catch (e: Throwable) { throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()}", e) }
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        assertEquals("com.sylevio.appchofer.fileprovider", viewer!!.data!!.authority)
        // The stand-in answers 401 without the token; the file the viewer gets is its PDF.
        val pdf = app.contentResolver.openInputStream(viewer!!.data!!)!!.use { it.readBytes() }
        assertEquals("%PDF", String(pdf, 0, 4))
    }

    @Test fun driverMapShowsTheStopsWithRefreshAndPermissionButtons() {
        // Without location permission: the app lists what tracking misses, the driver goes on to the map.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signIn()
        tap("Consultar y conservar evidencias")
        tap("Mi cuenta")
        tap("Mapa")
        waitFor("Mapa del conductor")
        waitFor("Paradas visibles: 5")
        waitFor("Sucursal: Sucursal Centro")

        tap("Permitir GPS")
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.toString(), Manifest.permission.ACCESS_FINE_LOCATION in asked)

        assign(ROUTE_1, "chofer2")
        tap("Refrescar")
        waitFor("Paradas visibles: 0")
    }

    @Test fun deliveryOnTheLocalBaseUrlGoesByOperationsV1AndProtocolZeroByPatch() {
        signIn()
        // FV1001, cash on delivery: start route, evidence, payment acknowledged, slide to close.
        tap("Mi ruta")
        tap("Constructora del Valle")
        startRoute("Navegar e iniciar ruta", "Pedido iniciado como EN RUTA")
        val maps = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertTrue(maps.dataString, maps.dataString!!.startsWith("https://www.google.com/maps/dir/?api=1&destination=19.371"))
        saveEvidence(D1)
        waitFor("Registra evidencia de entrega y confirma el resultado final.")
        tap("Entregado", "Confirmar cobro")
        tap("Confirmar")
        slide("Desliza para confirmar entregado")
        waitFor("Una operación a la vez")

        // FV1002 has status protocol 0: the legacy PATCH, even here. Not delivered needs a reason.
        tap("Pinturas Reforma")
        startRoute("Navegar e iniciar ruta", "Pedido iniciado como EN RUTA")
        saveEvidence(D4)
        waitFor("Registra evidencia de entrega y confirma el resultado final.")
        tap("No entregado", "Motivo / observaciones")
        giveReason("Cliente ausente")
        waitFor("Motivo: Cliente ausente")
        slide("Desliza para confirmar no entregado")
        waitFor("Mi ruta")

        val d1 = statuses(D1, 2)
        assertEquals(listOf("EN_RUTA" to "v1", "ENTREGADO" to "v1"), d1.map { it.getString("status") to it.getString("via") })
        assertTrue(d1[1].getBoolean("collectPaymentAcknowledged"))
        val d4 = statuses(D4, 2)
        assertEquals(listOf("EN_RUTA" to "PATCH", "NO_ENTREGADO" to "PATCH"), d4.map { it.getString("status") to it.getString("via") })
        assertEquals("Cliente ausente", d4[1].getString("reason"))
    }

    @Test fun companySessionSendsPickupQuantitiesAndReprogramByLegacyPatch() {
        enrollCompany()
        start()
        // OC3001, pickup paid on collection: quantities adjusted below the assigned, closed as partial.
        waitFor("Mi ruta")
        tap("Mi ruta")
        tap("Recolección 1")
        startRoute("Navegar e iniciar recolección", "Recolección iniciada como EN RUTA")
        saveEvidence(P1)
        waitFor("Registra evidencia de recolección y confirma el resultado final.")
        tap("Recolectado", "Confirmar pago")
        tap("Confirmar")
        tap("Ajustar cantidad", "(asignado 12 tramo)")
        until { runCatching { rule.onNodeWithText("Tubo PVC 4 pulgadas (asignado 12 tramo)").performTextReplacement("9") }.isSuccess }
        tap("Registrar cantidad real", "Cantidad confirmada")
        slide("Desliza para confirmar recolectado")
        waitFor("Si recolectaste menos material, cierra la recolección como parcial.")
        slide("Desliza para confirmar recolección parcial")
        waitFor("Mi ruta")

        // FV1001 reprogrammed with the driver's reason.
        tap("Constructora del Valle")
        tap("Reprogramar entrega", "Motivo / observaciones")
        giveReason("Cliente pide el lunes")
        waitFor("Entrega reprogramada")

        val p1 = statuses(P1, 2)
        assertEquals(listOf("EN_RUTA" to "PATCH", "PARCIAL" to "PATCH"), p1.map { it.getString("status") to it.getString("via") })
        assertTrue(p1[1].getBoolean("collectPaymentAcknowledged"))
        assertEquals(9.0, p1[1].getJSONArray("actualCollectedItems").getJSONObject(0).getDouble("actualCollectedQuantity"), 0.0)
        val d1 = statuses(D1, 1).single()
        assertEquals("REPROGRAMADO" to "PATCH", d1.getString("status") to d1.getString("via"))
        assertEquals("Cliente pide el lunes", d1.getString("reason"))
    }

    // ---- the driver's steps ------------------------------------------------------------------

    private lateinit var activity: MainActivity

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun signIn() {
        start()
        waitFor("Ingresar manualmente")
        tap("Ingresar manualmente")
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        tap("Ingresar")
        waitFor("Mi cuenta")
    }

    /** Home's first card: FV1002, the newest stop in the app's order. */
    private fun openFirstCard() {
        waitFor("SIGUIENTE ENTREGA · FV1002")
        rule.onAllNodesWithText("Continuar entrega")[0].performScrollTo().performClick()
        rule.awaitText("FV1002")
    }

    /** Taps a text once it is on screen, scrolled into view where it sits in a scrolling column. */
    private fun tap(text: String) {
        waitFor(text)
        // A screen still taking in the server's answer may recompose the node under the tap.
        until { runCatching { rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick() }.isSuccess }
    }

    /** Taps [text] until [next] shows: a tap that lands while the screen recomposes is lost. */
    private fun tap(text: String, next: String) {
        waitFor(text)
        until { shown(next) || runCatching { rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick() }.let { shown(next) } }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun startRoute(button: String, message: String) {
        tap(button, "Confirmar")
        tap("Confirmar")
        waitFor(message)
    }

    /** Types the reason the dialog asks for and confirms it. */
    private fun giveReason(reason: String) {
        rule.onNodeWithText("Motivo / observaciones").performTextInput(reason)
        tap("Confirmar")
    }

    /** Slides the close knob all the way and lets its confirmation delay pass. */
    private fun slide(label: String) {
        waitFor(label)
        // A refresh of the cache may recompose the knob between finding it and the swipe.
        until { runCatching { rule.onNodeWithText(">").performScrollTo().performTouchInput { swipeRight(startX = centerX, endX = centerX + 5_000f) } }.isSuccess }
        rule.mainClock.advanceTimeBy(2_000)
    }

    /** Pulls the screen down (again, while an earlier refresh still spins) until [expected] shows. */
    private fun pullUntil(anchor: String, expected: String) = until {
        rule.onAllNodesWithText(expected, substring = true).fetchSemanticsNodes().isNotEmpty().also { shown ->
            if (!shown) rule.onNodeWithText(anchor).performTouchInput { swipeDown(startY = top, endY = top + 1_500f) }
        }
    }

    /** Waits for a condition while the main looper runs (the view models' and workers' main-thread steps). */
    private fun until(millis: Long = 20_000, condition: () -> Boolean) =
        rule.waitUntil(millis) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = rule.awaitText(text, substring = true)

    /** The evidence the proof screen saves for a stop (its own screen is in EvidenceJobsTest): name, a photo, a signature. */
    private fun saveEvidence(id: String) {
        val owner = requireNotNull(DriverAppGraph.get(app).currentOwnerGraphOrNull())
        val proof = ViewModelProvider(store, ProofViewModel.factory(id, ProofFeatureRepository(owner.deliveryRepository)))["proof-$id", ProofViewModel::class.java]
        val photo = File(app.cacheDir, "images/proof-$id.jpg").apply { parentFile?.mkdirs() }
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        proof.onReceiverNameChange("Laura Gómez")
        proof.onPhotoCaptured(Uri.fromFile(photo).toString())
        proof.onSignatureSaved(saveSignatureToCache(app, listOf(listOf(Offset(10f, 40f), Offset(60f, 10f), Offset(120f, 50f)))))
        var saved = false
        proof.saveProof { saved = true }
        try { until { saved } } catch (e: Throwable) { throw AssertionError(proof.uiState.value.toString(), e) }
    }

    private fun trackingReady() = StandIn.trackingReady(app)

    /** A company session as AccessJobsTest's enrollment makes it: invitation, request, approval by the back office, entry. */
    private fun enrollCompany() = runBlocking {
        val root = DriverAppGraph.get(app).also { it.legacyUpgradeGuard.await() }
        val qr = JSONObject(StandIn.admin("POST", "enrollment/invitations", """{"company":"tenant-a.example"}""")).getString("qr")
        root.enrollmentRepository.submit(qr)
        val request = JSONArray(StandIn.admin("GET", "enrollment/requests")).getJSONObject(0).getString("id")
        StandIn.admin("POST", "enrollment/requests/$request/approve")
        root.enrollmentRepository.refresh()
        root.enrollmentRepository.enterCompany()
    }

    private fun assign(route: String, driver: String) = StandIn.admin("POST", "routes/$route/assign", """{"driver":"$driver"}""")

    /** The statuses the stand-in received for a stop, once the app's workers sent [count] of them. */
    private fun statuses(id: String, count: Int): List<JSONObject> {
        var found = emptyList<JSONObject>()
        try {
            until(30_000) {
                found = with(StandIn) { received().getJSONArray("statuses").objects() }.filter { it.getString("deliveryId") == id }
                found.size >= count
            }
        } catch (e: Throwable) { throw AssertionError("statuses of $id: $found", e) }
        return found
    }

    companion object {
        const val ROUTE_1 = "0105e572-e651-4cb3-b9c3-463fdc66c1ed"
        const val ROUTE_2 = "932c4829-3ecd-4f79-af2e-f01b4af29b32"

        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
