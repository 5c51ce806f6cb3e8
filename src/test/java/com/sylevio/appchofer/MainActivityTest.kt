/*
 * Drives MainActivity under Robolectric against StandIn. A signed-out start must reach the welcome
 * screen, and a manual password sign-in must reach Home. A launch intent naming the notifications
 * destination, delivered to the running activity, must then open the notifications screen. StandIn
 * is started once per class and reset before and after each test, so tests share no server or
 * process state.
 */
package com.sylevio.appchofer

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.sylevio.core.navigation.AppLaunchContract
import com.sylevio.testing.StandIn
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule sets no content itself; it finds the Compose hierarchy of the activity the test
     * builds.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun fresh() {
        StandIn.fresh()
        // As in the app's process: androidx.startup's provider (WorkManager) starts before any activity.
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
    }

    @After fun forget() = StandIn.forgetProcessState()

    /**
     * Polls the compose tree for up to 20 s until at least one node shows this text; waitUntil
     * throws on timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startShowsWelcomeAndNotificationsIntentOpensNotificationsAfterSignIn() {
        // setup() takes the activity through create, start and resume, so its Compose content
        // exists before the first wait.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Past the legacy-data check, with no session: the welcome screen.
        waitForText("Vincula tu teléfono para comenzar.")

        // Scrolls first so the button is on screen before it is clicked.
        rule.onNodeWithText("Ingresar manualmente").performScrollTo().performClick()
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        rule.onNodeWithText("Ingresar").performScrollTo().performClick()
        waitForText("Mi cuenta")
        // Checked right after Home appears, so the notifications screen that shows later comes
        // from the intent and not from sign-in.
        rule.onNodeWithText("Notificaciones").assertDoesNotExist()

        // newIntent hands the intent to the existing activity through onNewIntent instead of
        // creating a second one.
        activity.newIntent(
            Intent(context, MainActivity::class.java)
                .putExtra(AppLaunchContract.EXTRA_DESTINATION, AppLaunchContract.DESTINATION_NOTIFICATIONS)
        )
        waitForText("Notificaciones")
    }

    companion object {
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
