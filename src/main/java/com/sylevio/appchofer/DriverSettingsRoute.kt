/*
 * Adapts app-level state to the driver settings screen. Most values arrive as parameters and go
 * straight to DriverSettingsScreen, and only the API base URL is read from the dependency graph.
 * Screen actions either call back to the caller or, for four buttons, navigate the given
 * controller to fixed route names.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.appchofer.ui.DriverSettingsScreen
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph

/**
 * Holds no state of its own. The caller owns the theme, sync times, tracking flags and schedule,
 * and this route recomposes when they change. The logout callback stays nullable and is passed on
 * unchanged.
 */
@Composable
fun DriverSettingsRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    graph: DriverAppGraph,
    readiness: TrackingReadiness,
    themeMode: AppThemeMode,
    lastSyncAtMillis: Long?,
    lastLocationSentAtMillis: Long?,
    trackingServiceActive: Boolean,
    insideMandatoryHours: Boolean,
    permissionState: TrackingPermissionState,
    workSchedule: DriverWorkScheduleConfig,
    trackingStartBlockedReason: String?,
    onOpenDrawer: () -> Unit,
    onThemeSelected: (AppThemeMode) -> Unit,
    onOpenLocationPermissionSettings: () -> Unit,
    onOpenAppSettings: () -> Unit,
    navController: NavHostController,
    onAccountLogout: (() -> Unit)?,
    driverName: String?,
    trackingHealthLabel: String?,
) {
    // Sync, notifications, support and map clicks navigate to "sync", "notifications", "issue" and
    // "map". These names must match destinations in navController's graph for navigation to
    // succeed. A null driver name or tracking label becomes an empty string.
    DriverSettingsScreen(
        readiness = readiness,
        baseUrl = graph.apiBaseUrl,
        selectedTheme = themeMode,
        lastSyncAtMillis = lastSyncAtMillis,
        lastLocationSentAtMillis = lastLocationSentAtMillis,
        trackingServiceActive = trackingServiceActive,
        insideMandatoryHours = insideMandatoryHours,
        permissionState = permissionState,
        workSchedule = workSchedule,
        trackingStartBlockedReason = trackingStartBlockedReason,
        onMenuClick = onOpenDrawer,
        onThemeSelected = onThemeSelected,
        onOpenLocationPermissionSettings = onOpenLocationPermissionSettings,
        onOpenAppSettings = onOpenAppSettings,
        onSyncClick = { navController.navigate("sync") },
        onNotificationsClick = { navController.navigate("notifications") },
        onSupportClick = { navController.navigate("issue") },
        onMapClick = { navController.navigate("map") },
        onLogoutClick = onAccountLogout,
        driverName = driverName.orEmpty(),
        trackingLabel = trackingHealthLabel.orEmpty(),
    )
}
