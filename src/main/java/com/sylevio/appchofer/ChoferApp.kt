/*
 * Top-level Compose entry of the driver app: it first waits on a legacy-data guard, then shows
 * either enrollment and login or the signed-in driver shell. ChoferApp reads the session, token
 * and legacy state from DriverAppGraph and gives each session object its own ViewModelStore.
 * DriverShell decides tracking: it combines deliveries, the work schedule, permission readiness
 * and the tracking flags in the preferences store to start, stop or block the tracking service. It
 * also polls deliveries and the schedule, and opens destinations queued in AppLaunchRouter.
 * DriverNavHost maps route strings, built by Destinations and navigateTopLevel, to screens, and
 * syncAllData runs a manual full sync.
 */
package com.sylevio.appchofer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.appchofer.tracking.TrackingWatchdogScheduler
import com.sylevio.appchofer.tracking.trackingHealthLabel
import com.sylevio.appchofer.ui.TrackingRecoveryDialog
import com.sylevio.appchofer.ui.openTrackingRemedy
import com.sylevio.core.config.AppConfig
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.components.AppScaffold
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.TrackingState
import com.sylevio.domain.model.UserRole
import com.sylevio.feature.auth.repository.AuthFeatureRepository
import com.sylevio.feature.auth.viewmodel.AuthViewModel
import com.sylevio.feature.delivery.repository.DeliveryFeatureRepository
import com.sylevio.feature.delivery.ui.DeliveryDetailScreen
import com.sylevio.feature.delivery.viewmodel.DeliveryDetailViewModel
import com.sylevio.feature.driverhome.repository.HomeFeatureRepository
import com.sylevio.feature.driverhome.repository.NotificationsFeatureRepository
import com.sylevio.feature.driverhome.ui.HomeScreen
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel
import com.sylevio.feature.location.repository.LocationFeatureRepository
import com.sylevio.feature.location.service.TrackingServiceController
import com.sylevio.feature.location.viewmodel.LocationMapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Root composable. The graph defaults to the instance that DriverAppGraph.get returns for the
 * current context, and each flow below is collected with lifecycle awareness, so any change to the
 * session, token, notice or legacy state recomposes this function.
 */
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
    // The guard state is null while the check is still running, and carries ready=false when data
    // must be recovered. Both cases stop here and show only this screen, so no session restore,
    // notification connection or tracking effect below ever starts.
    if (legacyState?.ready != true) {
        // This scope is tied to the recovery screen, so a logout started here is cancelled if the
        // screen leaves composition.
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
            // The title switches from "checking" to "stopped" once the guard has produced a state.
            Text(
                text = if (legacyState == null) "Verificando datos anteriores" else "Actualización detenida: datos anteriores pendientes",
                style = MaterialTheme.typography.titleLarge
            )
            if (legacyState != null) {
                Text("LEGACY_RECOVERY_REQUIRED")
                // These counts come straight from the guard state, so the driver can read them to
                // an administrator without the app doing any sync.
                Text("Pendientes: ${legacyState.syncCriticalCount}. Datos por revisar: ${legacyState.unknownCount}.")
                Text("Tus datos anteriores se conservan. No se enviarán ni se asignarán a otra cuenta. Contacta al administrador antes de continuar; no desinstales la app ni borres sus datos.")
                // The reasons are sorted so the same set always shows in the same order, and the
                // text is left out when the list is empty.
                legacyState.reasons.takeIf { it.isNotEmpty() }?.let { reasons -> Text(reasons.sorted().joinToString("\n")) }
                // Logout is offered only while a session exists; it runs in recoveryScope because
                // the repository call suspends.
                if (session != null) DriverOutlineButton("Cerrar sesión", onClick = {
                    recoveryScope.launch { graph.authRepository.logout() }
                })
            }
        }
        return
    }

    // Restores a stored session once per composition of this branch; the session flow collected
    // above then drives the rest.
    LaunchedEffect(Unit) { graph.authRepository.restoreSession() }
    // This effect restarts whenever the local session id or the token changes. A refreshed token
    // therefore reconnects notifications with the new value.
    LaunchedEffect(session?.localSessionId, accessToken) {
        // Identity check against the repository's current value: if the session has been replaced
        // since this composition captured it, this run is stale and does nothing.
        if (graph.authRepository.session.value !== session) return@LaunchedEffect
        val graphAtEffect = graph.currentOwnerGraphOrNull()
        val token = accessToken
        // With no token or no owner graph there is no signed-in owner. A queued launch destination
        // is dropped, and the service and watchdog are shut down so nothing reports for a missing
        // session.
        if (token.isNullOrBlank() || graphAtEffect == null) {
            AppLaunchRouter.consume()
            TrackingServiceController.stop(context)
            TrackingWatchdogScheduler.cancel(context)
            return@LaunchedEffect
        }
        graphAtEffect.trackingRepository.restoreTracking()
        // Checked again after the suspending restore, because the session can end while
        // restoreTracking runs; in that case no connection or watchdog is set up.
        if (!graphAtEffect.isSessionActive()) return@LaunchedEffect
        graphAtEffect.notificationRepository.connect(token)
        TrackingWatchdogScheduler.ensureScheduled(context)
    }

    val ownerGraph = graph.currentOwnerGraphOrNull()
    // The auth branch is shown both when no session exists and when the graph has no owner yet.
    if (session == null || ownerGraph == null) {
        val authViewModel: AuthViewModel = viewModel(factory = AuthViewModel.factory(AuthFeatureRepository(graph.authRepository)))
        LaunchedEffect(sessionNotice) {
            authViewModel.showSessionNotice(sessionNotice)
            // The notice is passed to the view model first and cleared in the repository
            // afterwards, so it is shown once and not replayed on the next recomposition.
            if (!sessionNotice.isNullOrBlank()) graph.authRepository.clearSessionNotice()
        }
        EnrollmentEntry(
            authViewModel = authViewModel,
            repository = graph.enrollmentRepository
        )
    } else {
        // Keying on the session object means a new session discards everything remembered inside.
        // The old ViewModelStore is then cleared by the DisposableEffect, so view models from a
        // previous driver never leak into the next one.
        key(session) {
        val ownerStore = remember { ViewModelStore() }
        val storeOwner = remember { object : ViewModelStoreOwner { override val viewModelStore = ownerStore } }
        DisposableEffect(ownerStore) { onDispose { ownerStore.clear() } }
        CompositionLocalProvider(LocalViewModelStoreOwner provides storeOwner) {
        // Falls back from a blank displayName to the username, then to "Chofer"; for example, a
        // blank display name with username "jlopez" shows "jlopez".
        val displayName = session?.displayName?.takeIf { it.isNotBlank() } ?: session?.username?.takeIf { it.isNotBlank() } ?: "Chofer"
        // Only roles other than CHOFER get a logout action; for drivers, DriverShell receives
        // canLogout=false and passes a null logout callback on.
        val isNotDriver = session?.role != UserRole.CHOFER
        DriverShell(
                ownerGraph,
                displayName,
                sessionToken = accessToken,
                canLogout = isNotDriver,
                onLogout = {
                    AppLaunchRouter.consume()
                    graph.authRepository.logout()
                }
            )
        }
        }
    }
}

