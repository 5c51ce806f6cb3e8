/*
 * Opaque brand colors as ARGB literals, each with leading 0xFF meaning full alpha; Theme.kt reuses
 * several.
 */
package com.sylevio.core.ui.theme

import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF11212D)       // Texto principal
val Clay = Color(0xFFB93E1C)      // Acento principal
val Sand = Color(0xFFF7F3ED)
val Moss = Color(0xFF56704A)
val Sky = Color(0xFF2C7395)
val Alert = Color(0xFFC94D3F)     // Error
val Mist = Color(0xFFE6EEF2)
