/*
 * Small Compose wrappers over Material 3 that fix the spacing, text styles and sizing the driver
 * screens share. The two-button row is built from this file's own filled and outlined buttons, so
 * a change to their look also changes every paired action. The scaffold wrapper gives its content
 * both the raw inner padding and a ready modifier that applies it.
 */
package com.sylevio.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Tarjeta de sección con título, subtítulo opcional y contenido. */
@Composable
fun SectionCard(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier, so every card spans the width it is
    // given.
    Card(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // A null subtitle adds no Text and so leaves no 8 dp gap, while an empty string still
            // takes a slot and a gap.
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodyMedium)
            }
            content()
        }
    }
}

/** Botón principal relleno. */
@Composable
fun DriverFilledButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}

/** Botón secundario con contorno. */
@Composable
fun DriverOutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}

/** Fila con una acción principal y una secundaria. */
@Composable
fun ActionButtonRow(
    primaryLabel: String,
    secondaryLabel: String,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both buttons get weight 1f, so they split the row's width equally after the 8 dp gap,
        // however long each label is.
        DriverFilledButton(text = primaryLabel, onClick = onPrimary, modifier = Modifier.weight(1f))
        DriverOutlineButton(text = secondaryLabel, onClick = onSecondary, modifier = Modifier.weight(1f))
    }
}

/** Estructura base de la app: barra inferior y contenido con sus márgenes ya aplicados. */
@Composable
fun AppScaffold(
    bottomBar: @Composable () -> Unit = {},
    content: @Composable (PaddingValues, Modifier) -> Unit,
) {
    // The modifier pads the content and also marks those insets as consumed, so inset-aware
    // children inside do not pad again for the bottom bar or system bars.
    Scaffold(bottomBar = bottomBar) { padding ->
        content(padding, Modifier.padding(padding).consumeWindowInsets(padding))
    }
}
