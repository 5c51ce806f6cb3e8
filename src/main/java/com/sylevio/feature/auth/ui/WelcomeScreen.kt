/*
 * Shows the driver app's entry screen before sign-in and switches between a welcome page and a
 * credentials form drawn by CredentialsLoginScreen. Three rememberSaveable flags hold the UI
 * state: which screen is shown, whether help is open, and whether large text is on. An error in
 * the view model's UI state forces the credentials form open. Both screens sit inside one
 * CompositionLocalProvider, so the large-text toggle affects whichever is visible. When
 * onScanCompany is supplied, QR linking is the main action and manual entry is secondary;
 * otherwise a single button opens the form.
 */
package com.sylevio.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylevio.feature.auth.viewmodel.AuthViewModel

/**
 * Passes authViewModel and onLoginSuccess straight through to the credentials form without using
 * them itself; a null onScanCompany selects the manual-only layout and help text.
 */
@Composable
fun LoginScreen(
    authViewModel: AuthViewModel = viewModel(),
    onLoginSuccess: () -> Unit,
    onScanCompany: (() -> Unit)? = null
) {
    // collectAsState recomposes this function each time uiState emits, but only the error field is
    // read here.
    val authUiState by authViewModel.uiState.collectAsState()
    // rememberSaveable keeps this flag across rotation and recreation, so a driver halfway through
    // typing credentials returns to the form rather than the welcome page.
    var showCredentialsScreen by rememberSaveable { mutableStateOf(false) }
    var showHelp by rememberSaveable { mutableStateOf(false) }
    // Shared by both screens: the header button here flips it, and the credentials form flips it
    // through onToggleTextSize.
    var largeText by rememberSaveable { mutableStateOf(false) }
    // Captured before the provider below overrides LocalDensity, so the scale always multiplies
    // the system value instead of compounding. For example, a system fontScale of 1.3 becomes 1.56
    // with large text on and returns to 1.3 when it is switched off.
    val baseDensity = LocalDensity.current
    val isDark = isSystemInDarkTheme()
    // The palette comes from the system dark-mode setting with fixed colors, not from
    // MaterialTheme's color scheme, so a theme change elsewhere will not recolor this screen.
    val background = if (isDark) Color(0xFF19242B) else Color(0xFFF7F3ED)
    val textPrimary = if (isDark) Color(0xFFEDF4F5) else Color(0xFF1C2C32)
    val textSecondary = if (isDark) Color(0xFFB7C7CE) else Color(0xFF52656C)
    val accent = if (isDark) Color(0xFFFFB08D) else Color(0xFFB93E1C)
    val accentContent = if (isDark) Color(0xFF27190F) else Color.White

    // Keyed on the error value, so the effect runs again only when the error changes. If the user
    // goes back to the welcome page while the same error is still present, the form is not
    // reopened.
    LaunchedEffect(authUiState.error) {
        if (authUiState.error != null) {
            showCredentialsScreen = true
        }
    }

    // Large text mode scales the font size while keeping the layout density
    CompositionLocalProvider(
        LocalDensity provides Density(
            density = baseDensity.density,
            fontScale = baseDensity.fontScale * if (largeText) 1.20f else 1f
        )
    ) {
        // The welcome Column's scroll state is remembered inside this branch, so it leaves
        // composition while the form is shown and the page returns scrolled to the top.
        if (showCredentialsScreen) {
            CredentialsLoginScreen(
                authViewModel = authViewModel,
                onLoginSuccess = onLoginSuccess,
                onBack = { showCredentialsScreen = false },
                onToggleTextSize = { largeText = !largeText },
                largeText = largeText
            )
        } else {
            // Modifier order matters: background comes before safeDrawingPadding so the color
            // fills behind the system bars. The padding comes after verticalScroll so the inner
            // margins scroll with the content instead of staying fixed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(background)
                    .safeDrawingPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 18.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The weighted title column takes all remaining width, which pins the text-size
                // button to the end of the row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "RUTAVIA",
                            color = textPrimary,
                            style = MaterialTheme.typography.headlineLarge,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = "APP CHOFER",
                            color = textSecondary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }

                    // The 48 dp minimum height gives a usable touch target for an icon-only
                    // button. Because the icon has no description, this semantics label states the
                    // action the next tap will perform, based on the current largeText value.
                    TextButton(
                        onClick = { largeText = !largeText },
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .semantics {
                                contentDescription = if (largeText) {
                                    "Usar tamaño de letra normal"
                                } else {
                                    "Aumentar tamaño de letra"
                                }
                            }
                    ) {
                        Icon(
                            imageVector = Icons.Default.Visibility,
                            contentDescription = null,
                            tint = accent,
                            modifier = Modifier.size(22.dp)
                        )
                    }
                }

                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "TU JORNADA EMPIEZA AQUÍ",
                        color = textSecondary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Marked as a heading so screen-reader users can jump straight to the main
                    // message.
                    Text(
                        text = "Tu empresa.\nTu ruta.",
                        color = textPrimary,
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.semantics { heading() }
                    )
                    Text(
                        text = "Todo conectado.",
                        color = accent,
                        style = MaterialTheme.typography.displaySmall,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Entregas y recolecciones, con lo importante siempre a la mano.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }

                // The dividers frame the one-line tagline between them.
                HorizontalDivider()
                Text("Ruta · Entregas · Evidencias", color = textSecondary, style = MaterialTheme.typography.bodyMedium)
                HorizontalDivider()

                // The layout depends only on whether a scan callback was provided, so the same
                // screen serves builds with and without QR linking.
                if (onScanCompany != null) {
                    Text(
                        text = "Vincula tu teléfono para comenzar.",
                        color = textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = "Solicita a tu administrador el QR desde tu ficha de usuario en RUTAVIA.",
                        color = textSecondary
                    )
                    // onScanCompany can be passed directly here because the null check above
                    // smart-casts the parameter.
                    Button(
                        onClick = onScanCompany,
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accent,
                            contentColor = accentContent
                        )
                    ) {
                        // The 48 dp icon fits inside the button's 56 dp minimum height.
                        Icon(Icons.Default.QrCodeScanner, contentDescription = null, modifier = Modifier.size(48.dp))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Vincular con QR")
                    }
                    // Opens the same credentials form as the manual-only build, offered as a
                    // fallback to scanning.
                    TextButton(onClick = { showCredentialsScreen = true }) {
                        Icon(Icons.Default.Visibility, contentDescription = null, tint = accent)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Ingresar manualmente")
                    }
                } else {
                    // In this layout, this button is the only way to reach the credentials form
                    // apart from an error arriving from the view model.
                    Button(
                        onClick = { showCredentialsScreen = true },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = accent,
                            contentColor = accentContent
                        )
                    ) {
                        Text("Ingresar a la app")
                        Spacer(modifier = Modifier.width(8.dp))
                        Icon(Icons.Default.ArrowForward, contentDescription = null)
                    }
                    Text(
                        text = "Acceso a la empresa configurada en esta versión.",
                        color = textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Toggles the help text below, and the saved flag keeps it open across recreation.
                TextButton(onClick = { showHelp = !showHelp }) {
                    Text("¿Necesitas ayuda para tu primer ingreso?", color = accent)
                }
                if (showHelp) {
                    // A polite live region lets screen readers announce the help text when it
                    // appears without interrupting current speech. The wording matches the layout
                    // chosen above: invitation steps for QR linking, or a request for credentials
                    // otherwise.
                    Text(
                        text = if (onScanCompany != null) {
                            "Pide a tu administrador que abra Usuarios, seleccione tu ficha y genere una invitación. Después de escanearla, espera su aprobación."
                        } else {
                            "Solicita tu usuario y contraseña al administrador. La vinculación por QR todavía no está habilitada en esta versión."
                        },
                        color = textSecondary,
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }
                    )
                }
            }
        }
    }
}
