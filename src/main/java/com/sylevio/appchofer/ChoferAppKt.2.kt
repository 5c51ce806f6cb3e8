package com.sylevio.appchofer

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.sylevio.appchofer.tracking.TrackingPermissionState
import com.sylevio.appchofer.tracking.TrackingReadiness
import com.sylevio.appchofer.tracking.TrackingWatchdogScheduler
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.config.DriverWorkScheduleConfig
import com.sylevio.core.ui.theme.AppThemeMode
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.feature.location.service.TrackingServiceController
import com.sylevio.feature.location.viewmodel.LocationMapUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun unreadNotifications(value: State<Int>): Int = value.value

private fun deliveries(value: State<List<DeliveryStop>>): List<DeliveryStop> = value.value

private fun themeMode(value: State<AppThemeMode>): AppThemeMode = value.value

private fun lastSyncAt(value: State<Long?>): Long? = value.value

private fun lastLocationSentAt(value: State<Long?>): Long? = value.value

private fun trackingServiceActive(value: State<Boolean>): Boolean = value.value

private fun trackingStartBlockedReason(value: State<String?>): String? = value.value

private val State<DriverWorkScheduleConfig>.workSchedule: DriverWorkScheduleConfig
    get() = value

private fun pendingAppDestination(value: State<PendingAppDestination>): PendingAppDestination =
    value.value

private var MutableState<Boolean>.isSyncing: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<TrackingReadiness>.readiness: TrackingReadiness
    get() = value
    set(value) {
        this.value = value
    }

private var MutableLongState.readinessCheckedAt: Long
    get() = longValue
    set(value) {
        longValue = value
    }

private var MutableState<Boolean>.showTrackingRecovery: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Boolean>.insideMandatoryHours: Boolean
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<String?>.lastTrackingWarning: String?
    get() = value
    set(value) {
        this.value = value
    }

private var MutableState<Long>.lastForegroundDeliveryRefreshAt: Long
    get() = value
    set(value) {
        this.value = value
    }

private val State<LocationMapUiState>.locationMapState: LocationMapUiState
    get() = value

private fun refreshReadiness(
    context: Context,
    readiness: MutableState<TrackingReadiness>,
    readinessCheckedAt: MutableLongState,
) {
    readiness.readiness = TrackingReadiness.resolve(context)
    // The timestamp is taken after resolving, so it marks when the result became current.
    readinessCheckedAt.readinessCheckedAt = System.currentTimeMillis()
}

// Re-checks readiness and tracking whenever the app comes back to the foreground.
@Suppress("LongParameterList")
private fun DisposableEffectScope.observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    context: Context,
    sessionToken: String?,
    permissionState: TrackingPermissionState,
    hasStartedOperationalRoute: Boolean,
    coroutineScope: CoroutineScope,
    readiness: MutableState<TrackingReadiness>,
    readinessCheckedAt: MutableLongState,
    workSchedule: State<DriverWorkScheduleConfig>,
    insideMandatoryHours: MutableState<Boolean>,
    locationMapState: State<LocationMapUiState>,
    lastForegroundDeliveryRefreshAt: MutableState<Long>,
    driverAppGraph: DriverAppGraph,
): DisposableEffectResult = run {
    // ON_START and ON_RESUME both run this body, so a normal return to the foreground runs it
    // twice in a row. The 10-second guard below keeps that from syncing twice. sessionToken and
    // hasStartedOperationalRoute are plain values fixed when the effect was created, so changes
    // only take effect if the effect is restarted.
    val observer = LifecycleEventObserver { _, event ->
        if (
            event == Lifecycle.Event.ON_START ||
            event == Lifecycle.Event.ON_RESUME
        ) {
            refreshReadiness(context, readiness, readinessCheckedAt)
            // Updated before the refresh guard below, which reads it.
            insideMandatoryHours.insideMandatoryHours =
                DriverWorkSchedule.isWithinMandatoryHours(workSchedule.workSchedule)
            TrackingWatchdogScheduler.ensureScheduled(context)
            // Tracking is only started or resumed with a non-blank session, location permission
            // and notification permission. Otherwise the service is left as it is.
            if (
                !sessionToken.isNullOrBlank() &&
                    permissionState.hasOperationalLocationPermission &&
                    permissionState.hasNotifications
            ) {
                // A started route resumes with its active context. Without one, mandatory tracking
                // starts only while the schedule requires it right now.
                if (hasStartedOperationalRoute) {
                    TrackingServiceController.resume(
                        context,
                        locationMapState.locationMapState.activeContext,
                    )
                } else if (DriverWorkSchedule.isTrackingRequiredNow(workSchedule.workSchedule)) {
                    TrackingServiceController.startMandatory(context)
                }
            }
            val now = System.currentTimeMillis()
            // Foreground delivery refresh runs at most once every 10 seconds.
            if (
                !sessionToken.isNullOrBlank() &&
                    (insideMandatoryHours.insideMandatoryHours || hasStartedOperationalRoute) &&
                    now - lastForegroundDeliveryRefreshAt.lastForegroundDeliveryRefreshAt >
                    10_000L
            ) {
                // Stamped before the launch, not after the sync finishes, so the ON_RESUME that
                // follows ON_START already sees it and skips. A failed sync still counts as a
                // refresh for the next 10 seconds.
                lastForegroundDeliveryRefreshAt.lastForegroundDeliveryRefreshAt = now
                coroutineScope.launch {
                    driverAppGraph.syncEngine.syncDeliveries(forceFullRefresh = false)
                    driverAppGraph.logger.log(
                        eventCode = ACTIVE_ROUTE_FOREGROUND_REFRESH_EVENT,
                        message = "App de chofer refresco la ruta al reingresar al foreground.",
                    )
                }
            }
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Without removal the observer would stay on the lifecycle after the composable leaves,
    // keeping the captured context and state alive.
    onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

private fun openLocationPermissionSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package", context.packageName, null)
    }
    context.startActivity(intent)
}

private fun openAppPermissionSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        data = Uri.fromParts("package", context.packageName, null)
    }
    context.startActivity(intent)
}

private fun navigateTopLevel(
    navController: NavHostController,
    route: String,
) {
    // "unknown" only appears in the log when the back stack is empty.
    val currentRoute = navController.currentBackStackEntry?.destination?.route ?: "unknown"
    val eventCode = if (route == "home") "SSIL_NAV_HOME_CLICKED" else
        "SSIL_NAV_TOP_LEVEL_CLICKED"
    Log.i(
        "SSIL_NAV",
        "$eventCode currentRoute=$currentRoute targetRoute=$route",
    )
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) {
            // Only non-home tabs save and restore their stack, so home is always rebuilt fresh.
            saveState = route != "home"
        }
        // Repeated taps on the current tab do not stack another copy.
        launchSingleTop = true
        restoreState = route != "home"
    }
    // Logged only if navigate returned without throwing.
    Log.i(
        "SSIL_NAV",
        "$eventCode currentRoute=$currentRoute targetRoute=$route navigationSuccess=true",
    )
}

private fun currentBackStackEntry(value: State<NavBackStackEntry?>): NavBackStackEntry? = value.value
