/*
 * Shows a live map of the device position and the delivery stops, with controls for starting,
 * pausing, resuming and stopping tracking. UI state is collected from the view model, and the
 * device's last known location is fetched once, only when fine location permission is granted.
 * Deliveries with both coordinates become map markers, and a line joins them when there are at
 * least two. The camera moves whenever the chosen center changes. Tracking actions go to the
 * callbacks passed in; the screen only picks which callback to call from the current tracking
 * state.
 */
package com.sylevio.feature.location.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import com.sylevio.core.ui.components.ActionButtonRow
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.TrackingState
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

@Composable
fun LiveMapScreen(
    viewModel: LocationMapViewModel = viewModel(),
    onStartTracking: () -> Unit,
    onPauseTracking: () -> Unit,
    onResumeTracking: () -> Unit,
    onStopTracking: () -> Unit,
) {
    // Each new UI state emission recomposes the screen, so the deliveries and tracking state below
    // always come from the latest value.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Stays null until the location query succeeds with a location. While it is null, the
    // current-unit marker is hidden and the my-location layer is off.
    var currentLocation by remember { mutableStateOf<LatLng?>(null) }
    // The result callback does nothing, so granting permission does not start tracking by itself.
    // The user must press the button again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    // Keyed on Unit, so the lookup runs once each time the screen enters composition. Without fine
    // permission nothing is fetched.
    LaunchedEffect(Unit) {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (fine) {
            // A null last location becomes a null LatLng, which sends the center back to the stop
            // or default fallbacks.
            LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnSuccessListener { location ->
                currentLocation = location?.let { LatLng(it.latitude, it.longitude) }
            }
        }
    }

    // The non-null assertions below depend on this filter. List order is kept, so index 0 is the
    // first delivery that has coordinates.
    val deliveryStops = state.deliveries.filter { it.lat != null && it.lng != null }
    // Device position first, then the first stop, then a fixed default position.
    val center = currentLocation ?: deliveryStops.firstOrNull()?.let { LatLng(it.lat!!, it.lng!!) } ?: LatLng(20.6700, -103.3500)
    val cameraPositionState = rememberCameraPositionState()

    // If the device location arrives after the first stop was used as the center, the center
    // changes and the camera moves again at zoom 12.
    LaunchedEffect(center) {
        cameraPositionState.position = CameraPosition.fromLatLngZoom(center, 12f)
    }

    Column(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SectionCard(title = "Mapa en vivo", subtitle = "La posición del teléfono representa al vehículo asignado.") {
            GoogleMap(
                modifier = Modifier.fillMaxWidth().height(340.dp),
                cameraPositionState = cameraPositionState,
                properties = MapProperties(isMyLocationEnabled = currentLocation != null),
            ) {
                currentLocation?.let { Marker(state = MarkerState(position = it), title = "Unidad actual") }
                // The first stop gets a fixed "next stop" title. The other stops use their own
                // labels, with the address as the snippet.
                deliveryStops.forEachIndexed { index, delivery ->
                    Marker(
                        state = MarkerState(position = LatLng(delivery.lat!!, delivery.lng!!)),
                        title = if (index == 0) "Siguiente parada" else delivery.label,
                        snippet = delivery.address,
                    )
                }
                // A single stop would give a one-point line, so a line is drawn only from two
                // stops up, joined in list order.
                if (deliveryStops.size > 1) {
                    Polyline(points = deliveryStops.map { LatLng(it.lat!!, it.lng!!) })
                }
            }
            Text("Próxima parada: ${deliveryStops.firstOrNull()?.customerName ?: "Sin datos"}")
            // Counts only stops that have coordinates and are not ENTREGADO.
            Text("Paradas restantes: ${deliveryStops.count { it.status != DeliveryStatus.ENTREGADO }}")
            val primaryLabel = when (state.trackingState) {
                TrackingState.ACTIVE -> "Pausar rastreo"
                TrackingState.PAUSED -> "Reanudar rastreo"
                TrackingState.STOPPED -> "Iniciar rastreo"
            }
            ActionButtonRow(
                primaryLabel = primaryLabel,
                secondaryLabel = "Detener",
                onPrimary = {
                    when (state.trackingState) {
                        TrackingState.ACTIVE -> onPauseTracking()
                        TrackingState.PAUSED -> onResumeTracking()
                        // Tracking starts only if fine location is already granted. Otherwise fine
                        // location and notification permissions are requested instead.
                        TrackingState.STOPPED -> {
                            val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            if (!hasPermission) {
                                launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS))
                            } else {
                                onStartTracking()
                            }
                        }
                    }
                },
                onSecondary = onStopTracking,
            )
        }
    }
}
