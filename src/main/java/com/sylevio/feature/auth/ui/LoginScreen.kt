/*
 * Shows a credentials form whose field values, loading flag and error message all come from the
 * AuthViewModel state. The view model owns that state: each keystroke goes to it and comes back
 * through the collected state. Login starts from the button or the keyboard's Done action, and the
 * view model calls onLoginSuccess when login succeeds. While isLoading is true, every input and
 * navigation control is disabled and the button shows a spinner. Colours follow the system dark
 * theme, and only the password-visibility flag is kept locally.
 */
package com.sylevio.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.sylevio.feature.auth.viewmodel.AuthUiState
import com.sylevio.feature.auth.viewmodel.AuthViewModel

/**
 * largeText only chooses the toggle's label; the caller owns that flag and flips it through
 * onToggleTextSize.
 */
@Composable
fun CredentialsLoginScreen(
    authViewModel: AuthViewModel,
    onLoginSuccess: () -> Unit,
    onBack: () -> Unit,
    onToggleTextSize: () -> Unit,
    largeText: Boolean
) {
    // Collecting the StateFlow recomposes the screen whenever the view model publishes new state,
    // so the fields never hold text of their own.
    val uiState by authViewModel.uiState.collectAsState()
    // Kept across recompositions but not across configuration changes or process death, so the
    // password is masked again after the screen is recreated.
    var showPassword by remember { mutableStateOf(false) }
    // Each colour pair picks the dark value when the system is in dark mode, for example paper
    // becomes Color(0xFF19242B) instead of Color(0xFFF7F3ED).
    val dark = isSystemInDarkTheme()
    val paper = if (dark) Color(0xFF19242B) else Color(0xFFF7F3ED)
    val ink = if (dark) Color(0xFFEDF4F5) else Color(0xFF1C2C32)
    val muted = if (dark) Color(0xFFB7C7CE) else Color(0xFF52656C)
    val accent = if (dark) Color(0xFFFFB08D) else Color(0xFFB93E1C)
    val onAccent = if (dark) Color(0xFF27190F) else Color.White

    // The background comes before the insets, so it fills behind the system bars. The IME padding
    // comes before the scroll, so an open keyboard shrinks the viewport and the lower controls can
    // be scrolled into view.
    Column(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(paper)
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        Text(
            text = "SSIL · APP CHOFER",
            color = ink,
            style = MaterialTheme.typography.titleLarge
        )
        TextButton(onClick = onToggleTextSize) {
            Text(
                text = if (largeText) "Letra normal" else "Aumentar letra",
                color = accent
            )
        }
        // The heading semantics let screen readers jump to this title.
        Text(
            text = "Bienvenido de nuevo",
            modifier = androidx.compose.ui.Modifier.semantics { heading() },
            color = ink,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Ingresa a la empresa configurada para consultar tus operaciones.",
            color = muted
        )
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // ImeAction.Next moves focus to the password field; no explicit focus handling is
                // needed.
                OutlinedTextField(
                    value = uiState.username,
                    onValueChange = { authViewModel.onUsernameChange(it) },
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    enabled = !uiState.isLoading,
                    label = { Text("Usuario") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true
                )
                // Done on this field submits the form just like the button. It checks isLoading
                // itself, so a submit from the keyboard cannot start a second request while one is
                // running.
                OutlinedTextField(
                    value = uiState.password,
                    onValueChange = { authViewModel.onPasswordChange(it) },
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    enabled = !uiState.isLoading,
                    label = { Text("Contraseña") },
                    visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { if (!uiState.isLoading) authViewModel.login(onLoginSuccess) }
                    ),
                    singleLine = true
                )
                // This flips only local state, so showing the password never touches the view
                // model.
                TextButton(onClick = { showPassword = !showPassword }) {
                    PasswordToggleLabel(showPassword)
                }
                // The error card takes up space only while the state carries a non-null message.
                // Once the view model clears the error, the card and its spacing disappear.
                uiState.error?.let {
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = MaterialTheme.colorScheme.errorContainer
                    ) {
                        ErrorMessage(it)
                    }
                }
                // The 56dp minimum height keeps the target the same size whether it holds text or
                // the 22dp spinner.
                Button(
                    onClick = { authViewModel.login(onLoginSuccess) },
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth().heightIn(min = 56.dp),
                    enabled = !uiState.isLoading,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = onAccent)
                ) {
                    // The button's content reads the same snapshot of uiState as its enabled flag,
                    // so the spinner and the disabled state always appear together.
                    LoginButtonContent(uiState = uiState)
                }
            }
        }
        // Going back is blocked while a request runs, so the caller cannot navigate away mid-login
        // through this button.
        TextButton(
            onClick = onBack,
            enabled = !uiState.isLoading
        ) {
            Text(text = "Volver a bienvenida", color = accent)
        }
    }
}

/**
 * The label describes the next action, not the current state: while the password is hidden it
 * reads "Mostrar contraseña".
 */
@Composable
private fun PasswordToggleLabel(showPassword: Boolean) {
    Text(if (showPassword) "Ocultar contraseña" else "Mostrar contraseña")
}

/**
 * The message is drawn with onErrorContainer so it contrasts with the errorContainer surface its
 * caller wraps it in.
 */
@Composable
private fun ErrorMessage(message: String) {
    Text(
        text = message,
        modifier = androidx.compose.ui.Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onErrorContainer
    )
}

/**
 * A spinner replaces the label while the request runs.
 */
@Composable
private fun LoginButtonContent(uiState: AuthUiState) {
    // The spinner takes LocalContentColor, which the Button sets from its contentColor (onAccent),
    // so it matches the label colour in both themes.
    if (uiState.isLoading) {
        CircularProgressIndicator(modifier = androidx.compose.ui.Modifier.size(22.dp), strokeWidth = 2.dp, color = LocalContentColor.current)
    } else {
        Text("Ingresar", fontWeight = FontWeight.SemiBold)
    }
}
