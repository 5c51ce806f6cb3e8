/*
 * Runs MainActivity under Robolectric against StandIn to check how the app grants and withdraws
 * access. It covers restored and password sessions, QR company enrollment with admin approval,
 * sign-out after deactivation or revocation, and a weekly schedule that pauses tracking. It also
 * covers notification taps and a leftover database that blocks the app. Before each test StandIn
 * is reset and WorkManager's startup provider is touched; after each, process state is dropped.
 * signInEarlier and enrollEarlier set up state through the repositories and then forget process
 * state, so the following launch behaves like a new process finding stored data.
 */
package com.sylevio.appchofer.jobs

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.client.android.Intents
import com.sylevio.appchofer.MainActivity
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.awaitScreen
import com.sylevio.testing.StandIn.awaitText
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast

/** The app's start and access through MainActivity against the stand-in: sign-in, enrollment, sign-out, work schedule, notification taps, legacy data. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainLooperToast::class])
class AccessJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks DriverAppGraph.get again instead of keeping the graph from
     * construction time.
     */
    private val root get() = DriverAppGraph.get(context)

    @Before fun fresh() {
        StandIn.fresh()
        // As in the app's process: androidx.startup's provider (WorkManager) starts before any activity.
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
        StandIn.trackingReady(context)
    }

    @After fun forget() = StandIn.forgetProcessState()

    /**
     * The session was stored by signInEarlier with only memory cleared, so launch must restore it
     * and skip the welcome screen.
     */
    @Test fun aRestartedSignedInProcessGoesStraightToHome() {
        signInEarlier()
        launch()
        sees("Buen día, Juan Pérez.")
        sees("Mi cuenta")
        // gone checks at once, so it comes after the waits that prove Home is drawn.
        gone("Vincula tu teléfono para comenzar.")
        assertEquals("chofer1", root.authRepository.session.value?.username)
    }

    @Test fun passwordLoginRefusesBlankAndWrongThenOpensHome() {
        launch()
        tap("Ingresar manualmente")
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        tap("Ingresar")
        sees("Ingresa tu usuario y contraseña.")
        rule.onNodeWithText("Contraseña").performTextInput("equivocada")
        tap("Ingresar")
        sees(LoginErrorMapper.INVALID_CREDENTIALS)
        // The refused login must leave no session behind.
        assertNull(root.authRepository.session.value)
        // performTextInput adds to what the field already holds, so the wrong password is cleared
        // before the right one is typed.
        rule.onNodeWithText("Contraseña").performTextClearance()
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        tap("Ingresar")
        sees("Buen día, Juan Pérez.")
        assertEquals("chofer1", root.authRepository.session.value?.username)
    }

    /**
     * The untrusted QR is rejected first. Then a real invitation goes through request, comparison
     * code, admin approval and entry, ending in the company's API graph.
     */
    @Test fun companyEnrollmentByQrEntersTheCompanyApi() {
        val activity = launch().get()
        // A QR of a company this version does not trust is refused before any request.
        scan(activity, """{"v":1,"instanceId":"otra-empresa","apiUrl":"https://otra.example/api/","invitation":"${"A".repeat(43)}"}""")
        sees("El QR no corresponde a una empresa autorizada en esta versión.")
        tap("Volver")

        // StandIn.admin returns the response body; its qr field is the text the scanner hands
        // back.
        scan(activity, JSONObject(StandIn.admin("POST", "enrollment/invitations")).getString("qr"))
        sees("Example Materials")
        tap("Confirmar y enviar solicitud")
        sees("Esperando a tu administrador")
        // The first listed request is the one just sent; the screen must show its comparisonCode
        // before approval.
        val request = JSONArray(StandIn.admin("GET", "enrollment/requests")).getJSONObject(0)
        sees(request.getString("comparisonCode"))
        // The screen learns of the approval only through the tap on Actualizar estado that
        // follows.
        StandIn.admin("POST", "enrollment/requests/${request.getString("id")}/approve")
        tap("Actualizar estado")
        sees("Autorización recibida")
        tap("Entrar a mi empresa")
        sees("Buen día, Chofer.")
        sees("Example Materials")
        // After entering, the owner graph carries the company's API base URL.
        assertEquals("https://tenant-a.example/api/", root.currentOwnerGraphOrNull()?.apiBaseUrl)
    }

    @Test fun aDriverHasNoLogoutInMiCuentaAndAnInactiveUserIsSignedOut() {
        // Mi cuenta offers "Cerrar sesión" only to a role other than CHOFER, and only drivers hold a session.
        signInEarlier()
        launch()
        sees("Buen día, Juan Pérez.")
        tap("Mi cuenta")
        sees("Herramientas")
        // Checked once Herramientas shows, so the section is drawn and the absence is real.
        gone("Cerrar sesión")
        // The inactive user: the app's next call is refused and signs the driver out.
        StandIn.admin("POST", "users/chofer1/deactivate")
        // The test takes no action here: the app's own next call meets the deactivated user, so
        // this wait also covers that call's timing.
        sees("Tu usuario está inactivo o no tiene permiso para usar la app. Contacta a administración.")
        assertNull(root.authRepository.session.value)
    }

    @Test fun a401OnACompanySessionSignsTheDriverOut() {
        // enrollEarlier leaves a stored company session and returns the request id that the
        // revocation below targets.
        val requestId = enrollEarlier()
        launch()
        sees("Buen día, Chofer.")
        StandIn.admin("POST", "enrollment/requests/$requestId/revoke")
        // The app's next call (its polling or socket) is refused with 401 and signs the driver out.
        sees("Tu acceso requiere revisión del administrador. Tus datos pendientes se conservan.")
        assertNull(root.authRepository.session.value)
    }

    @Test fun workScheduleDrivesMandatoryHoursAndStopsAnInactiveUser() {
        // All seven days are disabled, so every hour of every day falls outside the schedule.
        val off = JSONObject().apply {
            listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
                .forEach { put(it, JSONObject("""{"enabled":false,"start":"00:00","end":"23:59"}""")) }
        }
        // Set before sign-in, so the first schedule the app loads is this one; its timezone must
        // later show in the details.
        StandIn.admin("PATCH", "users/chofer1", JSONObject().put("weeklySchedule", off).put("timezone", "America/Bogota").toString())
        signInEarlier()
        launch()
        sees("GPS · Fuera de horario")
        tap("Mi cuenta")
        sees("Ubicación pausada fuera de horario operativo.")
        tap("Ver detalles")
        // substring, since the timezone sits inside a longer line.
        sees("America/Bogota", substring = true)

        // Refreshes run one at a time: one queued behind the app's own ends after them, so no request of theirs
        // meets the inactive user before the schedule does.
        val refreshed = thread { runBlocking { runCatching { requireNotNull(root.currentOwnerGraphOrNull()).deliveryRepository.refreshDeliveries() } } }
        // Each poll idles the main looper so work the refresh posts there can run; only the
        // thread's end matters, as runCatching swallows a failed refresh.
        until("refreshes done") { shadowOf(Looper.getMainLooper()).idle(); !refreshed.isAlive }
        // The next schedule reload (hourly outside hours) reports the user inactive: tracking stops with a notice.
        StandIn.admin("PATCH", "users/chofer1", """{"active":false}""")
        // Moves the compose rule's main clock one hour ahead (3,600,000 ms), the reload period
        // named above.
        rule.mainClock.advanceTimeBy(3_600_000L)
        // ShadowToast records shown toasts; the wait ends once one with exactly this text has
        // appeared.
        until("inactive toast") { ShadowToast.showedToast("Tu usuario está inactivo. Contacta a administración si necesitas acceso.") }
    }

    @Test fun aNotificationTapOpensTheStop() {
        signInEarlier()
        val activity = launch()
        sees("Buen día, Juan Pérez.")
        // The shadow exposes the notifications the app has posted.
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The alert names StandIn.D1 as its entity, the stop the tap must open.
        StandIn.admin("POST", "alerts", JSONObject().put("user", "chofer1").put("entityId", StandIn.D1).put("message", "Cliente espera en puerta trasera").toString())
        until("notification") { notifications.allNotifications.isNotEmpty() }
        // single() fails if more than one notification was posted. The PendingIntent's saved
        // intent goes to the running activity, as a tap would deliver it.
        activity.newIntent(shadowOf(notifications.allNotifications.single().contentIntent).savedIntent)
        sees("Recibe: Ing. Ruiz", substring = true)
    }

    @Test fun pendingLegacyDataBlocksTheApp() {
        signInEarlier()
        // What an older version left: its database with one status update not yet sent.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("chofer-db").apply { parentFile?.mkdirs() }, null).use { db ->
            listOf(
                "deliveries_cache(id, orderId, status)", "shipment_items_cache(id, deliveryId, quantity)",
                "pending_status_updates(localId, deliveryId, status)", "pending_proof_uploads(localId, deliveryId, photoUris, signatureUri)",
                "pending_location_updates(localId, latitude, longitude, timestampIso)", "driver_notifications(id, title, message, isRead)",
            ).forEach { db.execSQL("CREATE TABLE $it") }
            // The value is bound through the ? placeholder, giving one pending status row for D1.
            db.execSQL("INSERT INTO pending_status_updates VALUES (1, ?, 'ENTREGADO')", arrayOf(StandIn.D1))
            // Sets the database's user_version to 14.
            db.version = 14
        }
        launch()
        sees("Actualización detenida: datos anteriores pendientes")
        // Pendientes: 1 matches the single row inserted above.
        sees("Pendientes: 1. Datos por revisar: 0.")
        // Home stays unreachable while legacy data is pending.
        gone("Mi cuenta")
        tap("Cerrar sesión")
        // Sign-out is checked on the session itself; the screen must still block afterwards.
        until("signed out") { root.authRepository.session.value == null }
        sees("Actualización detenida: datos anteriores pendientes")
        // Once signed out, the blocking screen no longer offers sign-out.
        gone("Cerrar sesión")
    }

    /** A previous process signed chofer1 in and kept the session; this one starts without it in memory. */
    private fun signInEarlier() {
        // The legacy upgrade check finishes before login; getOrThrow fails the setup if StandIn
        // refuses the credentials.
        runBlocking { root.also { it.legacyUpgradeGuard.await() }.authRepository.login("chofer1", "chofer123").getOrThrow() }
        StandIn.forgetProcessState()
    }

    /** The company enrollment done before (as companyEnrollmentByQrEntersTheCompanyApi does it on screen); returns the approved request's id. */
    private fun enrollEarlier(): String = runBlocking {
        // Awaits the same guard as signInEarlier before the first repository use.
        val enrollment = root.also { it.legacyUpgradeGuard.await() }.enrollmentRepository
        enrollment.submit(JSONObject(StandIn.admin("POST", "enrollment/invitations")).getString("qr"))
        // The first listed request is the one just submitted.
        val id = JSONArray(StandIn.admin("GET", "enrollment/requests")).getJSONObject(0).getString("id")
        StandIn.admin("POST", "enrollment/requests/$id/approve")
        // refresh() picks up the approval, after which enterCompany can switch the app to the
        // company.
        enrollment.refresh()
        enrollment.enterCompany()
        // runBlocking returns this id to the caller.
        id
    }

    /**
     * setup() drives the activity to resumed; the controller is returned so tests can reach the
     * activity or send it new intents.
     */
    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** "Vincular con QR" opens zxing's scanner; its result comes back as the scanner activity returns it. */
    private fun scan(activity: Activity, qr: String) {
        tap("Vincular con QR")
        // Taking the started activity removes it from Robolectric's record, so each scan reads its
        // own scanner start.
        val scanner = shadowOf(activity).nextStartedActivityForResult
        // Only the class name is checked; any component whose name contains CaptureActivity
        // passes.
        assertTrue(scanner.intent.component?.className.orEmpty().contains("CaptureActivity"))
        // The QR text returns under zxing's Intents.Scan.RESULT with RESULT_OK, the way a real
        // scan comes back.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, qr))
    }

    /**
     * Delegates to StandIn's awaitScreen, labelled with what is awaited.
     */
    private fun until(what: String, condition: () -> Boolean) = rule.awaitScreen(what, condition = condition)

    /**
     * Waits through StandIn.awaitText; substring lets part of a longer line match.
     */
    private fun sees(text: String, substring: Boolean = false) = rule.awaitText(text, substring)

    /**
     * Checks at once without waiting; the failure message is the text itself.
     */
    private fun gone(text: String) = assertTrue(text, rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    /**
     * onNodeWithText needs exactly one match, so duplicate texts fail here.
     */
    private fun tap(text: String) {
        sees(text)
        // The scroll is attempted but its failure ignored, since a node outside a scrollable
        // container cannot be scrolled to.
        rule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    companion object {
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
