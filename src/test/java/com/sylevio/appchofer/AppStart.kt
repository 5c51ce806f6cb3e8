package com.sylevio.appchofer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sylevio.stubs.keystore.FakeAndroidKeyStore
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as it runs here (tools/start-app.sh, with the stand-in up): MainActivity under
 * Robolectric; what the screen shows goes to target/start/screen.txt (its text) and screen.png.
 * Not a test: its name keeps it out of `mvn test`; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        // What the device gives the app's process before its first activity: a key store for the
        // session storage and androidx.startup's provider (WorkManager).
        FakeAndroidKeyStore.install()
        ApplicationProvider.getApplicationContext<Context>().contentResolver
            .acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Verificando datos anteriores").fetchSemanticsNodes().isEmpty() }
        rule.waitForIdle()
        val out = File("target/start").apply { mkdirs() }
        val text = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        File(out, "screen.txt").writeText(text.joinToString("\n", postfix = "\n"))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
