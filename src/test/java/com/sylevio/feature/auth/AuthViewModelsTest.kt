/*
 * Runs the login and QR enrollment view models on the app's DriverAppGraph against StandIn, which
 * starts once per class and is reset before each test. The tests drive each view model through its
 * public calls and then pump the main looper with awaitMain. Results of network work reach the UI
 * state only when queued main-thread tasks run. The enrollment test also uses StandIn's admin
 * endpoints to create an invitation and approve the resulting request, so the whole path from scan
 * through pending and approval to entry is exercised.
 */
package com.sylevio.feature.auth

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.feature.auth.repository.AuthFeatureRepository
import com.sylevio.feature.auth.viewmodel.AuthViewModel
import com.sylevio.feature.auth.viewmodel.EnrollmentViewModel
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.admin
import com.sylevio.testing.StandIn.objects
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Login and QR enrollment through their view models on DriverAppGraph, against the stand-in (stubs/start.sh). */
@RunWith(RobolectricTestRunner::class)
class AuthViewModelsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Rebuilt in fresh for every test.
     */
    private lateinit var graph: DriverAppGraph

    /**
     * Resets StandIn before the graph exists; ?.close() does nothing when no client comes back.
     */
    @Before fun fresh() = runBlocking {
        StandIn.fresh()
        // WorkManager starts the way the merged manifest starts it: androidx.startup's provider.
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
        // Waits for the legacy upgrade guard so no test touches repositories before it finishes.
        graph = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
    }

    @Test fun loginRefusesBlankFieldsAndExplainsAWrongPassword() {
        val login = AuthViewModel(AuthFeatureRepository(graph.authRepository))
        var signedIn = false
        login.onUsernameChange("chofer1")
        login.onPasswordChange("   ")
        login.login { signedIn = true }
        // A whitespace-only password counts as blank and is refused at once, without a request, so
        // no wait is needed.
        assertEquals("Ingresa tu usuario y contraseña.", login.uiState.value.error)

        login.onPasswordChange("equivocada")
        // Editing a field clears the previous error.
        assertNull(login.uiState.value.error)
        login.login { signedIn = true }
        // The login result lands on the main looper, so the state is read only after loading ends.
        awaitMain { !login.uiState.value.isLoading }
        assertEquals(LoginErrorMapper.INVALID_CREDENTIALS, login.uiState.value.error)
        assertFalse(signedIn)

        login.onPasswordChange("chofer123")
        login.login { signedIn = true }
        awaitMain { !login.uiState.value.isLoading }
        assertNull(login.uiState.value.error)
        assertTrue(signedIn)
        // Only the correct password creates a session, under the typed username.
        assertEquals("chofer1", graph.authRepository.session.value?.username)
    }

    @Test fun enrollmentGoesFromScanToApprovalAndEntry() {
        val enrollment = EnrollmentViewModel(graph.enrollmentRepository)
        // Waits for the initial load before checking that no request is pending.
        awaitMain { !enrollment.state.value.busy }
        assertNull(enrollment.state.value.pending)

        // A QR from a company this version does not trust is refused before any request.
        enrollment.scanned("""{"v":1,"instanceId":"otra-empresa","apiUrl":"https://otra.example/api/","invitation":"${"A".repeat(43)}"}""")
        assertEquals("El QR no corresponde a una empresa autorizada en esta versión.", enrollment.state.value.error)
        assertNull(enrollment.state.value.company)
        // confirm on a refused QR starts no work, so busy stays false.
        enrollment.confirm()
        assertFalse(enrollment.state.value.busy)
        enrollment.back()

        // The admin call returns an invitation whose qr field is fed in as if scanned.
        enrollment.scanned(JSONObject(admin("POST", "enrollment/invitations")).getString("qr"))
        assertEquals("Example Materials", enrollment.state.value.company?.companyName)
        assertTrue(enrollment.state.value.showing)
        enrollment.confirm()
        awaitMain { enrollment.state.value.pending != null && !enrollment.state.value.busy }
        val pending = requireNotNull(enrollment.state.value.pending)
        assertEquals("PENDING", pending.status)
        // A pending request cannot enter yet.
        assertFalse(enrollment.canEnter)

        // The request is found by the comparison code the app shows, which ties the admin side to
        // this device.
        val request = JSONArray(admin("GET", "enrollment/requests")).objects()
            .single { it.getString("comparisonCode") == pending.comparisonCode }
        admin("POST", "enrollment/requests/${request.getString("id")}/approve")
        // The approval happens on the server, so the view model only sees it after refresh.
        enrollment.refresh()
        awaitMain { enrollment.state.value.pending?.status == "APPROVED" && !enrollment.state.value.busy }
        assertTrue(enrollment.canEnter)

        enrollment.enterCompany()
        // Waits for success or an error, so a failure ends the loop and reaches the assertion
        // instead of timing out.
        awaitMain { enrollment.state.value.accessCompleted || enrollment.state.value.error != null }
        assertNull(enrollment.state.value.error)
        // canEnter turns false once access is completed.
        assertFalse(enrollment.canEnter)
        assertNotNull(graph.authRepository.session.value)
    }

    /** View-model work resumes on the main looper, which Robolectric runs only when asked. */
    private fun awaitMain(condition: () -> Boolean) {
        // A 20-second cap; check throws IllegalStateException once it passes.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idle runs the queued main tasks, and the sleep gives background threads time to post
            // results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        /**
         * Starts StandIn once for the class; fresh resets it per test.
         */
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
