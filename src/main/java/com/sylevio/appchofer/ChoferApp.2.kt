package com.sylevio.appchofer

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.appchofer.tracking.trackingHealthLabel
import com.sylevio.appchofer.ui.TrackingRecoveryDialog
import com.sylevio.appchofer.ui.openTrackingRemedy
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.ui.components.AppScaffold
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.TrackingState
import com.sylevio.feature.driverhome.repository.HomeFeatureRepository
import com.sylevio.feature.driverhome.repository.NotificationsFeatureRepository
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel
import com.sylevio.feature.location.repository.LocationFeatureRepository
import com.sylevio.feature.location.service.TrackingServiceController
import com.sylevio.feature.location.viewmodel.LocationMapViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Root shell for a logged-in driver. It wires navigation, periodic sync, schedule polling and the
 * start or stop of the tracking service to one session token.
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

    // Tab-style navigation pops back to the start destination and saves its state, and restores
    // any saved state for the target. Switching tabs then keeps each tab's stack and never stacks
    // duplicate tab screens.
    fun navigateTopLevel(route: String) {
        navController.navigate(route) {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun openLocationPermissionSettings() {
        // NEW_TASK lets the launch work even when the context is not an Activity.
        context.startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun openAppPermissionSettings() {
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
    var isSyncing by rememberSaveable { mutableStateOf(false) }
    // Permissions are captured once and re-read only through refreshReadiness. This happens on
    // resume, on a session change, on the route guard and from the dialog, so a change made
    // elsewhere stays unseen until one of these runs.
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
    // Seeded from the first schedule value. Later updates come from the one-minute loop, a session
    // change or resume.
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
    val hasStartedOperationalRoute =
        deliveries.any { delivery ->
            delivery.status == DeliveryStatus.EN_RUTA || delivery.status == DeliveryStatus.LLEGANDO
        }
    val shouldTrackAvailability = !sessionToken.isNullOrBlank() &&
        DriverWorkSchedule.isTrackingRequiredNow(workSchedule) &&
        insideMandatoryHours
    // A started route makes reporting expected even outside mandatory hours, but an inactive user
    // never expects reporting.
    val reportingExpected = !sessionToken.isNullOrBlank() &&
        workSchedule.isUserActive() &&
        (shouldTrackAvailability || hasStartedOperationalRoute)
    val trackingIssues = readiness.requiredIssues(reportingExpected)
    // A location older than 90 seconds no longer counts as recent.
    val trackingHealthLabel = remember(
        reportingExpected,
        trackingIssues,
        trackingServiceActive,
        lastLocationSentAt,
        readinessCheckedAt
    ) {
        // The current time is read only when a key changes, so a location can pass the 90-second
        // limit while the label keeps showing it as recent. refreshReadiness updates
        // readinessCheckedAt, which forces a recompute.
        trackingHealthLabel(
            reportingExpected,
            trackingIssues.isNotEmpty(),
            trackingServiceActive,
            lastLocationSentAt,
            System.currentTimeMillis(),
            90_000L
        )
    }

    // Every time the screen reaches RESUMED, readiness is re-read and deliveries are refreshed.
    // The sync time is marked only if the refresh did not throw, and failures are dropped.
    LaunchedEffect(lifecycleOwner, graph) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            refreshReadiness()
            if (graph.isSessionActive() && readiness.missing.isEmpty()) {
                runCatching {
                    graph.deliveryRepository.refreshDeliveries()
                    graph.appPreferencesStore.markSyncedNow()
                }
            }
        }
    }
    // Runs only when the issue set changes. Dismissing the dialog keeps it closed until the set of
    // issues differs.
    LaunchedEffect(trackingIssues) {
        showTrackingRecovery = trackingIssues.isNotEmpty()
        val detail = trackingIssues.joinToString { it.name }.ifEmpty { "none" }
        Log.i("ChoferTracking", "TRACKING_CONFIGURATION_CHANGED issues=$detail")
    }
    LoggedInLocationReporter(
        graph,
        shouldTrackAvailability || hasStartedOperationalRoute,
        locationMapState.trackingState == TrackingState.ACTIVE || trackingServiceActive,
        hasStartedOperationalRoute
    )
    LaunchedEffect(sessionToken) {
        refreshReadiness()
        insideMandatoryHours = DriverWorkSchedule.isWithinMandatoryHours(workSchedule)
        if (sessionToken.isNullOrBlank()) {
            return@LaunchedEffect
        }
        // Reload the schedule every 15 minutes inside mandatory hours, hourly otherwise.
        while (true) {
            // A failed reload is discarded and retried at the next interval. The interval is
            // re-read on each pass, so it follows insideMandatoryHours.
            graph.workScheduleRepository.refreshWorkSchedule().exceptionOrNull()
            delay(if (insideMandatoryHours) 900_000L else 3_600_000L)
        }
    }
    // Restarts on every schedule change and then re-checks each minute, so the flag flips within
    // about 60 seconds of a boundary. The loop ends when the token is blank.
    LaunchedEffect(workSchedule, sessionToken) {
        while (!sessionToken.isNullOrBlank()) {
            insideMandatoryHours = DriverWorkSchedule.isWithinMandatoryHours(workSchedule)
            delay(60_000L)
        }
    }
    // Keyed on the boolean, so this also runs at first composition. An inactive user gets one stop
    // and one toast per transition.
    LaunchedEffect(workSchedule.isUserActive()) {
        if (!workSchedule.isUserActive()) {
            TrackingServiceController.stop(context)
            Toast.makeText(
                context,
                "Tu usuario está inactivo. Contacta a administración si necesitas acceso.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    // The first refresh comes 75 seconds after start, not immediately. Any key change restarts the
    // timer.
    LaunchedEffect(sessionToken, insideMandatoryHours, hasStartedOperationalRoute) {
        if (sessionToken.isNullOrBlank() || !(insideMandatoryHours || hasStartedOperationalRoute)) {
            return@LaunchedEffect
        }
        while (true) {
            delay(75_000L)
            runCatching {
                graph.deliveryRepository.refreshDeliveries()
                graph.appPreferencesStore.markSyncedNow()
            }
        }
    }
    // The observer is re-registered on each key change so that the lambda sees the current
    // schedule and readiness.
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
                            // Set only after both the refresh and markSyncedNow succeed.
                            lastForegroundDeliveryRefreshAt = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // Priority order: a started route with an active context gets route tracking, then mandatory
    // availability tracking, then blocking outside hours. Otherwise any running tracking is
    // stopped. A successful start clears the stored reason and resets the warning, so the same
    // message can toast again later.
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
            if (lastTrackingWarning != message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                lastTrackingWarning = message
            }
        }

        val operationalContext = locationMapState.activeContext
        if (operationalContext != null && hasStartedOperationalRoute) {
            val blockedReason = blockedReasonForForegroundTracking(permissionState)
            if (blockedReason != null) {
                blockTracking(blockedReason)
            } else if (TrackingServiceController.start(context, operationalContext)) {
                graph.appPreferencesStore.clearTrackingStartBlocked()
                lastTrackingWarning = null
            } else {
                // start returning false is recorded as FGS_NOT_ALLOWED.
                blockTracking("FGS_NOT_ALLOWED")
            }
        } else if (shouldTrackAvailability) {
            val blockedReason = blockedReasonForMandatoryTracking(permissionState)
            if (blockedReason != null) {
                blockTracking(blockedReason)
                // Unlike the route branch, a blocked mandatory start also stops a service that is
                // already running.
                if (trackingServiceActive) {
                    TrackingServiceController.stop(context)
                }
            } else if (TrackingServiceController.startMandatory(context)) {
                graph.appPreferencesStore.clearTrackingStartBlocked()
                lastTrackingWarning = null
            } else {
                blockTracking("FGS_NOT_ALLOWED")
            }
        } else if (!sessionToken.isNullOrBlank() && workSchedule.isUserActive() && !insideMandatoryHours) {
            blockTracking("OUTSIDE_OPERATIONAL_HOURS")
            if (trackingServiceActive) {
                TrackingServiceController.stop(context)
            }
        } else if (locationMapState.trackingState != TrackingState.STOPPED || trackingServiceActive) {
            TrackingServiceController.stop(context)
        }
    }
    // The destination is consumed right after navigating, so a restart of this effect does not
    // replay it. Delivery screens push on top of the current stack without popping.
    LaunchedEffect(pendingDestination) {
        when (val destination = pendingDestination) {
            is PendingAppDestination.Delivery -> {
                navController.navigate(Destinations.delivery(destination.deliveryId, destination.operationType)) {
                    launchSingleTop = true
                }
                AppLaunchRouter.consume()
            }
            PendingAppDestination.Notifications -> {
                navigateTopLevel("notifications")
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
                        appNavigationItems(
                            currentRoute = currentRoute,
                            controller = navController
                        )
                    }
                }
            }
        ) { _, modifier ->
            Column(modifier = modifier.fillMaxSize()) {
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
                // Matches the exact text returned by trackingHealthLabel. Any wording change there
                // falls through to "Revisar estado".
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
                    { navigateTopLevel("settings") },
                    { mode ->
                        coroutineScope.launch { graph.appPreferencesStore.setThemeMode(mode) }
                    },
                    {
                        // isSyncing is cleared on both outcomes because runCatching absorbs the
                        // error. A failure with a null message shows no toast.
                        coroutineScope.launch {
                            isSyncing = true
                            runCatching {
                                graph.deliveryRepository.refreshDeliveries()
                                graph.appPreferencesStore.markSyncedNow()
                            }.onFailure { error ->
                                error.message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                            }
                            isSyncing = false
                        }
                    },
                    { openLocationPermissionSettings() },
                    { openAppPermissionSettings() },
                )
            }
        }
    }
    // Both the flag and a non-empty missing list are required, so the dialog disappears once
    // permissions are granted even if the flag is still set.
    if (showTrackingRecovery && readiness.missing.isNotEmpty()) {
        val missingPermissions = readiness.missing
        TrackingRecoveryDialog(
            missingPermissions,
            { openTrackingRemedy(context, it) },
            {
                refreshReadiness()
                // Stays open only while something is still missing after re-reading.
                showTrackingRecovery = readiness.missing.isNotEmpty()
            },
            { showTrackingRecovery = false },
        )
    }
}
