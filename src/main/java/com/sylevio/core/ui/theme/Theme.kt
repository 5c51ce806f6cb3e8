/*
 * Picks a Material 3 color scheme from the chosen theme mode and wraps content in MaterialTheme
 * with the shared typography. SYSTEM reads the device dark setting on each composition, while
 * LIGHT and DARK force one scheme. Roles not set in either scheme keep the Material defaults.
 */
package com.sylevio.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Light scheme: primary and secondary share one container tint, so containers look the same for
 * both roles.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = Clay,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF4DDCC),
    onPrimaryContainer = Ink,
    secondary = Sky,
    secondaryContainer = Color(0xFFF4DDCC),
    onSecondaryContainer = Ink,
    tertiary = Moss,
    surface = Color.White,
    onSurface = Ink,
    onSurfaceVariant = Color(0xFF56636B),
    background = Color(0xFFF7F8FA),
    onBackground = Ink,
    outlineVariant = Color(0xFFD9DCD9),
    error = Alert
)

/**
 * Dark scheme keeps Sky and Alert from the shared palette; every other role uses its own literal.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFFFFB08D),
    onPrimary = Color(0xFF27190F),
    primaryContainer = Color(0xFF513729),
    onPrimaryContainer = Color(0xFFF7EEE7),
    secondary = Sky,
    secondaryContainer = Color(0xFF513729),
    onSecondaryContainer = Color(0xFFFFB08D),
    tertiary = Color(0xFF8ADBC0),
    surface = Color(0xFF232529),
    onSurface = Color.White,
    onSurfaceVariant = Color(0xFFB8C7CE),
    background = Color(0xFF18191C),
    onBackground = Color.White,
    outlineVariant = Color(0xFF3F505A),
    error = Alert
)

@Composable
fun AppChoferTheme(
    themeMode: AppThemeMode = AppThemeMode.SYSTEM,
    content: @Composable () -> Unit
) {
    // Example: SYSTEM on a device in dark mode gives true, so DarkColors is used.
    val darkTheme = when (themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = AppTypography,
        content = content
    )
}
