/*
 * Theme preference enum; fromStorage maps unknown or null names to SYSTEM.
 */
package com.sylevio.core.ui.theme

enum class AppThemeMode {
    SYSTEM, LIGHT, DARK;

    companion object {
        fun fromStorage(value: String?): AppThemeMode =
            entries.firstOrNull { it.name == value } ?: SYSTEM
    }
}
