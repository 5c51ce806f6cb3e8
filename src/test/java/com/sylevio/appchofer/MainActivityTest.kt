package com.sylevio.appchofer

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import com.sylevio.core.navigation.AppLaunchContract
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.di.OwnerDatabases
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start through MainActivity against the stand-in (stubs/start.sh, started here if it is not up). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun freshProcess() {
        (URL("http://127.0.0.1:18886/admin/reset").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            check(responseCode == 200)
        }
        DriverAppGraph::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (OwnerDatabases::class.java.getDeclaredField("databases").apply { isAccessible = true }.get(OwnerDatabases) as MutableMap<*, *>).clear()
        // As in the app's process: androidx.startup's provider (WorkManager) starts before any activity.
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
    }

    private fun waitForText(text: String) = try {
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        java.io.File("/tmp/app7-tree.txt").writeText(rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).printToString(100)); throw e
    }

    @Test fun startShowsWelcomeAndNotificationsIntentOpensNotificationsAfterSignIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Past the legacy-data check, with no session: the welcome screen.
        waitForText("Vincula tu teléfono para comenzar.")

        rule.onNodeWithText("Ingresar manualmente").performScrollTo().performClick()
        rule.onNodeWithText("Usuario").performTextInput("chofer1")
        rule.onNodeWithText("Contraseña").performTextInput("chofer123")
        rule.onNodeWithText("Ingresar").performScrollTo().performClick()
        waitForText("Mi cuenta")

        activity.newIntent(
            Intent(context, MainActivity::class.java)
                .putExtra(AppLaunchContract.EXTRA_DESTINATION, AppLaunchContract.DESTINATION_NOTIFICATIONS)
        )
        waitForText("Notificaciones")
    }

    companion object {
        @BeforeClass @JvmStatic fun standIn() {
            check(ProcessBuilder("sh", "stubs/start.sh").inheritIO().start().waitFor() == 0) { "stand-in did not start" }
        }
    }
}
