package com.sylevio.appchofer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sylevio.appchofer.tracking.TrackingWatchdogScheduler
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.UserRole
import com.sylevio.feature.auth.repository.AuthFeatureRepository
import com.sylevio.feature.auth.viewmodel.AuthViewModel
import com.sylevio.feature.location.service.TrackingServiceController
import kotlinx.coroutines.launch

@Composable
fun ChoferApp(
    graph: DriverAppGraph = DriverAppGraph.get(LocalContext.current)
) {
    val context = LocalContext.current
    val session by graph.authRepository.session.collectAsStateWithLifecycle()
    val accessToken by graph.accessTokenFlow.collectAsStateWithLifecycle()
    val sessionNotice by graph.authRepository.sessionNotice.collectAsStateWithLifecycle()
    val legacy by graph.legacyUpgradeGuard.state.collectAsStateWithLifecycle()
    val legacyState = legacy
    // A null state means the legacy check is still running, so the app stays blocked both while
    // checking and while data is pending. The return below skips session restore and the driver
    // shell entirely.
    if (legacyState?.ready != true) {
        val recoveryScope = rememberCoroutineScope()
        LaunchedEffect(Unit) {
            // No tracking may keep running while legacy data is pending.
            AppLaunchRouter.consume()
            TrackingServiceController.stop(context)
            TrackingWatchdogScheduler.cancel(context)
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = if (legacyState == null) "Verificando datos anteriores" else "Actualización detenida: datos anteriores pendientes",
                style = MaterialTheme.typography.titleLarge
            )
            if (legacyState != null) {
                Text("LEGACY_RECOVERY_REQUIRED")
                Text("Pendientes: ${legacyState.syncCriticalCount}. Datos por revisar: ${legacyState.unknownCount}.")
                Text("Tus datos anteriores se conservan. No se enviarán ni se asignarán a otra cuenta. Contacta al administrador antes de continuar; no desinstales la app ni borres sus datos.")
                // Sorting keeps the reason list in a stable order across recompositions.
                legacyState.reasons.takeIf { it.isNotEmpty() }?.let { reasons -> Text(reasons.sorted().joinToString("\n")) }
                if (session != null) DriverOutlineButton("Cerrar sesión", onClick = {
                    recoveryScope.launch { graph.authRepository.signOut() }
                })
            }
        }
        return
    }

    LaunchedEffect(Unit) { graph.authRepository.restoreSession() }
    LaunchedEffect(session?.localSessionId, accessToken) {
        // Skips a run whose captured session is no longer the flow's current instance, so a stale
        // session and token pair never restores tracking or connects notifications.
        if (graph.authRepository.session.value !== session) return@LaunchedEffect
        val graphAtEffect = graph.currentOwnerGraphOrNull()
        val token = accessToken
        // Without a token or an owner graph, tracking and the watchdog are stopped rather than
        // left running for a signed-out owner.
        if (token.isNullOrBlank() || graphAtEffect == null) {
            AppLaunchRouter.consume()
            TrackingServiceController.stop(context)
            TrackingWatchdogScheduler.cancel(context)
            return@LaunchedEffect
        }
        graphAtEffect.trackingRepository.restoreTracking()
        // The session is checked again after restoreTracking, so notifications connect and the
        // watchdog is scheduled only if it is still active.
        if (!graphAtEffect.isSessionActive()) return@LaunchedEffect
        graphAtEffect.notificationRepository.connect(token)
        TrackingWatchdogScheduler.ensureScheduled(context)
    }

    val ownerGraph = graph.currentOwnerGraphOrNull()
    if (session == null || ownerGraph == null) {
        val authViewModel: AuthViewModel = viewModel(factory = AuthViewModel.factory(AuthFeatureRepository(graph.authRepository)))
        LaunchedEffect(sessionNotice) {
            authViewModel.showSessionNotice(sessionNotice)
            // Clears only a non-blank notice, so it is shown once, and a null or blank value does
            // not trigger a clear.
            if (!sessionNotice.isNullOrBlank()) graph.authRepository.clearSessionNotice()
        }
        EnrollmentEntry(
            authViewModel = authViewModel,
            enrollmentRepository = graph.enrollmentRepository
        )
    } else {
        // Keying on the session gives each signed-in session its own ViewModelStore; clearing it
        // on dispose keeps view models from one session out of the next.
        key(session) {
        val ownerStore = remember { ViewModelStore() }
        val storeOwner = remember { object : ViewModelStoreOwner { override val viewModelStore = ownerStore } }
        DisposableEffect(ownerStore) { onDispose { ownerStore.clear() } }
        CompositionLocalProvider(LocalViewModelStoreOwner provides storeOwner) {
        val displayName = session?.displayName?.takeIf { it.isNotBlank() } ?: session?.username?.takeIf { it.isNotBlank() } ?: "Chofer"
        // Any role other than CHOFER, including a null role, is treated as not a driver.
        val isNotDriver = session?.role != UserRole.CHOFER
        DriverShell(
                ownerGraph,
                displayName,
                accessToken = accessToken,
                isNotDriver = isNotDriver,
                onSignOut = { graph.authRepository.signOut() }
            )
        }
        }
    }
}
