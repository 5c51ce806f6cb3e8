/*
 * Streams device location fixes to the tracking repository while a driver is logged in, attaching
 * the active delivery's route details or marking the driver as idle. A DisposableEffect keyed on
 * the inputs registers a location callback, so a change to any key removes the old request and
 * builds a new one. Updates follow the host lifecycle: they start on ON_START, or at once if the
 * host is already started, and stop on ON_STOP and on disposal. Each fix becomes a measurement
 * through the graph, then a coroutine adds delivery context and the network type before reporting
 * it.
 */
package com.sylevio.appchofer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.sylevio.core.config.AppConfig
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.LocationSample
import java.time.Instant
import kotlinx.coroutines.launch

@Composable
fun LoggedInLocationReporter(
    graph: DriverAppGraph,
    enabled: Boolean,
    suppressRealtimeUpdates: Boolean,
    hasStartedOperationalRoute: Boolean,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val fusedLocationClient = remember(context) {
        LocationServices.getFusedLocationProviderClient(context)
    }

    DisposableEffect(
        graph,
        enabled,
        suppressRealtimeUpdates,
        hasStartedOperationalRoute,
        lifecycleOwner,
    ) {
        // Returning an empty onDispose registers no callback or observer; session state is not a
        // key, so this check runs again only when a key changes.
        if (!enabled || suppressRealtimeUpdates || !graph.isSessionActive()) return@DisposableEffect onDispose { }

        val hasPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

        // Permission is read once per effect run, so a grant made later takes effect only after a
        // key changes.
        if (!hasPermission) return@DisposableEffect onDispose { }

        val callback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val location = result.lastLocation ?: return
                val deviceLocation = Location(location)
                // The graph can reject a fix by returning null, and then nothing is reported for
                // it.
                val capturedSample = graph.captureGpsMeasurement(deviceLocation) ?: return

                // The scope belongs to the composition, so pending reports are cancelled when the
                // composable leaves it.
                scope.launch {
                    val activeDelivery = graph.deliveryRepository.getActiveTrackingDelivery()
                    // A null delivery gives false, because null is not in the set.
                    val hasStartedRuntimeRoute = activeDelivery?.status in setOf(
                        DeliveryStatus.EN_RUTA,
                        DeliveryStatus.LLEGANDO,
                    )
                    // Without a started route the driver is reported as idle, with no route details.
                    val activeRouteContext = graph.trackingRepository.activeContext.value
                        .takeIf { hasStartedRuntimeRoute }

                    // Example: a delivery in any status other than EN_RUTA or LLEGANDO still
                    // supplies vehicleId and driverId. Its routeId, deliveryId, operationType,
                    // pickupId and purchaseId come out null. The route context was dropped above,
                    // so the routeId fallback is also null, and the override is set to
                    // IDLE_DRIVER.
                    graph.trackingRepository.reportLocation(
                        LocationSample(
                            vehicleId = activeDelivery?.vehicleId ?: activeRouteContext?.vehicleId,
                            driverId = activeDelivery?.driverId ?: activeRouteContext?.driverId,
                            routeId = activeDelivery?.routeId
                                .takeIf { hasStartedRuntimeRoute }
                                ?: activeRouteContext?.routeId,
                            deliveryId = activeDelivery?.id.takeIf { hasStartedRuntimeRoute },
                            operationType = activeDelivery?.operationType.takeIf { hasStartedRuntimeRoute },
                            operationTypeOverride = if (hasStartedRuntimeRoute) null else "IDLE_DRIVER",
                            pickupId = activeDelivery?.pickupId.takeIf { hasStartedRuntimeRoute },
                            purchaseId = activeDelivery?.purchaseId.takeIf { hasStartedRuntimeRoute },
                            networkSource = resolveNetworkType(context),
                            latitude = deviceLocation.latitude,
                            longitude = deviceLocation.longitude,
                            speedMetersPerSecond = deviceLocation.speed.takeIf { deviceLocation.hasSpeed() },
                            headingDegrees = deviceLocation.bearing.takeIf { deviceLocation.hasBearing() },
                            accuracyMeters = deviceLocation.accuracy.takeIf { deviceLocation.hasAccuracy() },
                            timestampIso = Instant.ofEpochMilli(capturedSample.timeMillis).toString(),
                            measurement = capturedSample,
                        ),
                    )
                }
            }
        }

        // A started route gets high accuracy at the normal interval. Otherwise balanced power at
        // the logged-in interval is used, and the minimum interval equals the requested one in
        // both cases.
        val request = LocationRequest.Builder(
            if (hasStartedOperationalRoute) {
                Priority.PRIORITY_HIGH_ACCURACY
            } else {
                Priority.PRIORITY_BALANCED_POWER_ACCURACY
            },
            if (hasStartedOperationalRoute) AppConfig.normalLocationUpdateIntervalMillis else AppConfig.loggedInLocationUpdateIntervalMillis,
        )
            .setMinUpdateIntervalMillis(if (hasStartedOperationalRoute) AppConfig.normalLocationUpdateIntervalMillis else AppConfig.loggedInLocationUpdateIntervalMillis)
            .build()

        // Removing the callback first keeps repeated starts from registering it twice, and the
        // session is checked again because it may have ended since the effect ran.
        fun startUpdates() {
            fusedLocationClient.removeLocationUpdates(callback)
            if (!graph.isSessionActive()) return
            // Results are delivered on the main looper, so onLocationResult runs on the main
            // thread.
            fusedLocationClient.requestLocationUpdates(request, callback, context.mainLooper)
        }

        fun stopUpdates() {
            fusedLocationClient.removeLocationUpdates(callback)
        }

        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> startUpdates()
                Lifecycle.Event.ON_STOP -> stopUpdates()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // If registration also delivers ON_START, startUpdates runs twice, and its remove-first
        // step leaves a single registration.
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            startUpdates()
        }

        // Disposal runs on every key change as well as on leaving composition, so the old callback
        // never outlives its request.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            stopUpdates()
        }
    }
}

/**
 * Maps the active network's transport to a label sent with each sample.
 */
private fun resolveNetworkType(context: Context): String {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return "UNKNOWN"
    // NONE means no active network, while UNKNOWN covers a missing service, missing capabilities
    // or an unlisted transport.
    val network = connectivityManager.activeNetwork ?: return "NONE"
    val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "UNKNOWN"
    // Order sets priority: a network reporting both Wi-Fi and cellular transports is labelled
    // WIFI.
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
        else -> "UNKNOWN"
    }
}
