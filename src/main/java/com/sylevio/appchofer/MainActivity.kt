/*
 * Sends every launch intent and every later intent delivered to this running activity to
 * AppLaunchRouter, then shows ChoferApp inside AppChoferTheme with the stored theme mode.
 */
package com.sylevio.appchofer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sylevio.core.ui.theme.AppChoferTheme
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.datasource.session.AppPreferencesStore

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routing runs before setContent, so the first composition can already see a destination
        // taken from the launch extras.
        AppLaunchRouter.handle(intent)
        // The theme lives in the base-context store, readable before any session exists.
        val themeModeFlow = AppPreferencesStore(applicationContext).themeMode
        setContent {
            // SYSTEM is used until the store emits its first value, and collection pauses while
            // the activity is below STARTED.
            val themeMode by themeModeFlow.collectAsStateWithLifecycle(AppThemeMode.SYSTEM)
            AppChoferTheme(themeMode) { ChoferApp() }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent from now on instead of the one that
        // first launched the activity.
        setIntent(intent)
        AppLaunchRouter.handle(intent)
    }
}
