package com.sylevio.appchofer.jobs

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylevio.appchofer.MainActivity
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.location.service.DriverLocationService
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.awaitScreen
import com.sylevio.testing.StandIn.awaitText
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.testing.StandIn.objects
import java.time.Duration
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
import org.robolectric.annotation.Config

/**
 * Location service, in-app reporter, readiness watchdog and background sync as the app runs them:
 * MainActivity against the stand-in, the phone's GPS through Robolectric's LocationManager (the
 * fused-location stand-in reads it), the location service started from the intents the app's
 * controller sent, and what the stand-in saw.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [MainLooperToast::class])
class TrackingJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun fresh() {
        StandIn.fresh()
        StandIn.network(app, online = true)
        StandIn.startWorkManager(app)
        // A phone's boot count: the GPS source identity is made of it.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
    }

    @Test fun locationServiceSendsMandatoryAndRouteFixesAndArrivalMarksLlegando() {
        trackingReady()
        signIn()
        // Inside chofer1's mandatory hours the app asks for the service; it runs as Android would run it.
        val service = Robolectric.buildService(DriverLocationService::class.java, startedService(DriverLocationService.ACTION_START_MANDATORY))
            .create().startCommand(0, 1)
        rule.waitUntil(20_000) { runBlocking { graph().appPreferencesStore.trackingServiceActive.first() } }
        // The first fix was taken before the source's activation: kept, not promoted; the next one is.
        fix(19.40, -99.15)
        locations(1)
        fix(19.401, -99.15)
        val idle = locations(2).last()
        assertEquals(idle.toString(), "NEW_APPLIED", idle.getString("outcome"))

        // Route started from the first stop: the running service's fixes take up the route; after
        // 7 s of fixes at the destination it marks the stop LLEGANDO.
        val stop = startFirstRoute()
        rule.waitUntil(40_000) {
            fix(stop.lat!!, stop.lng!!)
            Thread.sleep(2_000)
            with(StandIn) { received().getJSONArray("statuses").objects() }.any { it.getString("status") == "LLEGANDO" }
        }
        received("locations", 1) { it.getJSONObject("envelope").optString("deliveryId") == stop.id }
        assertEquals(listOf("EN_RUTA", "LLEGANDO"), statuses(stop.id, 2).map { it.getString("status") })
        waitFor("Llegando")
        service.destroy()
    }

    @Test fun inAppReporterSendsFixesWhileTheServiceIsOff() {
        trackingReady()
        signIn()
        // The controller asked for the service, which is not running: the screen reports by itself.
        startedService(DriverLocationService.ACTION_START_MANDATORY)
        fix(19.40, -99.16)
        locations(1)
        fix(19.41, -99.16)
        val sent = locations(2).last()
        assertEquals(sent.toString(), "NEW_APPLIED", sent.getString("outcome"))
        assertEquals(19.41, sent.getDouble("lat"), 1e-9)
        assertEquals("IDLE_DRIVER", sent.getJSONObject("envelope").optString("operationType"))
    }

    @Test fun readinessDialogListsWhatIsMissingAndWatchdogAlertsOnAStaleFix() {
        // Nothing granted: on sign-in the dialog lists what tracking still needs.
        signIn(dismiss = false)
        waitFor("El registro del trayecto está interrumpido")
        waitFor("Permite ubicación precisa")
        waitFor("Quita la optimización de batería")
        rule.onNodeWithText("Consultar y conservar evidencias").performClick()

        // The phone set up, but no fix has reached the server since the failure began 2 min ago:
        // the watchdog's run the app scheduled at sign-in (one minute later) posts the alert.
        trackingReady()
        runBlocking { graph().appPreferencesStore.markTrackingFailureStarted(System.currentTimeMillis() - 120_000) }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        rule.waitUntil(100_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(500)
            notifications.allNotifications.isNotEmpty()
        }
        val alert = notifications.getNotification(4101)
        assertEquals("ssil_tracking_alerts", alert.channelId)
        assertEquals("SSIL requiere atención", alert.extras.getString("android.title"))
        assertTrue(alert.extras.getCharSequence("android.text").toString().startsWith("Sin ubicación reciente confirmada"))
    }

    @Test fun workersSendTheQueuedStatusOnceThePhoneIsBackOnline() {
        trackingReady()
        signIn()
        StandIn.network(app, online = false)

        val stop = startFirstRoute()
        Thread.sleep(2_000)
        rule.waitForIdle()
        assertEquals(0, with(StandIn) { received().getJSONArray("statuses").objects() }.count { it.getString("deliveryId") == stop.id })

        // Back online, as the system tells WorkManager's network constraint until it runs the work.
        rule.waitUntil(30_000) {
            StandIn.network(app, online = true)
            shadowOf(Looper.getMainLooper()).idle()
            with(StandIn) { received().getJSONArray("statuses").objects() }.isNotEmpty()
        }
        assertEquals(listOf("EN_RUTA"), statuses(stop.id, 1).map { it.getString("status") })
    }

    // ---- the driver's steps and the phone ----------------------------------------------------

    private fun graph() = requireNotNull(DriverAppGraph.get(app).currentOwnerGraphOrNull())

    private fun signIn(dismiss: Boolean = true) {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("Ingresar manualmente")
        rule.onNodeWithText("Ingresar manualmente").performScrollTo().performClick()
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        rule.onNodeWithText("Ingresar").performScrollTo().performClick()
        waitFor("Mi cuenta")
        if (dismiss) waitFor("Continuar entrega")
    }

    /** The driver opens the first stop on Home and starts its route; the stop as the app holds it. */
    private fun startFirstRoute(): DeliveryStop {
        // A Home still taking in the server's answer may recompose the card under the tap.
        rule.awaitScreen("stop opened") {
            runCatching { rule.onAllNodesWithText("Continuar entrega")[0].apply { runCatching { performScrollTo() } }.performClick() }
            rule.onAllNodesWithText("Navegar e iniciar", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        rule.onAllNodesWithText("Navegar e iniciar", substring = true)[0].apply { runCatching { performScrollTo() } }.performClick()
        rule.waitUntil(20_000) { runCatching { rule.onNodeWithText("Confirmar").performClick() }.isSuccess }
        waitFor("iniciad")
        return requireNotNull(runBlocking { graph().deliveryRepository.getActiveTrackingDelivery() })
    }

    /** The last intent the app sent to start the location service with [action]. */
    private fun startedService(action: String): Intent {
        var found: Intent? = null
        rule.waitUntil(20_000) {
            generateSequence { shadowOf(app).nextStartedService }.forEach { if (it.action == action) found = it }
            found != null
        }
        return found!!
    }

    /** A GPS fix as the phone reports it, one request interval (at most 15 s) after the one before. */
    private fun fix(lat: Double, lng: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun locations(count: Int): List<JSONObject> = received("locations", count) { true }

    private fun statuses(id: String, count: Int) = received("statuses", count) { it.getString("deliveryId") == id }

    private fun received(kind: String, count: Int, filter: (JSONObject) -> Boolean): List<JSONObject> {
        var found = emptyList<JSONObject>()
        try {
            rule.waitUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idle()
                found = with(StandIn) { received().getJSONArray(kind).objects() }.filter(filter)
                found.size >= count
            }
        } catch (e: Throwable) {
            throw AssertionError("$kind: $found", e)
        }
        return found
    }

    private fun waitFor(text: String) = rule.awaitText(text, substring = true)

    private fun trackingReady() = StandIn.trackingReady(app)

    companion object {
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
