/*
 * Decides between the plain login screen and a driver enrollment flow run by EnrollmentViewModel.
 * When the repository reports enrollment unavailable, only LoginScreen is shown. Otherwise the
 * view model's state flow decides whether LoginScreen, given a callback that resumes or starts a
 * QR scan, or the enrollment panel is shown. A scanned code goes to scanned, confirm sends the
 * request, and while it is PENDING a loop bound to the lifecycle refreshes it every five seconds.
 * Panel buttons call view-model actions, and all except the enter button are disabled while busy.
 */
package com.sylevio.appchofer

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.sylevio.domain.repository.DriverEnrollmentRepository
import com.sylevio.feature.auth.ui.LoginScreen
import com.sylevio.feature.auth.viewmodel.AuthViewModel
import com.sylevio.feature.auth.viewmodel.EnrollmentViewModel
import kotlinx.coroutines.delay

@Composable
fun EnrollmentEntry(
    authViewModel: AuthViewModel,
    repository: DriverEnrollmentRepository,
) {
    // The early return comes before the view model, scan launcher and poller are created, so none
    // of them exist when enrollment is unavailable.
    if (!repository.available) {
        LoginScreen(authViewModel, {})
        return
    }

    // The factory passes the repository in, and the viewModel call ties the instance to the
    // current owner, so state survives recomposition.
    val enrollmentViewModel =
        viewModel<EnrollmentViewModel>(factory = EnrollmentViewModel.factory(repository))
    val state by enrollmentViewModel.state.collectAsStateWithLifecycle()
    // A cancelled scan yields null contents, which the let skips, so only a code that was actually
    // read reaches scanned.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        result.contents?.let(enrollmentViewModel::scanned)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Any change to these keys cancels and restarts the effect: a move from PENDING to APPROVED,
    // or a new error, rechecks the condition and stops polling.
    LaunchedEffect(state.showing, state.pending?.status, state.error) {
        if (state.showing &&
            state.pending?.status == "PENDING" &&
            state.error == null
        ) {
            // Poll the request status while it awaits approval.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The endless loop ends only by cancellation: repeatOnLifecycle cancels it when
                // the lifecycle drops below STARTED and runs it again on return, so nothing polls
                // while the screen is stopped.
                while (true) {
                    // The delay comes first, so the first refresh happens five seconds after
                    // polling starts, not at once.
                    delay(5_000)
                    enrollmentViewModel.refresh()
                }
            }
        }
    }

    // A busy state keeps the panel up even when showing is false, so a running operation stays
    // visible with its spinner.
    if (!state.showing && !state.busy) {
        LoginScreen(
            authViewModel,
            {},
            {
                // Resume an existing request instead of scanning again.
                if (state.pending != null) {
                    enrollmentViewModel.show()
                } else {
                    // The scanner reads QR codes only, with no beep, no saved barcode image and
                    // orientation left free.
                    scanner.launch(
                        ScanOptions()
                            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                            .setPrompt("Escanea el QR que muestra tu administrador en SSIL")
                            .setBeepEnabled(false)
                            .setBarcodeImageEnabled(false)
                            .setOrientationLocked(false),
                    )
                }
            },
        )
        return
    }

    // While busy the handler is disabled, so system back is not handled here and a running
    // operation cannot be left through this handler.
    BackHandler(enabled = !state.busy) { enrollmentViewModel.back() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFFFF8EF))
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Text(
            "VINCULAR EMPRESA",
            color = Color(0xFFC54B24),
            style = MaterialTheme.typography.labelLarge,
        )
        // The title prefers the request's company, then the scanned company, then a generic label
        // when neither exists.
        Text(
            state.pending?.company?.companyName
                ?: state.company?.companyName
                ?: "Acceso de tu empresa",
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            "1. Escanea   ·   2. Confirma   ·   3. Autorización   ·   4. Ingresa",
            style = MaterialTheme.typography.bodyMedium,
        )

        // Confirmation appears only after a scan has produced a company and before any request
        // exists; once pending is set, the status section replaces it.
        state.company?.takeIf { state.pending == null }?.let { company ->
            Text(
                "Empresa verificada por esta versión de SSIL. Al continuar, tu " +
                    "administrador recibirá una solicitud para este teléfono.",
            )
            Button(
                onClick = enrollmentViewModel::confirm,
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Confirmar y enviar solicitud") }
        }

        // Statuses not listed, including PENDING, fall through to the waiting message.
        state.pending?.let { pending ->
            Text(
                when (pending.status) {
                    "SENDING" -> "Solicitud guardada; falta confirmar recepción"
                    "APPROVED" -> "Autorización recibida"
                    "REJECTED" -> "Solicitud rechazada"
                    "REVOKED" -> "Autorización revocada"
                    "EXPIRED" -> "Solicitud no disponible o vencida"
                    else -> "Esperando a tu administrador"
                },
                style = MaterialTheme.typography.titleLarge,
            )
            // The comparison card appears only when the request carries a code.
            pending.comparisonCode?.let { code ->
                Card(Modifier.fillMaxWidth()) {
                    Column(
                        Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text("Código para comparar en SSIL")
                        Text(code, style = MaterialTheme.typography.displaySmall)
                    }
                }
            }
            // Approval checks run in order: a blocked session wins, then the repository-wide
            // operational flag, then the per-request activation flag. For example, APPROVED with
            // sessionBlocked true shows the stop message even if activation is enabled.
            if (pending.status == "APPROVED") {
                if (pending.sessionBlocked) {
                    Text(
                        "Acceso detenido. Pide a tu administrador revisar este " +
                            "dispositivo. No borres los datos ni vuelvas a escanear.",
                    )
                } else if (!repository.operationalAccessAvailable) {
                    Text(
                        "Empresa aprobada. El ingreso operativo está pendiente de " +
                            "habilitación en esta versión; todavía no inicia sesión " +
                            "ni activa ubicación.",
                    )
                } else if (!pending.sessionActivationEnabled) {
                    Text(
                        "Tu empresa aún no habilita el ingreso con este dispositivo. " +
                            "Consulta con tu administrador.",
                    )
                } else {
                    Text(
                        "Entra a ${pending.company.companyName} desde este teléfono. " +
                            "No necesitas volver a escanear para reanudar una sesión " +
                            "autorizada.",
                    )
                    // Enabling comes from canEnter rather than busy, so this button follows the
                    // view model's own entry rule.
                    Button(
                        onClick = enrollmentViewModel::enterCompany,
                        enabled = enrollmentViewModel.canEnter,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // entering is checked before accessCompleted, so the in-progress label
                        // shows if both are true.
                        Text(
                            when {
                                state.entering -> "Abriendo sesión…"
                                state.accessCompleted -> "Sesión lista"
                                else -> "Entrar a mi empresa"
                            },
                        )
                    }
                }
            } else if (pending.status == "PENDING") {
                Text(
                    "Pide a tu administrador comparar el código y aprobar el " +
                        "dispositivo. No necesitas escanear de nuevo.",
                )
            }
            // Only the three final statuses offer discarding the request; SENDING, PENDING,
            // APPROVED and unknown statuses offer a manual refresh instead.
            if (pending.status in setOf(
                    "EXPIRED",
                    "REJECTED",
                    "REVOKED",
                )
            ) {
                OutlinedButton(
                    onClick = enrollmentViewModel::discard,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Borrar esta solicitud y solicitar una nueva") }
            } else {
                OutlinedButton(
                    onClick = enrollmentViewModel::refresh,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Actualizar estado") }
            }
        }

        state.error?.let { message ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics {
                        // A polite live region lets screen readers announce a new error without
                        // cutting off current speech.
                        liveRegion = LiveRegionMode.Polite
                    },
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                Text(
                    message,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                )
            }
        }
        // The spinner shows for every busy phase, including a confirm started from the panel.
        if (state.busy) CircularProgressIndicator()

        // This button calls the same back action as the system back handler and is disabled under
        // the same busy rule.
        TextButton(
            onClick = enrollmentViewModel::back,
            enabled = !state.busy,
        ) { Text("Volver") }

        // The notice is always shown at the bottom, whatever the request status.
        Text(
            "Escanear y recibir aprobación no inicia el rastreo. Al ingresar, " +
                "la app usa los permisos de ubicación y el horario operativo " +
                "autorizado por tu empresa.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
