package com.sylevio.appchofer.jobs

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.sylevio.appchofer.MainActivity
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.datasource.session.AppPreferencesStore
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.awaitText
import com.sylevio.testing.StandIn.objects
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * What the driver does in MainActivity against the stand-in: proof capture (camera result, drawn
 * signature, receiver, notes) queued while the phone is offline and sent from the sync center; an admin alert over socket.io into the inbox and the system
 * notification whose tap opens the stop; an admin reset that drops the queued work; Mi cuenta's
 * theme and tools; the problem report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperToast::class])
class EvidenceJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var app: ActivityController<MainActivity>

    @Before fun fresh() {
        StandIn.fresh()
        network(online = true)
        StandIn.startWorkManager(context)
        StandIn.trackingReady(context)
    }

    private fun waitForText(text: String, substring: Boolean = false, timeout: Long = 20_000) = rule.awaitText(text, substring, timeout)

    /** A tap on the first node with the text; again if a recomposition replaced it meanwhile. */
    private fun tap(text: String, substring: Boolean = false) {
        waitForText(text, substring)
        for (attempt in 1..3) {
            try {
                val node = rule.onAllNodesWithText(text, substring)[0]
                runCatching { node.performScrollTo() }
                node.performClick()
                return
            } catch (e: AssertionError) {
                if (attempt == 3) throw e
                rule.waitForIdle()
            }
        }
    }

    private fun back() = app.get().onBackPressedDispatcher.onBackPressed()

    private fun field(label: String): SemanticsNodeInteraction = rule.onNodeWithText(label).performScrollTo()

    /** welcome → "Ingresar manualmente" → chofer1 → Home. */
    private fun signIn() {
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForText("Vincula tu teléfono para comenzar.")
        tap("Ingresar manualmente")
        field("Usuario").performTextInput("chofer1")
        field("Contraseña").performTextInput("chofer123")
        tap("Ingresar")
        waitForText("Mi cuenta")
    }

    private fun network(online: Boolean) = StandIn.network(context, online)

    private fun proofsFor(id: String) = StandIn.received().getJSONArray("proofs").objects().filter { it.getString("deliveryId") == id }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test fun proofFromCameraAndSignatureIsQueuedOfflineAndTheSyncCenterSendsIt() {
        signIn()
        // Mi ruta → RV2001 → start the route (EN_RUTA reaches the server).
        tap("Mi ruta")
        waitForText("RV2001")
        tap("Ferretería La Esperanza", substring = true)
        waitForText("RV2001 ·", substring = true)
        tap("Navegar e iniciar ruta")
        tap("Confirmar")
        waitForText("Registrar evidencia")
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); StandIn.received().getJSONArray("statuses").objects().any { it.getString("status") == "EN_RUTA" } }

        network(online = false)
        tap("Registrar evidencia")
        // The screen opens the camera itself: it writes the picture where the app's FileProvider URI points.
        waitForText("Registra la entrega")
        val activity: Activity = app.get()
        rule.waitUntil(10_000) { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        val photo = context.contentResolver.openOutputStream(output)!!.use { out ->
            val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            out.write(bytes)
            bytes
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        waitForText("1 · Fotos (1/5)")

        // The signature is drawn with the finger on the canvas.
        tap("Capturar firma")
        waitForText("Usar firma")
        rule.onNode(isDialog()).performTouchInput { swipe(center - Offset(120f, 0f), center + Offset(120f, 60f), 300) }
        tap("Usar firma")
        waitForText("Firma capturada")
        field("Quién entrega / receptor").performTextInput("Laura Gómez")
        field("Notas de operación").performTextInput("Dejar en bodega")
        tap("Listo para sincronizar")
        waitForText("Editar evidencia", substring = true)

        // Sync center: the evidence waits in the queue with its photo and signature.
        back()
        tap("Mi cuenta")
        tap("Sincronización")
        waitForText("1 evidencia(s) en cola")
        waitForText("Pendiente de envío")
        waitForText("Foto 1")
        waitForText("Firma")
        assertEquals(emptyList<JSONObject>(), proofsFor(RV2001))

        network(online = true)
        tap("Enviar pendientes")
        waitForText("0 evidencia(s) en cola")
        rule.waitUntil(10_000) { ShadowToast.showedToast("Datos actualizados. Consulta los envíos pendientes.") }
        waitForText("Última sincronización: hace", substring = true)
        val sent = proofsFor(RV2001).single()
        assertEquals("Laura Gómez", sent.getJSONObject("command").getString("receiverName"))
        assertEquals("Dejar en bodega", sent.getJSONObject("command").getString("notes"))
        val files = sent.getJSONArray("files").objects().associateBy { it.getString("role") }
        assertEquals(setOf("PHOTO", "SIGNATURE"), files.keys)
        assertEquals(sha256(photo), files.getValue("PHOTO").getString("sha256"))
        assertEquals(photo.size, files.getValue("PHOTO").getInt("sizeBytes"))
        assertEquals("image/png", files.getValue("SIGNATURE").getString("mimeType"))
    }

    @Test fun adminAlertReachesTheInboxAndASystemNotificationThatOpensTheStopAndAResetDropsItsQueue() {
        signIn()
        val system = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The socket connects after sign-in: the admin side sends the alert until the app has it.
        var alertAt = 0L
        while (system.allNotifications.isEmpty()) {
            check(alertAt == 0L || System.currentTimeMillis() - alertAt < 20_000) { "no alert over socket.io" }
            if (alertAt == 0L) alertAt = System.currentTimeMillis()
            StandIn.admin("POST", "alerts", JSONObject().put("user", "chofer1").put("entityId", RV2001).put("message", "Revisa el acceso por la bodega").toString())
            runCatching { rule.waitUntil(1_500) { system.allNotifications.isNotEmpty() } }
        }
        val shown = system.allNotifications.first()
        assertEquals("Alerta operativa", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Revisa el acceso por la bodega", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        tap("Mi cuenta")
        tap("Notificaciones")
        waitForText("Revisa el acceso por la bodega", substring = true)

        // Its tap: the notification's intent reaches MainActivity, which opens the stop.
        app.newIntent(shadowOf(shown.contentIntent).savedIntent)
        waitForText("RV2001 ·", substring = true)

        // Offline, the started route waits in the queue until the admin resets the operation.
        network(online = false)
        tap("Navegar e iniciar ruta")
        tap("Confirmar")
        waitForText("Registrar evidencia")
        back()
        back()
        tap("Sincronización")
        waitForText("1 envío(s) pendientes")
        // The app refreshes its operations on an event at most every 5 s.
        Thread.sleep((alertAt + 5_500 - System.currentTimeMillis()).coerceAtLeast(0))
        StandIn.admin("POST", "operations/$RV2001/reset")
        waitForText("Sin envíos pendientes")
        rule.waitUntil(10_000) { system.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Entrega reiniciada" } }
        back()
        tap("Notificaciones")
        waitForText("fue reiniciada por administración", substring = true)
        assertEquals(emptyList<JSONObject>(), StandIn.received().getJSONArray("statuses").objects())
    }

    @Test fun aSyncCutShortWhenTheSystemRestoresTheScreenLeavesEnviarPendientesFree() {
        signIn()
        tap("Mi cuenta")
        tap("Sincronización")
        waitForText("Enviar pendientes")
        // The refresh's state check for RV2001 is answered 3 s late, so the sync still runs when the screen is saved.
        StandIn.admin("POST", "operations/$RV2001/state-delay", """{"millis":3000}""")
        tap("Enviar pendientes")
        waitForText("Sincronizando...")
        // The system saves the screen, ends it, and restores it later from the parcelled state.
        val saved = Bundle().also { app.pause().stop().saveInstanceState(it) }
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        app.destroy()
        app = Robolectric.buildActivity(MainActivity::class.java).setup(parcel.readBundle(javaClass.classLoader))
        parcel.recycle()
        waitForText("Enviar pendientes")
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun accountThemeAppliesToolsOpenTheirScreensAndTheProblemReportAnswersLocally() {
        signIn()
        tap("Mi cuenta")
        waitForText("Mi jornada")
        val light = screenLuminance()
        tap("Oscuro")
        rule.waitUntil(10_000) { screenLuminance() < 0.3 }
        assertTrue("light screen before: $light", light > 0.6)
        assertEquals(AppThemeMode.DARK, runBlocking { AppPreferencesStore(context).themeMode.first() })

        // (Mapa opens from here in RouteJobsTest's driver map test, which stands in for Google's map host.)
        for ((tool, shows) in listOf("Sincronización" to "Enviar pendientes", "Notificaciones" to "Alertas del chofer")) {
            tap(tool)
            waitForText(shows)
            back()
            waitForText("Mi jornada")
        }
        tap("Soporte")
        waitForText("Incidencia en ruta")
        tap("Dirección incorrecta")
        tap("Cliente no responde")
        rule.onNodeWithText("Enviar reporte").assertIsNotEnabled()
        field("Comentario").performTextInput("No contesta el teléfono")
        tap("Enviar reporte")
        waitForText("El reporte quedó registrado en la interfaz. Falta el endpoint del backend para persistirlo con foto.")
    }

    /** Mean luminance (0..1) of what the window draws. */
    private fun screenLuminance(): Double {
        val view = app.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val samples = (1..19).flatMap { x -> (1..19).map { y -> bitmap.getPixel(view.width * x / 20, view.height * y / 20) } }
        return samples.map { (0.299 * AndroidColor.red(it) + 0.587 * AndroidColor.green(it) + 0.114 * AndroidColor.blue(it)) / 255 }.average()
    }

    companion object {
        const val RV2001 = "be13b83c-c7fe-4e3a-b1c7-0eed794fcc97"

        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
