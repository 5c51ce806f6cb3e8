/*
 * Draws a driver's live map from the view model's state and the device location. Deliveries are
 * filtered to finite coordinates, ordered, and paired with a branch origin taken from the first
 * delivery that carries branch data. While location permission holds, each fused location fix is
 * written to driverPosition, which drives the route list and the camera effects. Location updates
 * are registered before the tracking service starts, and the tracking service starts only if that
 * registration succeeded. Two integer counters go to DriverMapSectionContent; any change to one
 * reruns its matching camera effect, one refitting all points and one recentering on the driver.
 */
package com.sylevio.feature.driverhome.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.feature.location.service.TrackingRuntimePermissions
import com.sylevio.feature.location.service.TrackingServiceController
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun DriverMapScreen(
    locationMapViewModel: LocationMapViewModel,
    driverName: String,
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    onDeliveriesClick: () -> Unit
) {
    val context = LocalContext.current
    // The State object itself is kept so it can be handed to the section content, while uiState
    // gives delegated reads for this function.
    val mapState = locationMapViewModel.uiState.collectAsState()
    val uiState by mapState
    val fusedLocationClient = remember { LocationServices.getFusedLocationProviderClient(context) }
    // The Saver keeps the camera position across configuration changes, so the map does not jump
    // back to a default view on rotation.
    val cameraPositionState = rememberSaveable(saver = CameraPositionState.Saver) { CameraPositionState() }
    val driverPosition = remember { mutableStateOf<LatLng?>(null) }
    val isMapLoaded = remember { mutableStateOf(false) }
    val driverIcon = rememberDriverVehicleMarkerIcon(mapReady = isMapLoaded.value)
    val originIcon = rememberBranchMarkerIcon(mapReady = isMapLoaded.value)
    // Checked once on first composition; after that only the permission launcher result or a
    // failed startLocationUpdates changes it.
    val hasLocationPermission = remember {
        mutableStateOf(TrackingRuntimePermissions.hasForegroundLocation(context))
    }
    // A version counter rather than a flag, so repeated requests still change the LaunchedEffect
    // key and rerun it.
    val focusRequestVersion = remember { mutableIntStateOf(0) }
    val centerDriverRequestVersion = remember { mutableIntStateOf(0) }

    // Sorts by partialDeliveryIndex, then by createdAtIso; a missing timestamp counts as an empty
    // string, so it sorts ahead of stamped stops with the same index.
    val orderedStops = remember(uiState.deliveries) {
        uiState.deliveries
            .filter(::hasValidStopCoordinates)
            .sortedWith(compareBy<DeliveryStop> { it.partialDeliveryIndex }.thenBy { it.createdAtIso ?: "" })
    }
    // First delivery that carries any branch information is used as the route origin
    val originStop = remember(uiState.deliveries) {
        uiState.deliveries.firstOrNull { it.branchName != null || (it.branchLat != null && it.branchLng != null) }
    }
    // Null when the branch coordinates are missing or not finite, even if originStop was chosen
    // only for its branchName.
    val originPosition = remember(originStop) { originStop?.toBranchLatLngOrNull() }
    val stopPositions = remember(orderedStops) { orderedStops.mapNotNull { it.toStopLatLngOrNull() } }
    // The driver comes first, then the stops; the origin is left out. With a known driver position
    // and 3 stops this gives 4 points, and the list is rebuilt on every location fix.
    val routePositions = remember(stopPositions, driverPosition.value) {
        buildList {
            driverPosition.value?.let(::add)
            addAll(stopPositions)
        }
    }

    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.isRefreshing,
        onRefresh = locationMapViewModel::refresh
    )

    // Either fine or coarse location is enough to count as granted.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        hasLocationPermission.value = results[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
            results[Manifest.permission.ACCESS_COARSE_LOCATION] == true
    }

    // Keyed on permission and active context, so a change to either disposes the old callback
    // before a new one is registered.
    DisposableEffect(hasLocationPermission.value, uiState.activeContext) {
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Fixes without a last location are ignored, so the marker keeps its previous
                // position.
                val location = result.lastLocation ?: return
                driverPosition.value = LatLng(location.latitude, location.longitude)
            }
        }
        if (hasLocationPermission.value) {
            val started = startLocationUpdates(context, fusedLocationClient, locationCallback)
            if (!started) {
                // Clearing the flag changes this effect's key, so the effect reruns with no
                // permission and does not retry until the flag is set again.
                hasLocationPermission.value = false
            } else {
                if (uiState.activeContext != null) {
                    // The tracking service starts only after in-screen updates are registered and
                    // only when an active context exists.
                    TrackingServiceController.start(context, uiState.activeContext)
                }
            }
        }
        // Removes exactly this run's callback, so restarts never leave duplicate listeners on the
        // client.
        onDispose { fusedLocationClient.removeLocationUpdates(locationCallback) }
    }

    // Unlike routePositions, the origin is included here. Driver, origin and 2 stops give 4
    // targets and a bounds fit with 140 pixels of padding; a single target zooms to 15; with none
    // the camera stays put. Because driverPosition is a key, the camera refits on each fix.
    LaunchedEffect(driverPosition.value, stopPositions, originPosition, focusRequestVersion.intValue) {
        val cameraTargets = listOfNotNull(driverPosition.value, originPosition) + stopPositions
        when {
            cameraTargets.size > 1 -> {
                val bounds = LatLngBounds.builder().apply {
                    cameraTargets.forEach(::include)
                }.build()
                cameraPositionState.animate(
                    update = CameraUpdateFactory.newLatLngBounds(bounds, 140)
                )
            }
            cameraTargets.size == 1 -> {
                cameraPositionState.animate(
                    update = CameraUpdateFactory.newLatLngZoom(cameraTargets.first(), 15f)
                )
            }
        }
    }

    // Runs on first composition and again whenever the counter changes; it reads the driver
    // position at that moment and does nothing if none is known yet.
    LaunchedEffect(centerDriverRequestVersion.intValue) {
        val center = driverPosition.value
        if (center != null) {
            cameraPositionState.animate(
                update = CameraUpdateFactory.newLatLngZoom(center, 16f)
            )
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mapa del conductor") },
                navigationIcon = {
                    if (showBackButton) {
                        IconButton(onClick = onBackClick) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar")
                        }
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pullRefresh(pullRefreshState)
        ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            SectionCard(
                title = "Mapa operativo",
                subtitle = "Seguimiento en vivo para $driverName. Aquí ves tu posición y las entregas activas."
            ) {
                DriverMapSectionContent(
                    orderedStops = orderedStops,
                    branchLocation = originPosition,
                    permissionLauncher = permissionsLauncher,
                    cameraPositionState = cameraPositionState,
                    isMapLoaded = isMapLoaded,
                    fullRoute = routePositions,
                    branchDelivery = originStop,
                    branchMarkerIcon = originIcon,
                    driverLocation = driverPosition,
                    driverName = driverName,
                    driverMarkerIcon = driverIcon,
                    centerLocationRequest = centerDriverRequestVersion,
                    fitToBoundsRequest = focusRequestVersion,
                    locationMapViewModel = locationMapViewModel,
                    onDeliveriesClick = onDeliveriesClick,
                    mapState = mapState,
                    hasLocationPermission = hasLocationPermission
                )
            }
            }
            // Placed after the Column inside the Box, so it draws on top of the scrolling content.
            PullRefreshIndicator(
                refreshing = uiState.isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * hasValidStopCoordinates has already rejected null values, so the non-null assertions below
 * cannot throw.
 */
private fun DeliveryStop.toStopLatLngOrNull(): LatLng? {
    if (!hasValidStopCoordinates(this)) return null
    return LatLng(lat!!, lng!!)
}

private fun hasValidStopCoordinates(stop: DeliveryStop): Boolean {
    return stop.lat.isFiniteCoordinate() && stop.lng.isFiniteCoordinate()
}

private fun DeliveryStop.toBranchLatLngOrNull(): LatLng? {
    if (!branchLat.isFiniteCoordinate() || !branchLng.isFiniteCoordinate()) return null
    return LatLng(branchLat!!, branchLng!!)
}

/**
 * Rejects null, NaN and infinite values only; the latitude and longitude range is not checked, so
 * 200.0 passes.
 */
private fun Double?.isFiniteCoordinate(): Boolean {
    return this != null && !isNaN() && !isInfinite()
}

private fun startLocationUpdates(
    context: Context,
    fusedLocationClient: FusedLocationProviderClient,
    locationCallback: LocationCallback
): Boolean {
    // Checked again here because permission can change after the screen's initial check.
    val hasFine = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
    val hasCoarse = ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
    if (!hasFine && !hasCoarse) return false

    // Asks for high-accuracy fixes every 5 seconds, with the minimum interval set to the same
    // value, so updates do not arrive faster than that.
    val request = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        5_000L
    ).setMinUpdateIntervalMillis(5_000L).build()

    return try {
        // Callbacks arrive on the main looper, so driverPosition is written on the main thread.
        fusedLocationClient.requestLocationUpdates(
            request,
            locationCallback,
            Looper.getMainLooper()
        )
        true
    } catch (e: SecurityException) {
        false
    }
}
