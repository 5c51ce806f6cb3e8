package com.sylevio.appchofer.jobs

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.PowerManager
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
import androidx.compose.ui.test.printToString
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

/**
 * Issue 8, jobs 5, 6, 7, 9 and 10 as the app runs them: MainActivity against the stand-in, the
 * driver's taps through the Compose UI, and what the stand-in's admin side saw.
 */
@RunWith(RobolectricTestRunner::class)
class RouteJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = ViewModelStore()

    @Before fun fresh() {
        StandIn.fresh()
        app.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
    }

    @After fun forget() = store.clear()

    @Test fun homeAndRouteListShowTheServersStopsRefreshAndATapOpensTheStop() {
        assign(ROUTE_2, "chofer1")
        signIn()
        // Home: the summary and one card per open stop (the grouped RV2001/RV2002 share one).
        waitFor("Buen día, Juan Pérez.")
        waitFor("U-07")
        waitFor("SIGUIENTE ENTREGA · FV1001")
        waitFor("Parada 1 de 5")
        // The back office takes route 2 back; chofer1 only gets an alert, the pull brings the change.
        assign(ROUTE_2, "chofer2")
        pull("Buen día, Juan Pérez.")
        waitFor("Parada 1 de 4")

        rule.onNodeWithText("Mi ruta").performClick()
        waitFor("Recolección 1")
        rule.onNodeWithText("Pinturas Reforma").performScrollTo().performClick()
        waitFor("FV1002 · ")
        waitFor("Navegar e iniciar ruta")
        rule.onNodeWithContentDescription("Regresar").performClick()

        assign(ROUTE_1, "chofer2")
        pull("Una operación a la vez")
        waitFor("No hay entregas ni recolecciones asignadas.")
    }

    @Test fun shipmentPdfIsDownloadedWithTheTokenAndHandedToAViewer() {
        signIn()
        openFirstCard()
        rule.onNodeWithText("PDF comercial").performScrollTo().performClick()
        var viewer: Intent? = null
        rule.waitUntil(20_000) {
            viewer = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.type == "application/pdf" } ?: viewer
            viewer != null
        }
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        assertEquals("com.sylevio.appchofer.fileprovider", viewer!!.data!!.authority)
        // The stand-in answers 401 without the token; the file the viewer gets is its PDF.
        val pdf = app.contentResolver.openInputStream(viewer!!.data!!)!!.use { it.readBytes() }
        assertEquals("%PDF", String(pdf, 0, 4))
    }

    @Test fun driverMapShowsTheStopsWithRefreshAndPermissionButtons() {
        signIn()
        rule.onNodeWithText("Mi cuenta").performClick()
        rule.onNodeWithText("Mapa").performScrollTo().performClick()
        waitFor("Mapa del conductor")
        waitFor("Paradas visibles: 5")
        waitFor("Sucursal: Sucursal Centro")

        rule.onNodeWithText("Permitir GPS").performScrollTo().performClick()
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.toString(), Manifest.permission.ACCESS_FINE_LOCATION in asked)

        assign(ROUTE_1, "chofer2")
        rule.onNodeWithText("Refrescar").performScrollTo().performClick()
        waitFor("Paradas visibles: 0")
    }

    @Test fun deliveryOnTheLocalBaseUrlGoesByOperationsV1AndProtocolZeroByPatch() {
        trackingReady()
        signIn()
        // FV1001, cash on delivery: start route, evidence, payment acknowledged, slide to close.
        openFirstCard()
        startRoute("Navegar e iniciar ruta", "Pedido iniciado como EN RUTA")
        val maps = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertTrue(maps.dataString, maps.dataString!!.startsWith("https://www.google.com/maps/dir/?api=1&destination=19.371"))
        saveEvidence(D1)
        waitFor("Registra evidencia de entrega y confirma el resultado final.")
        rule.onNodeWithText("Entregado").performScrollTo().performClick()
        rule.onNodeWithText("Confirmar cobro").assertExists()
        rule.onNodeWithText("Confirmar").performClick()
        slide("Desliza para confirmar entregado")
        waitFor("Buen día, Juan Pérez.")

        // FV1002 has status protocol 0: the legacy PATCH, even here. Not delivered needs a reason.
        rule.onNodeWithText("Mi ruta").performClick()
        rule.onNodeWithText("Pinturas Reforma").performScrollTo().performClick()
        startRoute("Navegar e iniciar ruta", "Pedido iniciado como EN RUTA")
        saveEvidence(D4)
        waitFor("Registra evidencia de entrega y confirma el resultado final.")
        rule.onNodeWithText("No entregado").performScrollTo().performClick()
        rule.onNodeWithText("Motivo / observaciones").performTextInput("Cliente ausente")
        rule.onNodeWithText("Confirmar").performClick()
        waitFor("Motivo: Cliente ausente")
        slide("Desliza para confirmar no entregado")
        waitFor("Mi ruta")

        val d1 = statuses(D1, 2)
        assertEquals(listOf("EN_RUTA" to "v1", "ENTREGADO" to "v1"), d1.map { it.getString("status") to it.getString("via") })
        assertTrue(d1[1].getJSONObject("paymentCollectionAcknowledgement").getBoolean("acknowledged"))
        val d4 = statuses(D4, 2)
        assertEquals(listOf("EN_RUTA" to "PATCH", "NO_ENTREGADO" to "PATCH"), d4.map { it.getString("status") to it.getString("via") })
        assertEquals("Cliente ausente", d4[1].getString("reason"))
    }

    @Test fun companySessionSendsPickupQuantitiesAndReprogramByLegacyPatch() {
        trackingReady()
        enrollCompany()
        start()
        // OC3001, pickup paid on collection: quantities adjusted below the assigned, closed as partial.
        waitFor("Mi ruta")
        rule.onNodeWithText("Mi ruta").performClick()
        rule.onNodeWithText("Recolección 1").performScrollTo().performClick()
        startRoute("Navegar e iniciar recolección", "Recolección iniciada como EN RUTA")
        saveEvidence(P1)
        waitFor("Registra evidencia de recolección y confirma el resultado final.")
        rule.onNodeWithText("Recolectado").performScrollTo().performClick()
        rule.onNodeWithText("Confirmar pago").assertExists()
        rule.onNodeWithText("Confirmar").performClick()
        rule.onNodeWithText("Ajustar cantidad").performScrollTo().performClick()
        rule.onNodeWithText("Tubo PVC 4 pulgadas (asignado 12 tramo)").performTextReplacement("9")
        rule.onNodeWithText("Registrar cantidad real").performScrollTo().performClick()
        slide("Desliza para confirmar recolectado")
        waitFor("Si recolectaste menos material, cierra la recolección como parcial.")
        slide("Desliza para confirmar recolección parcial")
        waitFor("Mi ruta")

        // FV1001 reprogrammed with the driver's reason.
        rule.onNodeWithText("Constructora del Valle").performScrollTo().performClick()
        rule.onNodeWithText("Reprogramar entrega").performScrollTo().performClick()
        rule.onNodeWithText("Motivo / observaciones").performTextInput("Cliente pide el lunes")
        rule.onNodeWithText("Confirmar").performClick()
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
        rule.onNodeWithText("Ingresar manualmente").performScrollTo().performClick()
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        rule.onNodeWithText("Ingresar").performScrollTo().performClick()
        waitFor("Mi cuenta")
        // Without the tracking requirements the app lists them once; the driver looks at it and goes on.
        if (rule.onAllNodesWithText("Consultar y conservar evidencias").fetchSemanticsNodes().isNotEmpty()) {
            rule.onNodeWithText("Consultar y conservar evidencias").performClick()
        }
    }

    private fun openFirstCard() {
        waitFor("SIGUIENTE ENTREGA · FV1001")
        rule.onAllNodesWithText("Continuar entrega")[0].performScrollTo().performClick()
        waitFor("FV1001 · ")
    }

    private fun startRoute(button: String, message: String) {
        waitFor(button)
        rule.onNodeWithText(button).performScrollTo().performClick()
        rule.onNodeWithText("Confirmar").performClick()
        waitFor(message)
    }

    private fun slide(label: String) {
        waitFor(label)
        rule.onNodeWithText(">").performScrollTo().performTouchInput { swipeRight(startX = centerX, endX = centerX + 5_000f) }
    }

    private fun pull(text: String) =
        rule.onNodeWithText(text).performTouchInput { swipeDown(startY = top, endY = top + 1_500f) }

    private fun waitFor(text: String) = try {
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        File("/tmp/j2-tree-${System.currentTimeMillis()}.txt").writeText("waiting for $text\n" + rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).printToString(100)); throw e
    }

    /** The evidence the proof screen saves for a stop (its own screen is job 8): name, a photo, a signature. */
    private fun saveEvidence(id: String) {
        val owner = requireNotNull(DriverAppGraph.get(app).currentOwnerGraphOrNull())
        val proof = ViewModelProvider(store, ProofViewModel.factory(id, ProofFeatureRepository(owner.deliveryRepository)))[ProofViewModel::class.java]
        val photo = File(app.cacheDir, "images/proof-$id.jpg").apply { parentFile?.mkdirs() }
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        proof.onReceiverNameChange("Laura Gómez")
        proof.onPhotoCaptured(Uri.fromFile(photo).toString())
        proof.onSignatureSaved(saveSignatureToCache(app, listOf(listOf(Offset(10f, 40f), Offset(60f, 10f), Offset(120f, 50f)))))
        var saved = false
        proof.saveProof { saved = true }
        try { rule.waitUntil(20_000) { saved } } catch (e: Throwable) { throw AssertionError(proof.uiState.value.toString(), e) }
    }

    /** Everything TrackingReadiness checks, as a driver who set up the phone has it. */
    private fun trackingReady() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        )
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    }

    /** A company session as job 3 makes it: invitation, request, approval by the back office, entry. */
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
        rule.waitUntil(30_000) {
            found = with(StandIn) { received().getJSONArray("statuses").objects() }.filter { it.getString("deliveryId") == id }
            found.size >= count
        }
        return found
    }

    companion object {
        const val ROUTE_1 = "0105e572-e651-4cb3-b9c3-463fdc66c1ed"
        const val ROUTE_2 = "932c4829-3ecd-4f79-af2e-f01b4af29b32"

        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
