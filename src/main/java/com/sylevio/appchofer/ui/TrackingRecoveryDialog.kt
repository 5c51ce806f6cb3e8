/*
 * Shows a dialog that lists unmet tracking requirements and maps each one's remedy to an Android
 * settings screen. The composable holds no state: each requirement's button passes its remedy to
 * onOpenSettings, and the dialog's other actions go to onRecheck or onConsultOnly for the caller
 * to handle. openTrackingRemedy tries the remedy's settings screen, then this app's details
 * screen, and shows a toast only when neither can be started.
 */
package com.sylevio.appchofer.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sylevio.appchofer.tracking.TrackingRemedy
import com.sylevio.appchofer.tracking.TrackingRequirement
import com.sylevio.core.device.DeviceProfile
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton

/**
 * Dismissing the dialog by back press or an outside tap calls onConsultOnly, the same as the
 * outline button, so every way of closing it reaches one of the caller's callbacks.
 */
@Composable
fun TrackingRecoveryDialog(
    issues: List<TrackingRequirement>,
    onOpenSettings: (TrackingRemedy) -> Unit,
    onRecheck: () -> Unit,
    onConsultOnly: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onConsultOnly,
        confirmButton = {
            DriverFilledButton("Comprobar de nuevo", onClick = onRecheck)
        },
        dismissButton = {
            DriverOutlineButton("Consultar y conservar evidencias", onClick = onConsultOnly)
        },
        title = {
            Text("El registro del trayecto está interrumpido")
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    "Antes de iniciar otro trayecto corrige estos ajustes. " +
                        "Tus evidencias, cierres y datos pendientes se conservan y siguen disponibles."
                )
                // Each requirement gets its own block, in list order; an empty list leaves only
                // the fixed texts. Two issues with the same remedy lead to the same screen.
                issues.forEach { issue ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(issue.title, style = MaterialTheme.typography.titleSmall)
                        Text(issue.help)
                        DriverOutlineButton(
                            "Revisar ajuste",
                            onClick = { onOpenSettings(issue.remedy) },
                        )
                    }
                }
                Text(DeviceProfile.backgroundGuidance())
                Text(
                    "Android puede volver a cambiar estos ajustes. SSIL los revisa al regresar a la app. " +
                        "Configuración correcta no significa que haya señal GPS o conexión a internet."
                )
            }
        },
    )
}

fun openTrackingRemedy(context: Context, remedy: TrackingRemedy) {
    // Built first because it is both the target for APP_PERMISSIONS and APP_DETAILS and the
    // fallback when the chosen screen fails to start.
    val appDetails = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.fromParts("package", context.packageName, null),
    )
    val intent = when (remedy) {
        TrackingRemedy.LOCATION ->
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // EXTRA_APP_PACKAGE selects this app's notification page rather than the system-wide one.
        TrackingRemedy.NOTIFICATIONS ->
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // Opens the general battery optimization list, where the user must find the app; it does
        // not ask for an exemption directly.
        TrackingRemedy.BATTERY ->
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        TrackingRemedy.APP_PERMISSIONS,
        TrackingRemedy.APP_DETAILS,
        -> appDetails
    }
    // Fall back to the app details screen, then to a manual hint.
    val opened = runCatching { context.startActivity(intent) }.isSuccess ||
        runCatching { context.startActivity(appDetails) }.isSuccess
    // The || short-circuits, so the app details screen is tried only if the first start threw. For
    // APP_DETAILS, the same intent is tried twice.
    if (!opened) {
        Toast.makeText(
            context,
            "Abre Ajustes del teléfono > Aplicaciones > SSIL para corregir este ajuste.",
            Toast.LENGTH_LONG,
        ).show()
    }
}