/**
 * Signed-in shell. It gathers preference, schedule and delivery state and derives from it whether
 * location reporting is expected, then runs the effects that keep the tracking service, polling
 * and navigation in line with that state.
 */
@Composable
private fun DriverShell(
    graph: DriverAppGraph,
    driverName: String,
    sessionToken: String?,
    canLogout: Boolean,
    onLogout: suspend () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val coroutineScope = rememberCoroutineScope()
    val navController = rememberNavController()

    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
    fun openLocationPermissionSettings() {
        context.startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun openAppPermissionSettings() {
        // Opens this app's details page in system settings; the package URI is built from the
        // running package name.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    graph.notificationRepository.observeUnreadCount().collectAsStateWithLifecycle(0)
    val deliveries by graph.deliveryRepository.observeDeliveries().collectAsStateWithLifecycle(emptyList())
    val themeMode by graph.appPreferencesStore.themeMode.collectAsStateWithLifecycle(AppThemeMode.SYSTEM)
    val lastSyncAt by graph.appPreferencesStore.lastSyncAtMillis.collectAsStateWithLifecycle(null)
    val lastLocationSentAt by graph.appPreferencesStore.lastLocationSentAtMillis.collectAsStateWithLifecycle(null)
    val trackingServiceActive by graph.appPreferencesStore.trackingServiceActive.collectAsStateWithLifecycle(false)
    val trackingStartBlockedReason by graph.appPreferencesStore.trackingStartBlockedReason
        .collectAsStateWithLifecycle(null)
    val workSchedule by graph.workScheduleRepository.schedule
        .collectAsStateWithLifecycle(DriverWorkSchedule.defaultConfig())
    val pendingDestination by AppLaunchRouter.pendingDestination.collectAsState()
    // The raw MutableState is kept so syncAllData can set it from a coroutine, while isSyncing is
    // the read-only view used in composition.
    val isSyncingState = remember { mutableStateOf(false) }
    val isSyncing by isSyncingState
    // Readiness is resolved once on first composition. After that it changes only through
    // refreshReadiness, which also moves readinessCheckedAt.
    var readiness by remember {
        mutableStateOf(TrackingReadiness.resolve(context))
    }
    val permissionState = readiness.permissions
    var readinessCheckedAt by remember { mutableLongStateOf(System.currentTimeMillis()) }

    fun refreshReadiness() {
        readiness = TrackingReadiness.resolve(context)
        readinessCheckedAt = System.currentTimeMillis()
    }

    var showTrackingRecovery by remember { mutableStateOf(false) }
    // The initial value uses whatever schedule is current at first composition, which can be the
    // default config before the repository emits; the one-minute loop below corrects it.
    var insideMandatoryHours by remember {
        mutableStateOf(DriverWorkSchedule.isWithinMandatoryHours(workSchedule))
    }
    var lastTrackingWarning by remember { mutableStateOf<String?>(null) }
    var lastForegroundDeliveryRefreshAt by rememberSaveable { mutableStateOf(0L) }
    val locationMapViewModel: LocationMapViewModel = viewModel(
        factory = LocationMapViewModel.factory(
            LocationFeatureRepository(graph.deliveryRepository, graph.trackingRepository)
        )
    )
    val homeViewModel: HomeViewModel = viewModel(
        factory = HomeViewModel.factory(
            HomeFeatureRepository(graph.deliveryRepository, graph.trackingRepository),
            driverName
        )
    )
    val notificationsViewModel: NotificationsViewModel = viewModel(
        factory = NotificationsViewModel.factory(
            NotificationsFeatureRepository(graph.notificationRepository)
        )
    )
    val locationMapState by locationMapViewModel.uiState.collectAsStateWithLifecycle()
    // A route counts as started when any delivery is EN_RUTA or LLEGANDO; one such stop is enough
    // to keep tracking on outside mandatory hours.
    val hasStartedOperationalRoute =
        deliveries.any { delivery ->
            delivery.status == DeliveryStatus.EN_RUTA || delivery.status == DeliveryStatus.LLEGANDO
        }
    // Availability tracking needs a non-blank token, a schedule that requires tracking right now,
    // and the driver being inside mandatory hours. All three must hold.
    val shouldTrackAvailability = !sessionToken.isNullOrBlank() &&
        DriverWorkSchedule.isTrackingRequiredNow(workSchedule) &&
        insideMandatoryHours
    // Reporting is expected for an active user who is either in availability tracking or on a
    // started route. For example, an active user outside hours with one EN_RUTA stop still expects
    // reporting.
    val reportingExpected = !sessionToken.isNullOrBlank() &&
        workSchedule.isUserActive &&
        (shouldTrackAvailability || hasStartedOperationalRoute)
    // Issues are resolved against whether reporting is expected, so the banner and recovery dialog
    // depend on the schedule and route state as well as on permissions.
    val trackingIssues = readiness.requiredIssues(reportingExpected)
    // A location older than 90 seconds no longer counts as recent.
    val trackingHealthLabel = remember(
        reportingExpected,
        trackingIssues,
        trackingServiceActive,
        lastLocationSentAt,
        readinessCheckedAt
    ) {
        // The current time is read only when a key changes. refreshReadiness and the effect below
        // update readinessCheckedAt, which forces a recompute.
        trackingHealthLabel(
            reportingExpected,
            trackingIssues.isNotEmpty(),
            trackingServiceActive,
            lastLocationSentAt,
            System.currentTimeMillis(),
            AppConfig.trackingStaleThresholdMillis
        )
    }
    // Forces a recompute once the last location passes the 90-second limit.
    LaunchedEffect(lastLocationSentAt) {
        // With no location ever sent there is no deadline to wait for.
        val sentAt = lastLocationSentAt ?: return@LaunchedEffect
        // Waits until one millisecond past the stale limit. For example, if the last send was
        // 30000 ms ago, the wait is the threshold minus 30000 plus 1. A past deadline gives a
        // non-positive delay, which returns at once. A newer lastLocationSentAt restarts the
        // effect and cancels this wait.
        delay(sentAt + AppConfig.trackingStaleThresholdMillis - System.currentTimeMillis() + 1L)
        readinessCheckedAt = System.currentTimeMillis()
    }

    LaunchedEffect(lifecycleOwner, graph) {
        // Runs on every resume while the shell is composed and cancels the block on pause, so the
        // readiness refresh and delivery refresh repeat each time the app returns to the
        // foreground.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            refreshReadiness()
            // Deliveries refresh only for an active session with nothing missing in readiness.
            // runCatching swallows failures, and markSyncedNow runs only if the refresh did not
            // throw.
            if (graph.isSessionActive() && readiness.missing.isEmpty()) {
                runCatching {
                    graph.deliveryRepository.refreshDeliveries()
                    graph.appPreferencesStore.markSyncedNow()
                }
            }
        }
    }
    LaunchedEffect(trackingIssues) {
        // The dialog opens whenever the set of issues changes to a non-empty one and closes when
        // it becomes empty. A driver who dismissed it sees it again after the next change.
        showTrackingRecovery = trackingIssues.isNotEmpty()
        val detail = trackingIssues.joinToString { it.name }.ifEmpty { "none" }
        Log.i("ChoferTracking", "TRACKING_CONFIGURATION_CHANGED issues=$detail")
    }
    // Passes, in order: whether reporting is wanted, whether tracking looks active by either the
    // map view model or the stored service flag, and whether a route has started.
    LoggedInLocationReporter(
        graph,
        shouldTrackAvailability || hasStartedOperationalRoute,
        locationMapState.trackingState == TrackingState.ACTIVE || trackingServiceActive,
        hasStartedOperationalRoute
    )
    // Restarted only when the token changes. It refreshes readiness and the hours flag first, then
    // keeps reloading the schedule while a token exists.
    LaunchedEffect(sessionToken) {
        refreshReadiness()
        insideMandatoryHours = DriverWorkSchedule.isWithinMandatoryHours(workSchedule)
        if (sessionToken.isNullOrBlank()) {
            return@LaunchedEffect
        }
        // Reload the schedule every 15 minutes inside mandatory hours, hourly otherwise.
        while (true) {
            // The result's error is read and dropped, so a failed reload never ends the loop; the
            // next attempt comes after the usual delay.
            graph.workScheduleRepository.refreshWorkSchedule().exceptionOrNull()
            // insideMandatoryHours is read fresh on each pass, so the interval changes between 15
            // minutes and one hour as the driver moves in or out of hours.
            delay(if (insideMandatoryHours) 900_000L else 3_600_000L)
        }
    }
    LaunchedEffect(workSchedule, sessionToken) {
        // sessionToken is fixed for one run of this effect, so the loop either never starts (blank
        // token) or runs until the schedule or token changes and restarts it. It re-evaluates
        // mandatory hours every 60 seconds.
        while (!sessionToken.isNullOrBlank()) {
            insideMandatoryHours = DriverWorkSchedule.isWithinMandatoryHours(workSchedule)
            delay(60_000L)
        }
    }
    LaunchedEffect(workSchedule.isUserActive) {
        // This also runs on first composition, so a user who is already inactive at launch gets
        // the service stopped and the toast at once.
        if (!workSchedule.isUserActive) {
            TrackingServiceController.stop(context)
            Toast.makeText(
                context,
                "Tu usuario está inactivo. Contacta a administración si necesitas acceso.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    LaunchedEffect(sessionToken, insideMandatoryHours, hasStartedOperationalRoute) {
        // Polling runs only with a token and while inside mandatory hours or on a started route;
        // any change to those keys cancels and restarts the loop.
        if (sessionToken.isNullOrBlank() || !(insideMandatoryHours || hasStartedOperationalRoute)) {
            return@LaunchedEffect
        }
        while (true) {
            // Waits 75 seconds before each refresh, so the first poll comes 75 seconds after the
            // effect starts. Failures are swallowed and the next cycle still runs.
            delay(75_000L)
            runCatching {
                graph.deliveryRepository.refreshDeliveries()
                graph.appPreferencesStore.markSyncedNow()
            }
        }
    }
    // The keys make the observer re-register whenever the values it captures change, so its
    // ON_RESUME handler always reads the current schedule. It runs alongside the repeatOnLifecycle
    // block above, so a resume can start two delivery refreshes.
    DisposableEffect(
        lifecycleOwner,
        workSchedule,
        sessionToken,
        permissionState,
        hasStartedOperationalRoute,
        locationMapState.activeContext
    ) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                refreshReadiness()
                insideMandatoryHours = DriverWorkSchedule.isWithinMandatoryHours(workSchedule)
                if (graph.isSessionActive() && readiness.missing.isEmpty()) {
                    coroutineScope.launch {
                        runCatching {
                            graph.deliveryRepository.refreshDeliveries()
                            graph.appPreferencesStore.markSyncedNow()
                            // Set only after both calls succeed, inside the same runCatching.
                            lastForegroundDeliveryRefreshAt = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
        // onDispose removes the observer, so re-keying never leaves an earlier observer attached
        // to the lifecycle.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // Central tracking decision, rerun on any change to route context, deliveries, tracking state,
    // permissions, hours, service flag, schedule or issues. The branches run in priority order:
    // route tracking, then mandatory availability, then outside hours, then stop.
    LaunchedEffect(
        locationMapState.activeContext,
        locationMapState.deliveries,
        locationMapState.trackingState,
        sessionToken,
        permissionState,
        insideMandatoryHours,
        trackingServiceActive,
        workSchedule,
        hasStartedOperationalRoute,
        trackingIssues
    ) {
        // Records the blocked reason and warns the driver once per distinct message.
        suspend fun blockTracking(reason: String) {
            graph.appPreferencesStore.markTrackingStartBlocked(reason)
            val message = trackingBlockedMessage(reason)
            // Each distinct message is shown once. A repeated block with the same reason writes
            // the reason to the store again but shows no new toast; a successful start resets
            // lastTrackingWarning so the warning can appear again later.
            if (lastTrackingWarning != message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                lastTrackingWarning = message
            }
        }

        val operationalContext = locationMapState.activeContext
        // Route tracking needs an active operational context from the map view model, a started
        // route and an active user; it takes precedence over availability tracking.
        if (operationalContext != null && hasStartedOperationalRoute && workSchedule.isUserActive) {
            val blockedReason = permissionState.blockedReasonForForegroundTracking()
            if (blockedReason != null) {
                blockTracking(blockedReason)
            } else if (TrackingServiceController.start(context, operationalContext)) {
                graph.appPreferencesStore.clearTrackingStartBlocked()
                lastTrackingWarning = null
            } else {
                blockTracking("FGS_NOT_ALLOWED")
            }
        } else if (shouldTrackAvailability) {
            // In availability mode a permission block also stops a running service, because
            // without the permission no location should be reported.
            val blockedReason = permissionState.blockedReasonForMandatoryTracking()
            if (blockedReason != null) {
                blockTracking(blockedReason)
                if (trackingServiceActive) {
                    TrackingServiceController.stop(context)
                }
            } else if (TrackingServiceController.startMandatory(context)) {
                graph.appPreferencesStore.clearTrackingStartBlocked()
                lastTrackingWarning = null
            } else {
                blockTracking("FGS_NOT_ALLOWED")
            }
        } else if (!sessionToken.isNullOrBlank() && workSchedule.isUserActive && !insideMandatoryHours) {
            blockTracking("OUTSIDE_OPERATIONAL_HOURS")
            if (trackingServiceActive) {
                TrackingServiceController.stop(context)
            }
        } else if (locationMapState.trackingState != TrackingState.STOPPED || trackingServiceActive) {
            TrackingServiceController.stop(context)
        }
    }
    LaunchedEffect(pendingDestination) {
        // A Delivery destination opens the stop with its optional operation type; Notifications
        // goes through the top-level path so the bottom-bar stack stays consistent.
        when (val destination = pendingDestination) {
            is PendingAppDestination.Delivery -> {
                navController.navigate(Destinations.delivery(destination.deliveryId, destination.operationType)) {
                    launchSingleTop = true
                }
                // Consumed only after navigating, so the destination is cleared and a later
                // restart of this effect does not open the same screen again.
                AppLaunchRouter.consume()
            }
            PendingAppDestination.Notifications -> {
                navController.navigateTopLevel("notifications")
                AppLaunchRouter.consume()
            }
            null -> Unit
        }
    }
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    Box {
        AppScaffold(
            bottomBar = {
                if (currentRoute in listOf("home", "route", "map", "settings", "sync", "notifications", "issue")) {
                    NavigationBar {
                        NavigationItems(
                            currentRoute = currentRoute,
                            navController = navController
                        )
                    }
                }
            }
        ) { _, modifier ->
            Column(modifier = modifier.fillMaxSize()) {
                // The clickable banner lets the driver reopen a dismissed recovery dialog while
                // issues remain.
                if (trackingIssues.isNotEmpty()) {
                    Surface(color = MaterialTheme.colorScheme.errorContainer) {
                        Text(
                            text = "Rastreo requiere atención",
                            modifier = Modifier
                                .clickable { showTrackingRecovery = true }
                                .padding(horizontal = 20.dp, vertical = 10.dp),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
                // Matches the exact wording returned by trackingHealthLabel. Any other text,
                // including changed wording, falls to "Revisar estado", so both lists must change
                // together.
                val trackingStatusLabel = when (trackingHealthLabel) {
                    "Ubicación confirmada recientemente" -> "GPS · Al día"
                    "Servicio de rastreo pendiente" -> "GPS · Iniciando"
                    "Rastreo requiere atención" -> "GPS · Revisar permisos"
                    "Rastreo fuera de jornada" -> "GPS · Fuera de horario"
                    "Sin ubicación confirmada" -> "GPS · Esperando ubicación"
                    "Sin ubicación reciente confirmada" -> "GPS · Sin envío reciente"
                    else -> "GPS · Revisar estado"
                }
                DriverNavHost(
                    navController,
                    Modifier.weight(1f),
                    trackingStatusLabel,
                    if (canLogout) {
                        { coroutineScope.launch { onLogout() } }
                    } else {
                        null
                    },
                    {
                        // Guard before starting a route: readiness is refreshed first, and the new
                        // value is readable at once because the state was written synchronously. A
                        // refused start opens the recovery dialog and returns false to the caller.
                        refreshReadiness()
                        val allowed = graph.isSessionActive() && readiness.missing.isEmpty()
                        if (!allowed) {
                            showTrackingRecovery = true
                        }
                        allowed
                    },
                    graph,
                    driverName,
                    sessionToken,
                    homeViewModel,
                    locationMapViewModel,
                    notificationsViewModel,
                    themeMode,
                    lastSyncAt,
                    lastLocationSentAt,
                    trackingServiceActive,
                    readiness,
                    insideMandatoryHours,
                    permissionState,
                    workSchedule,
                    trackingStartBlockedReason,
                    isSyncing,
                    deliveries,
                    { navController.navigateTopLevel("settings") },
                    { mode ->
                        coroutineScope.launch { graph.appPreferencesStore.setThemeMode(mode) }
                    },
                    {
                        // "Enviar pendientes" sends the queued work before refreshing.
                        coroutineScope.launch { syncAllData(isSyncingState, graph, context) }
                    },
                    { openLocationPermissionSettings() },
                    { openAppPermissionSettings() },
                )
            }
        }
    }
    // The dialog shows only while it is requested and something is still missing. The retry
    // callback closes it as soon as a fresh check finds nothing missing.
    if (showTrackingRecovery && readiness.missing.isNotEmpty()) {
        val missingPermissions = readiness.missing
        TrackingRecoveryDialog(
            missingPermissions,
            { openTrackingRemedy(context, it) },
            {
                refreshReadiness()
                showTrackingRecovery = readiness.missing.isNotEmpty()
            },
            { showTrackingRecovery = false },
        )
    }
}

// Builds the driver's navigation graph and the screen shown for each route.
@Composable
private fun DriverNavHost(
    navController: NavHostController,
    modifier: Modifier,
    trackingHealthLabel: String,
    onAccountLogout: (() -> Unit)?,
    onBeforeStartRoute: () -> Boolean,
    graph: DriverAppGraph,
    driverName: String,
    sessionToken: String?,
    homeViewModel: HomeViewModel,
    locationMapViewModel: LocationMapViewModel,
    notificationsViewModel: NotificationsViewModel,
    themeMode: AppThemeMode,
    lastSyncAtMillis: Long?,
    lastLocationSentAtMillis: Long?,
    trackingServiceActive: Boolean,
    readiness: TrackingReadiness,
    insideMandatoryHours: Boolean,
    permissionState: TrackingPermissionState,
    workSchedule: DriverWorkScheduleConfig,
    trackingStartBlockedReason: String?,
    isSyncing: Boolean,
    deliveries: List<DeliveryStop>,
    onOpenDrawer: () -> Unit,
    onThemeSelected: (AppThemeMode) -> Unit,
    onSyncRequested: () -> Unit,
    onOpenLocationPermissionSettings: () -> Unit,
    onOpenAppSettings: () -> Unit
) {
    // Context and scope are captured into the delivery route for opening PDFs.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Every input is a key of the remembered builder, so a change to any of them rebuilds the
    // graph with the new values instead of keeping values captured earlier.
    NavHost(
        navController = navController,
        startDestination = "home",
        modifier = modifier,
        builder = remember<NavGraphBuilder.() -> Unit>(
            graph,
            homeViewModel,
            trackingHealthLabel,
            onOpenDrawer,
            navController,
            locationMapViewModel,
            driverName,
            notificationsViewModel,
            deliveries,
            isSyncing,
            lastSyncAtMillis,
            onSyncRequested,
            readiness,
            themeMode,
            lastLocationSentAtMillis,
            trackingServiceActive,
            insideMandatoryHours,
            permissionState,
            workSchedule,
            trackingStartBlockedReason,
            onThemeSelected,
            onOpenLocationPermissionSettings,
            onOpenAppSettings,
            onAccountLogout,
            sessionToken,
            context,
            coroutineScope,
            onBeforeStartRoute
        ) {
            {
                composable("home") {
                    homeRoute(
                        graph = graph,
                        homeViewModel = homeViewModel,
                        trackingHealthLabel = trackingHealthLabel,
                        onOpenDrawer = onOpenDrawer,
                        navController = navController
                    )
                }
                composable("route") {
                    // The route helper returns a composable lambda, which is called here with the
                    // destination scope and the back stack entry.
                    DriverRouteListRoute(graph, navController, onOpenDrawer)(this, it)
                }
                composable("map") {
                    DriverMapRoute(locationMapViewModel, driverName, navController, onOpenDrawer)(this, it)
                }
                composable("notifications") {
                    DriverNotificationsRoute(notificationsViewModel, onOpenDrawer, navController)(this, it)
                }
                composable("issue") {
                    DriverReportRoute(deliveries, onOpenDrawer)(this, it)
                }
                composable("sync") {
                    SyncCenterRoute(this, it, graph, isSyncing, lastSyncAtMillis, onOpenDrawer, onSyncRequested)
                }
                composable("settings") {
                    DriverSettingsRoute(
                        scope = this,
                        entry = it,
                        graph = graph,
                        readiness = readiness,
                        themeMode = themeMode,
                        lastSyncAtMillis = lastSyncAtMillis,
                        lastLocationSentAtMillis = lastLocationSentAtMillis,
                        trackingServiceActive = trackingServiceActive,
                        insideMandatoryHours = insideMandatoryHours,
                        permissionState = permissionState,
                        workSchedule = workSchedule,
                        trackingStartBlockedReason = trackingStartBlockedReason,
                        onOpenDrawer = onOpenDrawer,
                        onThemeSelected = onThemeSelected,
                        onOpenLocationPermissionSettings = onOpenLocationPermissionSettings,
                        onOpenAppSettings = onOpenAppSettings,
                        navController = navController,
                        onAccountLogout = onAccountLogout,
                        driverName = driverName,
                        trackingHealthLabel = trackingHealthLabel
                    )
                }
                // The path segment is required; operationType is an optional query argument that
                // defaults to null. Destinations.delivery builds strings that match this pattern.
                composable(
                    route = "delivery/{deliveryId}?operationType={operationType}",
                    arguments = listOf(
                        navArgument("operationType") {
                            type = NavType.StringType
                            nullable = true
                            defaultValue = null
                        }
                    )
                ) {
                    deliveryRoute(
                        graph = graph,
                        sessionToken = sessionToken,
                        navController = navController,
                        context = context,
                        coroutineScope = coroutineScope,
                        onBeforeStartRoute = onBeforeStartRoute,
                        backStackEntry = it
                    )
                }
                // Reached from the delivery detail through its onProofClick, with the same
                // deliveryId in the path.
                composable("proof/{deliveryId}") {
                    DriverProofRoute(graph, navController)(this, it)
                }
            }
        }
    )
}

/**
 * Location is checked before notifications, so a driver missing both gets
 * MISSING_LOCATION_PERMISSION first and sees the notification reason only after granting location.
 */
private fun TrackingPermissionState.blockedReasonForForegroundTracking(): String? =
    when {
        !hasForegroundLocation -> "MISSING_LOCATION_PERMISSION"
        !hasNotifications -> "MISSING_NOTIFICATION_PERMISSION"
        else -> null
    }

/**
 * Same order of checks as the foreground variant: location, then notifications; null means nothing
 * blocks.
 */
private fun TrackingPermissionState.blockedReasonForMandatoryTracking(): String? =
    when {
        !hasForegroundLocation -> "MISSING_LOCATION_PERMISSION"
        !hasNotifications -> "MISSING_NOTIFICATION_PERMISSION"
        else -> null
    }

/**
 * Maps a stored reason code to the toast text. null, unknown codes and FGS_NOT_ALLOWED all produce
 * the same generic message.
 */
private fun trackingBlockedMessage(reason: String?): String =
    when (reason) {
        "FGS_NOT_ALLOWED" ->
            "No se pudo iniciar el rastreo. Revisa permisos de ubicaci\u00f3n y notificaciones."
        "MISSING_BACKGROUND_LOCATION" ->
            "Activa 'Permitir todo el tiempo' para mantener el rastreo durante tu horario laboral."
        "MISSING_NOTIFICATION_PERMISSION" ->
            "Activa las notificaciones para que SSIL pueda mantener el rastreo activo."
        "MISSING_LOCATION_PERMISSION" ->
            "Para compartir tu ubicaci\u00f3n, activa el permiso de ubicaci\u00f3n en la app."
        "OUTSIDE_OPERATIONAL_HOURS" ->
            "Ubicaci\u00f3n pausada fuera de horario operativo."
        else -> "No se pudo iniciar el rastreo. Revisa permisos de ubicaci\u00f3n y notificaciones."
    }

/**
 * Moves between bottom-bar destinations: it pops back to the start destination, avoids a duplicate
 * top entry and saves and restores each tab's stack. For example, from "route" to "settings" the
 * stack home, route becomes home, settings, and the route tab's state is saved. Going to "home"
 * neither saves nor restores state.
 */
internal fun NavHostController.navigateTopLevel(route: String) {
    val navController = this
    // "unknown" only labels the log line when there is no current entry.
    val currentRoute = navController.currentBackStackEntry?.destination?.route ?: "unknown"
    val eventCode = if (route == "home") "SSIL_NAV_HOME_CLICKED" else
        "SSIL_NAV_TOP_LEVEL_CLICKED"
    Log.i(
        "SSIL_NAV",
        "$eventCode currentRoute=$currentRoute targetRoute=$route",
    )
    // navigate throws for an unregistered route, so the second log line, which reports success, is
    // written only when navigation did not throw.
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = route != "home"
        }
        launchSingleTop = true
        restoreState = route != "home"
    }
    Log.i(
        "SSIL_NAV",
        "$eventCode currentRoute=$currentRoute targetRoute=$route navigationSuccess=true",
    )
}

@Composable
private fun homeRoute(
    graph: DriverAppGraph,
    homeViewModel: HomeViewModel,
    trackingHealthLabel: String,
    onOpenDrawer: () -> Unit,
    navController: NavHostController,
) {
    // Read as a remember key so the company name is recomputed if the configured API base changes.
    val apiBase = graph.apiBaseUrl
    // Company name of the issuer whose API URL matches the configured one, or "" when none matches
    val companyName = remember(apiBase) {
        runCatching {
            // Any parse error, missing field or absent match gives "". Trailing slashes are
            // trimmed on both sides, so a URL with a trailing slash still matches the same URL
            // without one.
            val issuers = JSONArray(com.sylevio.core.config.AppConfig.trustedCompaniesJson)
            (0 until issuers.length())
                .map { issuers.getJSONObject(it) }
                .firstOrNull {
                    it.optString("apiUrl").trimEnd('/') == graph.apiBaseUrl.trimEnd('/')
                }
                ?.optString("companyName") ?: ""
        }.getOrDefault("")
    }

    HomeScreen(
        homeViewModel,
        trackingHealthLabel,
        onOpenDrawer,
        { deliveryId: String? ->
            if (deliveryId != null) {
                navController.navigate(Destinations.delivery(deliveryId))
            } else {
                navController.navigate("route")
            }
        },
        { navController.navigate("map") },
        { navController.navigate("route") },
        { deliveryId: String -> navController.navigate(Destinations.delivery(deliveryId)) },
        { navController.navigate("sync") },
        companyName,
    )
}

/** Route strings for navigate(); they must match the patterns registered in DriverNavHost. */
object Destinations {
    /**
     * For example, delivery("42") gives "delivery/42" and delivery("42", "PICKUP") gives
     * "delivery/42?operationType=PICKUP"; the query part is added only when operationType is
     * non-null.
     */
    fun delivery(deliveryId: String, operationType: String? = null): String =
        "delivery/$deliveryId" + (operationType?.let { "?operationType=$it" } ?: "")
}

// Detail of one stop; the shipment PDF opens with the session token of this shell.
@Composable
private fun deliveryRoute(
    graph: DriverAppGraph,
    sessionToken: String?,
    navController: NavHostController,
    context: Context,
    coroutineScope: CoroutineScope,
    onBeforeStartRoute: () -> Boolean,
    backStackEntry: NavBackStackEntry,
) {
    // A missing argument becomes "", and that empty id is what the detail view model receives.
    val deliveryId = backStackEntry.arguments?.getString("deliveryId").orEmpty()
    val model: DeliveryDetailViewModel = viewModel(factory = DeliveryDetailViewModel.factory(
        deliveryId,
        DeliveryFeatureRepository(graph.deliveryRepository),
    ))
    DeliveryDetailScreen(
        deliveryDetailViewModel = model,
        operationType = backStackEntry.arguments?.getString("operationType"),
        onBack = { navController.popBackStack() },
        onProofClick = { id -> navController.navigate("proof/$id") },
        onOpenPdf = { resourceId, documentType, pickupId ->
            coroutineScope.launch { showShipmentPdf(context, sessionToken.orEmpty(), resourceId, documentType, pickupId) }
        },
        onBeforeStartRoute = onBeforeStartRoute,
    )
}

/**
 * Manual "send all" sync. The order matters: queued work is sent before deliveries are refreshed,
 * tracking is restored next, and the sync time is recorded only if every step succeeded.
 */
private suspend fun syncAllData(
    isSyncing: MutableState<Boolean>,
    graph: DriverAppGraph,
    context: Context
) {
    // The flag is raised before any work, so the UI shows syncing for the whole run.
    isSyncing.value = true
    runCatching {
        graph.deliveryRepository.requestPendingSync()
        graph.deliveryRepository.refreshDeliveries()
        graph.trackingRepository.restoreTracking()
        graph.appPreferencesStore.markSyncedNow()
    }.onSuccess {
        Toast.makeText(
            context,
            "Datos actualizados. Consulta los envíos pendientes.",
            Toast.LENGTH_SHORT
        ).show()
    }.onFailure { throwable ->
        Toast.makeText(
            context,
            throwable.message ?: "No fue posible sincronizar los datos",
            Toast.LENGTH_LONG
        ).show()
    }
    // runCatching catches every throwable, cancellation included, so this reset always runs and
    // the syncing indicator cannot stay on.
    isSyncing.value = false
}
