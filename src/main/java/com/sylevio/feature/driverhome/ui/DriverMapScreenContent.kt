/*
 * Renders the driver's map section: a fixed-height Google map showing the branch, stop and driver
 * markers and the route line, followed by control buttons and status text. All state comes from
 * the caller. The camera buttons do not move the camera here; they only increment shared counters.
 * The map reports that it has loaded through isMapLoaded. Marker drawing sits in a separate
 * map-scoped composable so it runs inside the map's own content.
 */
package com.sylevio.feature.driverhome.ui

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.GoogleMapComposable
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberUpdatedMarkerState
import com.sylevio.core.ui.components.DriverFilledButton
import com.sylevio.core.ui.components.DriverOutlineButton
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.feature.location.viewmodel.LocationMapUiState
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

/**
 * Emits the map box, two button rows and several texts as siblings with no wrapping layout, so how
 * they stack depends on the layout this is called from.
 */
@Composable
fun DriverMapSectionContent(
    orderedStops: List<DeliveryStop>,
    branchLocation: LatLng?,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    cameraPositionState: CameraPositionState,
    isMapLoaded: MutableState<Boolean>,
    fullRoute: List<LatLng>,
    branchDelivery: DeliveryStop?,
    branchMarkerIcon: BitmapDescriptor?,
    driverLocation: MutableState<LatLng?>,
    driverName: String,
    driverMarkerIcon: BitmapDescriptor?,
    centerLocationRequest: MutableIntState,
    fitToBoundsRequest: MutableIntState,
    locationMapViewModel: LocationMapViewModel,
    onDeliveriesClick: () -> Unit,
    mapState: State<LocationMapUiState>,
    hasLocationPermission: MutableState<Boolean>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(420.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The built-in my-location layer and button are off, so the driver appears only as the
        // custom marker driven by driverLocation. onMapLoaded only ever sets isMapLoaded to true
        // and never resets it.
        GoogleMap(
            modifier = Modifier.fillMaxSize(),
            cameraPositionState = cameraPositionState,
            properties = MapProperties(isMyLocationEnabled = false),
            uiSettings = MapUiSettings(
                compassEnabled = true,
                myLocationButtonEnabled = false,
                zoomControlsEnabled = true,
            ),
            onMapLoaded = { isMapLoaded.value = true },
        ) {
            DriverMapRouteContent(
                branchLocation = branchLocation,
                orderedStops = orderedStops,
                fullRoute = fullRoute,
                branchDelivery = branchDelivery,
                branchMarkerIcon = branchMarkerIcon,
                driverLocation = driverLocation,
                driverName = driverName,
                driverMarkerIcon = driverMarkerIcon,
            )
        }

        // Drawn over the top of the map, which still renders any branch or driver marker when
        // there are no stops.
        if (orderedStops.isEmpty()) {
            Text(
                text = "No hay entregas asignadas",
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(16.dp),
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Incrementing instead of setting a flag gives every tap a new value, so repeated taps
        // still register as a change, for example 0 to 1 to 2.
        DriverOutlineButton(
            text = "Mi ubicación",
            modifier = Modifier.weight(1f),
            onClick = { centerLocationRequest.intValue += 1 },
        )
        DriverOutlineButton(
            text = "Ajustar vista",
            modifier = Modifier.weight(1f),
            onClick = { fitToBoundsRequest.intValue += 1 },
        )
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Passed as a method reference, so each tap calls refresh on the view model directly.
        DriverOutlineButton(
            text = "Refrescar",
            modifier = Modifier.weight(1f),
            onClick = locationMapViewModel::refresh,
        )
        DriverFilledButton(
            text = "Ver entregas",
            modifier = Modifier.weight(1f),
            onClick = onDeliveriesClick,
        )
    }

    // Keyed on having a position fix, not on permission, so this hint also shows when permission
    // is granted but no location has arrived yet.
    if (driverLocation.value == null) {
        Text(
            text = "Activa permisos de ubicación para centrar el mapa y enviar tracking.",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
        )
    } else {
        // The raw Double values are printed with no rounding.
        Text(
            text = "Latitud actual: ${driverLocation.value?.latitude}",
        )
        Text(
            text = "Longitud actual: ${driverLocation.value?.longitude}",
        )
    }

    // Counts orderedStops, the list that feeds the markers, not mapState's deliveries, so the two
    // numbers can differ.
    Text(text = "Paradas visibles: ${orderedStops.size}")

    if (branchLocation != null) {
        // Falls back to "Asignada" when branchDelivery or its branchName is null.
        Text(text = "Sucursal: ${branchDelivery?.branchName ?: "Asignada"}")
    }

    // Warns only when deliveries exist but the branch has no position, for example 3 deliveries
    // and a null branchLocation.
    if (mapState.value.deliveries.isNotEmpty() && branchLocation == null) {
        Text(
            text = "Sucursal sin coordenadas configuradas",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
        )
    }

    if (!hasLocationPermission.value) {
        // Requests all three permissions in one launch, including notifications. The launcher
        // passed in by the caller receives the result map.
        DriverFilledButton(
            text = "Permitir GPS",
            onClick = { permissionLauncher.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS,
            )) },
        )
    }
}

/**
 * Markers for the branch, each stop in route order and the driver, plus the route line. Stops come
 * already filtered to valid coordinates.
 */
@Composable
@GoogleMapComposable
private fun DriverMapRouteContent(
    branchLocation: LatLng?,
    orderedStops: List<DeliveryStop>,
    fullRoute: List<LatLng>,
    branchDelivery: DeliveryStop?,
    branchMarkerIcon: BitmapDescriptor?,
    driverLocation: MutableState<LatLng?>,
    driverName: String,
    driverMarkerIcon: BitmapDescriptor?,
) {
    // The branch marker exists only while branchLocation is non-null. rememberUpdatedMarkerState
    // moves the marker when the position changes.
    branchLocation?.let { position ->
        Marker(
            state = rememberUpdatedMarkerState(position),
            title = branchDelivery?.branchName ?: "Sucursal",
            icon = branchMarkerIcon,
        )
    }
    // key(stop.id) ties each marker's remembered state to its stop, so reordering moves markers
    // instead of reusing another stop's state. The title number is 1-based: the third stop becomes
    // "3. name".
    orderedStops.forEachIndexed { index, stop ->
        key(stop.id) {
            // The non-null assertions depend on the filtering described above, and a stop with a
            // null lat or lng would throw here.
            Marker(
                state = rememberUpdatedMarkerState(LatLng(stop.lat!!, stop.lng!!)),
                title = "${index + 1}. ${stop.customerName}",
                snippet = stop.address,
            )
        }
    }
    // The anchor at (0.5, 0.5) centres the driver icon on the position instead of using the
    // default bottom-centre anchor.
    driverLocation.value?.let { position ->
        Marker(
            state = rememberUpdatedMarkerState(position),
            title = driverName,
            icon = driverMarkerIcon,
            anchor = Offset(0.5f, 0.5f),
        )
    }
    // A line needs at least two points.
    if (fullRoute.size > 1) {
        // The line follows fullRoute as given, independent of the stop markers.
        Polyline(points = fullRoute)
    }
}
