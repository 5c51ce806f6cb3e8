package com.sylevio.appchofer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

// Builds the driver's navigation graph and the screen shown for each route.
@Composable
private fun DriverNavHost(
    navController: NavHostController,
    modifier: Modifier,
    trackingHealthLabel: String,
    onAccountLogout: () -> Unit,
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
    // This is a remember key because the delivery route captures it.
    val context = LocalContext.current
    // This scope belongs to DriverNavHost's composition and is cancelled when it leaves, so work
    // the delivery screen launches here stops with the host. It is a remember key because the
    // delivery route captures it.
    val coroutineScope = rememberCoroutineScope()
    // The builder lambda is remembered with every value it captures as a key. When any key
    // changes, a new builder is made and NavHost rebuilds the graph, so the routes never keep
    // stale state or callbacks. A value captured below must also be added to this key list.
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
                // navController.navigate calls must use these exact route strings, or navigation
                // fails to find a destination.
                composable("home") {
                    homeRoute(
                        graph = graph,
                        viewModel = homeViewModel,
                        trackingHealthLabel = trackingHealthLabel,
                        onOpenDrawer = onOpenDrawer,
                        navController = navController
                    )
                }
                composable("route") {
                    routeRoute(graph, navController, onOpenDrawer)
                }
                composable("map") {
                    mapRoute(locationMapViewModel, driverName, navController, onOpenDrawer)
                }
                composable("notifications") {
                    notificationsRoute(notificationsViewModel, onOpenDrawer, navController)
                }
                composable("issue") {
                    issueRoute(deliveries, onOpenDrawer)
                }
                composable("sync") {
                    syncRoute(graph, isSyncing, lastSyncAtMillis, onOpenDrawer, onSyncRequested)
                }
                composable("settings") {
                    settingsRoute(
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
                // deliveryId is a required path segment. operationType is an optional query
                // parameter, so both "delivery/7" and "delivery/7?operationType=x" match.
                composable(
                    route = "delivery/{deliveryId}?operationType={operationType}",
                    arguments = listOf(
                        navArgument("operationType") {
                            // Because operationType is nullable with a null default, the route
                            // still matches when the query is left out, and the screen gets null.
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
                        onBeforeStartRoute = onBeforeStartRoute
                    )
                }
                // deliveryId has no declared type here, so Navigation passes it as a string.
                composable("proof/{deliveryId}") {
                    proofRoute(graph, navController)
                }
            }
        }
    )
}
