package com.sylevio.appchofer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

// File: ChoferAppNavHostLambda.kt
class ChoferAppNavHostLambda(
    private val navController: NavHostController,
    private val modifier: Modifier,
    private val startRoute: String,
    private val onOpenDrawer: () -> Unit,
    private val onCloseDrawer: () -> Unit,
    private val graph: DriverAppGraph,
    private val driverName: String,
    private val appVersionLabel: String,
    private val homeViewModel: HomeViewModel,
    private val mapViewModel: LocationMapViewModel,
    private val notificationsViewModel: NotificationsViewModel,
    private val themeMode: AppThemeMode,
    private val lastSyncAt: Long?,
    private val lastLocationAt: Long?,
    private val isTrackingActive: Boolean,
    private val trackingReadiness: TrackingReadiness,
    private val hasLocationPermission: Boolean,
    private val permissionState: TrackingPermissionState,
    private val scheduleConfig: DriverWorkScheduleConfig,
    private val trackingHealthLabel: String,
    private val isOnline: Boolean,
    private val pendingItems: List<Any>,
    private val onLogoutClick: () -> Unit,
    private val onThemeModeChange: (AppThemeMode) -> Unit,
    private val onRequestPermission: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onRetryTracking: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        DriverNavHost(
            navController, modifier, startRoute, onOpenDrawer, onCloseDrawer, graph, driverName, appVersionLabel,
            homeViewModel, mapViewModel, notificationsViewModel, themeMode, lastSyncAt, lastLocationAt,
            isTrackingActive, trackingReadiness, hasLocationPermission, permissionState, scheduleConfig,
            trackingHealthLabel, isOnline, pendingItems, onLogoutClick, onThemeModeChange, onRequestPermission,
            onOpenSettings, onRetryTracking
        )
    }
}
