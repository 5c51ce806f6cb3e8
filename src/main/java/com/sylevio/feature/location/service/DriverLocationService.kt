/*
 * Runs a foreground Android service that receives fused-provider location fixes for a driver
 * session and hands each fix, copied and turned into a measurement by the graph, to a coroutine on
 * the IO dispatcher. Start intents choose a LocationRequestMode, and requestUpdatesWhenAllowed
 * gates it on an active session and on delivery status or the work schedule before requestUpdates
 * registers the callback. Foreground-start failures, missing permissions and out-of-hours pauses
 * end in stopUpdates or handleForegroundStartBlocked, which unregister the callback, reset
 * currentRequestMode and persist the service flags. evaluateAutoArrival can move a nearby delivery
 * to LLEGANDO after a stable window, and resolveRequestMode maps distance and speed to a sampling
 * mode.
 */
package com.sylevio.feature.location.service

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.sylevio.core.R
import com.sylevio.core.config.AppConfig
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.device.DeviceProfile
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.DeliveryStop
import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class DriverLocationService : Service() {
    /**
     * Intent actions and extras used to drive the service. NOTIFICATION_ID is the id passed to
     * startForeground, and CHANNEL_ID ties the notification to the channel built in createChannel.
     */
    companion object {
        const val ACTION_START = "com.sylevio.feature.location.driver.START"
        const val ACTION_RESUME = "com.sylevio.feature.location.driver.RESUME"
        const val ACTION_START_MANDATORY = "com.sylevio.feature.location.driver.START_MANDATORY"
        const val ACTION_PAUSE = "com.sylevio.feature.location.driver.PAUSE"
        const val ACTION_STOP = "com.sylevio.feature.location.driver.STOP"
        const val EXTRA_VEHICLE_ID = "vehicle_id"
        const val EXTRA_DRIVER_ID = "driver_id"
        const val EXTRA_ROUTE_ID = "route_id"
        const val EXTRA_ROUTE_LABEL = "route_label"
        private const val CHANNEL_ID = "driver-location"
        private const val NOTIFICATION_ID = 3201
        private const val LOG_TAG = "ChoferTracking"

        /**
         * Hook invoked only when the app is debuggable, with an event name and a payload:
         * "CREATED" with the service instance, or "LOGICAL_REQUEST" with a mode name.
         */
        @Volatile
        private var testObserver: ((String, Any?) -> Unit)? = null

    }

    /**
     * Sampling profiles for the fused provider. The interval comes from AppConfig and is used both
     * as the desired and the minimum interval. Only MANDATORY_BASE uses balanced-power priority;
     * the other three request high accuracy.
     */
    internal enum class LocationRequestMode(
        val intervalMillis: Long,
        val priority: Int
    ) {
        MANDATORY_BASE(AppConfig.mandatoryLocationUpdateIntervalMillis, Priority.PRIORITY_BALANCED_POWER_ACCURACY),
        IDLE(AppConfig.idleLocationUpdateIntervalMillis, Priority.PRIORITY_HIGH_ACCURACY),
        NORMAL(AppConfig.normalLocationUpdateIntervalMillis, Priority.PRIORITY_HIGH_ACCURACY),
        NEAR_STOP(AppConfig.nearStopLocationUpdateIntervalMillis, Priority.PRIORITY_HIGH_ACCURACY)
    }

    /**
     * Assigned in onCreate, so any path that touches it must run after the service is created.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Mode of the registration currently held with the provider, or null when none is held. It is
     * written from IO coroutines and read on the main thread in onStartCommand, hence volatile.
     */
    @Volatile
    private var currentRequestMode: LocationRequestMode? = null
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others, and IO suits
     * the repository and preference calls launched here.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Resolved on first use rather than at construction, so the application context is available.
     */
    internal val graph by lazy { DriverAppGraph.get(applicationContext).forCurrentSession() }
    /**
     * Deliveries whose automatic arrival has already fired. Both collections are synchronized
     * because several location coroutines can run on IO at the same time.
     */
    private val autoArrivalTriggeredIds = Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * Maps a delivery id to the wall-clock time its current inside-radius streak started.
     */
    private val arrivalStableSinceByDeliveryId = Collections.synchronizedMap(mutableMapOf<String, Long>())
    /**
     * Trailing slashes are trimmed from the base URL so that appending "/drivers/location/v1"
     * gives a single slash.
     */
    internal val locationEndpoint: String by lazy { "${graph.apiBaseUrl.trimEnd('/')}/drivers/location/v1" }
    private val isDebuggable: Boolean by lazy { (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 }

    /**
     * The callback runs on the main looper, because requestUpdates registers it with mainLooper.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the newest fix in a batch is used; an empty result is dropped.
            val location = result.lastLocation ?: return
            // The copy constructor detaches the fix from the provider's object before it crosses
            // to a background coroutine.
            val snapshotLocation = Location(location)
            // If the graph returns no measurement, the fix is dropped and nothing is launched.
            val measurement = graph.captureGpsMeasurement(snapshotLocation) ?: return
            serviceScope.launch {
                handleLocationResult(measurement, snapshotLocation)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        if (isDebuggable) {
            testObserver?.invoke("CREATED", this)
        }
        // The channel must exist before buildNotification and startForeground use CHANNEL_ID.
        createChannel()
        debugLog(
            "SSIL_LOCATION_PERMISSION_STATE foreground=${TrackingRuntimePermissions.hasForegroundLocation(this)} " +
                "background=${TrackingRuntimePermissions.hasBackgroundLocation(this)} ${DeviceProfile.summary()}"
        )
        debugLog(
            "SSIL_FOREGROUND_SERVICE: created ${DeviceProfile.summary()} " +
                "colorOsFamily=${DeviceProfile.isColorOsFamily()} " +
                "batteryOptimizationIgnored=${isIgnoringBatteryOptimizations()}"
        )
        // This warning is logged only when the battery-optimization exemption is missing.
        if (!isIgnoringBatteryOptimizations()) {
            debugLog("SSIL_LOCATION_BATTERY_OPTIMIZATION_WARNING ${DeviceProfile.summary()} colorOsFamily=${DeviceProfile.isColorOsFamily()}")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a ready upgrade guard or an active session, the service stops and returns
        // NOT_STICKY, so the system does not restart it.
        if (!graph.legacyUpgradeGuard.ready || !graph.isSessionActive()) {
            stopSelf()
            return Service.START_NOT_STICKY
        }
        // Parsed before the branch but used only by the START and RESUME branch. It is null when
        // either the vehicle or the driver extra is missing.
        val explicitContext = intent?.toTrackingContext()
        when (intent?.action) {
            ACTION_PAUSE -> {
                // NonCancellable lets the repository update finish even if serviceScope is
                // cancelled right after.
                serviceScope.launch(NonCancellable) {
                    graph.trackingRepository.pauseTracking()
                }
                // stopUpdates also removes the foreground notification and calls stopSelf.
                stopUpdates()
                return Service.START_STICKY
            }
            ACTION_STOP -> {
                serviceScope.launch(NonCancellable) {
                    graph.trackingRepository.stopTracking()
                }
                stopUpdates()
                return Service.START_STICKY
            }
            // A null action covers an intent without an action and the null intent the system
            // delivers on a sticky restart. The previous mode is reused when one is set; otherwise
            // ACTIVE tracking falls back to NORMAL and a signed-in session falls back to
            // MANDATORY_BASE. With neither, nothing is requested.
            null -> {
                if (graph.trackingRepository.trackingState.value == TrackingState.ACTIVE) {
                    // startForeground has to be attempted here, before any coroutine runs. On
                    // failure the blocked handler has already stopped the service, so NOT_STICKY
                    // is returned.
                    if (!startForegroundSafely(false)) return Service.START_NOT_STICKY
                    serviceScope.launch {
                        requestUpdatesWhenAllowed(currentRequestMode ?: LocationRequestMode.NORMAL)
                    }
                } else if (graph.authRepository.session.value != null) {
                    if (!startForegroundSafely(false)) return Service.START_NOT_STICKY
                    serviceScope.launch {
                        requestUpdatesWhenAllowed(currentRequestMode ?: LocationRequestMode.MANDATORY_BASE)
                    }
                }
            }
            ACTION_START, ACTION_RESUME -> {
                if (!startForegroundSafely(false)) return Service.START_NOT_STICKY
                serviceScope.launch {
                    handleStartCommand(explicitContext)
                }
            }
            ACTION_START_MANDATORY -> {
                if (!startForegroundSafely(false)) return Service.START_NOT_STICKY
                serviceScope.launch {
                    requestUpdatesWhenAllowed(LocationRequestMode.MANDATORY_BASE)
                }
            }
        }
        return Service.START_STICKY
    }

    override fun onDestroy() {
        debugLog(
            "SSIL_FOREGROUND_SERVICE: destroyed ${DeviceProfile.summary()} " +
                "colorOsFamily=${DeviceProfile.isColorOsFamily()} " +
                "batteryOptimizationIgnored=${isIgnoringBatteryOptimizations()}"
        )
        stopUpdates(removeForeground = false)
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("MissingPermission")
    internal suspend fun requestUpdatesWhenAllowed(mode: LocationRequestMode) {
        if (!graph.isSessionActive()) {
            stopSelf()
            return
        }
        val activeDelivery = graph.deliveryRepository.getActiveTrackingDelivery()
        if (!isLocationCollectionAllowed(activeDelivery?.status)) {
            pauseOutsideOperationalHours(activeDelivery)
            return
        }
        requestUpdates(mode)
    }

    /**
     * EN_RUTA and LLEGANDO always allow collection, whatever the schedule. For any other status,
     * including null, the stored schedule decides, or the default one when none is stored.
     */
    internal suspend fun isLocationCollectionAllowed(status: DeliveryStatus?): Boolean {
        val statusAllowsOperationalCollection = status == DeliveryStatus.EN_RUTA ||
            status == DeliveryStatus.LLEGANDO
        if (statusAllowsOperationalCollection) return true
        val workSchedule = graph.appPreferencesStore.workSchedule.first()
        return DriverWorkSchedule.isTrackingRequiredNow(workSchedule ?: DriverWorkSchedule.defaultConfig())
    }

    /**
     * operationId takes pickupId, then id, then "none". With no delivery the type is logged as
     * IDLE_DRIVER.
     */
    internal fun pauseOutsideOperationalHours(activeDelivery: DeliveryStop? = null) {
        val operationId = activeDelivery?.pickupId ?: activeDelivery?.id ?: "none"
        val operationType = activeDelivery?.operationType?.name ?: "IDLE_DRIVER"
        debugLog("LOCATION_UPLOAD_SKIPPED_NO_ACTIVE_ROUTE operationId=$operationId operationType=$operationType reason=OUTSIDE_OPERATIONAL_HOURS")
        debugLog("LOCATION_UPLOAD_SKIPPED_OUTSIDE_HOURS operationId=$operationId operationType=$operationType")
        // The block reason is persisted in a NonCancellable launch, and stopUpdates then ends the
        // foreground service.
        serviceScope.launch(NonCancellable) {
            graph.appPreferencesStore.markTrackingStartBlocked("OUTSIDE_OPERATIONAL_HOURS")
        }
        stopUpdates()
    }

    @SuppressLint("MissingPermission")
    private fun requestUpdates(mode: LocationRequestMode) {
        if (!graph.isSessionActive()) {
            stopSelf()
            return
        }
        if (isDebuggable) {
            testObserver?.invoke("LOGICAL_REQUEST", mode.name)
        }
        val fineGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarseGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (!fineGranted && !coarseGranted) {
            handleForegroundStartBlocked(
                reason = TrackingStartBlockedReason.MISSING_LOCATION_PERMISSION,
                throwable = null
            )
            return
        }

        // A request for the mode already held returns here, so the provider is not re-registered.
        // stopUpdates and the blocked handler reset the mode to null, which lets the next call
        // register again.
        if (currentRequestMode == mode) return

        // Setting the minimum interval equal to the interval keeps the provider from delivering
        // fixes faster than the mode asks.
        val request = LocationRequest.Builder(mode.priority, mode.intervalMillis)
            .setMinUpdateIntervalMillis(mode.intervalMillis)
            .build()

        @Suppress("MissingPermission")
        try {
            // Removing first leaves the callback tied only to the new request.
            fusedLocationClient.removeLocationUpdates(locationCallback)
            fusedLocationClient.requestLocationUpdates(
                request,
                locationCallback,
                mainLooper
            )
            // The mode is recorded only after requestLocationUpdates returns without throwing.
            currentRequestMode = mode
            debugLog(
                "LOCATION_SERVICE_STARTED mode=${mode.name} intervalMs=${mode.intervalMillis}"
            )
        } catch (securityException: SecurityException) {
            handleForegroundStartBlocked(
                reason = TrackingStartBlockedReason.MISSING_LOCATION_PERMISSION,
                throwable = securityException
            )
        } catch (runtimeException: RuntimeException) {
            handleForegroundStartBlocked(
                reason = TrackingStartBlockedReason.UNKNOWN,
                throwable = runtimeException
            )
        }
    }

    /**
     * removeForeground=false is used by onDestroy, where the service is already ending, so
     * stopForeground and stopSelf are skipped there.
     */
    private fun stopUpdates(removeForeground: Boolean = true) {
        // Removal may throw; the failure is ignored.
        runCatching { fusedLocationClient.removeLocationUpdates(locationCallback) }
        currentRequestMode = null
        // NonCancellable detaches this job from serviceScope. onDestroy calls this before
        // serviceScope.cancel(), so the flag write still completes.
        serviceScope.launch(NonCancellable) {
            if (graph.isSessionActive()) {
                graph.appPreferencesStore.markTrackingServiceActive(false)
            }
        }
        if (removeForeground) {
            runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
            stopSelf()
        }
        debugLog(
            "LOCATION_SERVICE_STOPPED removeForeground=$removeForeground networkType=${resolveNetworkType()} " +
                "foregroundServiceActive=${!removeForeground}"
        )
    }

    @SuppressLint("MissingPermission")
    private fun startForegroundSafely(requireBackgroundLocation: Boolean): Boolean {
        val requiredPermissionMissing = TrackingRuntimePermissions.firstBlockedReason(this, requireBackgroundLocation)
        if (requiredPermissionMissing != null) {
            handleForegroundStartBlocked(requiredPermissionMissing, throwable = null)
            return false
        }
        try {
            // On success the service is flagged active and any earlier start block is cleared.
            // This coroutine is cancellable, unlike the failure writes.
            startForeground(NOTIFICATION_ID, buildNotification())
            serviceScope.launch {
                graph.appPreferencesStore.markTrackingServiceActive(true)
                // A successful foreground start clears any previously recorded start block.
                graph.appPreferencesStore.clearTrackingStartBlocked()
            }
            debugLog(
                "LOCATION_SERVICE_FOREGROUND_STARTED networkType=${resolveNetworkType()} " +
                    "batteryOptimizationIgnored=${isIgnoringBatteryOptimizations()} " +
                    "foregroundServiceActive=true"
            )
            return true
        } catch (securityException: SecurityException) {
            handleForegroundStartBlocked(
                reason = TrackingStartBlockedReason.MISSING_LOCATION_PERMISSION,
                throwable = securityException
            )
        } catch (illegalStateException: IllegalStateException) {
            handleForegroundStartBlocked(
                reason = TrackingStartBlockedReason.FGS_NOT_ALLOWED,
                throwable = illegalStateException
            )
        } catch (runtimeException: RuntimeException) {
            // Any other runtime exception counts as FGS_NOT_ALLOWED only when its simple class
            // name matches; otherwise the reason is UNKNOWN.
            val fgsNotAllowed = runtimeException.javaClass.simpleName ==
                "ForegroundServiceStartNotAllowedException"
            handleForegroundStartBlocked(
                reason = if (fgsNotAllowed) {
                    TrackingStartBlockedReason.FGS_NOT_ALLOWED
                } else {
                    TrackingStartBlockedReason.UNKNOWN
                },
                throwable = runtimeException
            )
        }
        return false
    }

    /**
     * Shared failure path. It logs the reason, drops the provider registration, resets the mode,
     * persists the reason and an inactive flag, removes the notification and stops the service.
     * Removal failures are ignored.
     */
    private fun handleForegroundStartBlocked(
        reason: TrackingStartBlockedReason,
        throwable: Throwable?
    ) {
        val reasonStorageValue = reason.storageValue
        debugError(
            "SSIL_FOREGROUND_SERVICE: start failed reason=$reasonStorageValue message=${throwable?.message.orEmpty().sanitizeForLog()}",
            throwable
        )
        runCatching { fusedLocationClient.removeLocationUpdates(locationCallback) }
        currentRequestMode = null
        serviceScope.launch(NonCancellable) {
            graph.appPreferencesStore.markTrackingStartBlocked(reasonStorageValue)
            graph.appPreferencesStore.markTrackingServiceActive(false)
        }
        runCatching { stopForeground(STOP_FOREGROUND_REMOVE) }
        stopSelf()
    }

    /**
     * Returns the distance in meters to the auto-arrival candidate, or null when the fix is too
     * inaccurate, there is no candidate, or coordinates are missing. A fix without an accuracy
     * value is accepted.
     */
    internal suspend fun evaluateAutoArrival(location: Location): Float? {
        // Reject a low-quality fix before it can satisfy the arrival radius or
        // advance the stable-window streak.
        val accuracyMeters = if (location.hasAccuracy()) location.accuracy else null
        if (accuracyMeters != null && accuracyMeters > AppConfig.arrivalTriggerMaxAccuracyMeters) {
            debugLog(
                "Llegada automática esperando mejor precisión " +
                    "accuracy=${accuracyMeters.toInt()}m max=75m"
            )
            return null
        }
        // When no candidate exists, every pending streak is cleared, not just one.
        val delivery = graph.deliveryRepository.getAutoArrivalCandidate()
            ?: run {
                arrivalStableSinceByDeliveryId.clear()
                return null
            }

        // An already-triggered delivery still reports its distance, which lets callers keep
        // choosing a mode, but it never fires again.
        if (delivery.id in autoArrivalTriggeredIds) {
            return distanceToCandidate(
                lat = location.latitude,
                lng = location.longitude,
                destinationLat = delivery.lat,
                destinationLng = delivery.lng
            )
        }

        val destinationLat = delivery.lat ?: return null
        val destinationLng = delivery.lng ?: return null
        val distanceMeters = distanceToCandidate(
            lat = location.latitude,
            lng = location.longitude,
            destinationLat = destinationLat,
            destinationLng = destinationLng
        ) ?: return null

        debugLog(
            "Llegada automática deliveryId=${delivery.id.takeLast(6)} distance=${distanceMeters.toInt()}m threshold=100m accuracy=${accuracyMeters?.toInt() ?: -1}m"
        )

        // Leaving the radius resets that delivery's streak, so the stable window must be met
        // without a break.
        if (distanceMeters > AppConfig.arrivalTriggerRadiusMeters) {
            arrivalStableSinceByDeliveryId.remove(delivery.id)
            return distanceMeters
        }

        // Worked case: if the first fix inside the radius is at t=1000 and the stability window is
        // S ms, a fix at t=1000+S-1 only returns the distance, and the first fix at or after
        // t=1000+S triggers.
        val now = System.currentTimeMillis()
        val stableSince = arrivalStableSinceByDeliveryId.getOrPut(delivery.id) { now }
        if (now - stableSince < AppConfig.arrivalTriggerStabilityMillis) {
            return distanceMeters
        }

        // add returns false if another coroutine triggered this delivery first, so the status
        // update runs at most once per id.
        if (!autoArrivalTriggeredIds.add(delivery.id)) {
            return distanceMeters
        }

        arrivalStableSinceByDeliveryId.remove(delivery.id)
        graph.deliveryRepository.updateStatus(delivery.id, DeliveryStatus.LLEGANDO)
        debugLog("Llegada automática activada deliveryId=${delivery.id.takeLast(6)}")
        return distanceMeters
    }

    /**
     * With no active delivery, the repository's current context is returned. A delivery whose
     * context differs from the current one starts tracking with it. If the delivery yields no
     * context, the current one is kept.
     */
    internal suspend fun resolveTrackingContext(activeDelivery: DeliveryStop?): TrackingContext? {
        if (activeDelivery == null) {
            return graph.trackingRepository.activeContext.value
        }
        val context = activeDelivery.toTrackingContext()
        val current = graph.trackingRepository.activeContext.value
        if (context != null && context != current) {
            graph.trackingRepository.startTracking(context)
            return context
        }
        return context ?: current
    }

    /**
     * Goes straight to requestUpdates, so the session and permission checks and the same-mode
     * no-op apply, but the operational-hours gate does not.
     */
    internal fun updateRequestMode(mode: LocationRequestMode) {
        requestUpdates(mode)
    }

    /**
     * Distance wins over speed. A fix within the near-stop distance gives NEAR_STOP even at rest,
     * speed at or below 1 m/s gives IDLE (1.0 counts as idle), and 1.5 m/s with no distance gives
     * NORMAL.
     */
    internal fun resolveRequestMode(
        distanceToActiveDelivery: Float?,
        speedMetersPerSecond: Float?
    ): LocationRequestMode = when {
        distanceToActiveDelivery != null && distanceToActiveDelivery <= AppConfig.nearStopDistanceMeters -> LocationRequestMode.NEAR_STOP
        speedMetersPerSecond != null && speedMetersPerSecond <= 1f -> LocationRequestMode.IDLE
        else -> LocationRequestMode.NORMAL
    }

    /**
     * Returns null if either destination coordinate is missing. Otherwise Location.distanceBetween
     * writes the distance in meters into element 0 of the one-slot array.
     */
    private fun distanceToCandidate(
        lat: Double,
        lng: Double,
        destinationLat: Double?,
        destinationLng: Double?
    ): Float? {
        if (destinationLat == null || destinationLng == null) return null
        val distanceMeters = FloatArray(1)
        Location.distanceBetween(
            lat,
            lng,
            destinationLat,
            destinationLng,
            distanceMeters
        )
        return distanceMeters.firstOrNull()
    }

    /**
     * Used only for log text. Wi-Fi is checked first, so a network with both Wi-Fi and cellular
     * transports reports WIFI.
     */
    internal fun resolveNetworkType(): String {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "UNKNOWN"
        val network = connectivityManager.activeNetwork ?: return "NONE"
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "UNKNOWN"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }

    private fun buildNotification(): Notification {
        // Tapping the notification opens the app's launch activity. When the package has no launch
        // intent, the content intent is null and the tap does nothing.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = launchIntent?.let {
            PendingIntent.getActivity(
                this,
                0,
                it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("SSIL activo: compartiendo ubicación")
            .setContentText("Mantén la app activa durante tu horario operativo.")
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Both the vehicle id and the driver id are required. The route id may be null, and the label
     * defaults to "Ruta activa".
     */
    private fun Intent.toTrackingContext(): TrackingContext? {
        val vehicleId = getStringExtra(EXTRA_VEHICLE_ID) ?: return null
        val driverId = getStringExtra(EXTRA_DRIVER_ID) ?: return null
        return TrackingContext(
            vehicleId = vehicleId,
            driverId = driverId,
            routeId = getStringExtra(EXTRA_ROUTE_ID),
            routeLabel = getStringExtra(EXTRA_ROUTE_LABEL) ?: "Ruta activa"
        )
    }

    /**
     * Creating a channel that already exists does not change its importance, so calling this in
     * every onCreate is harmless. IMPORTANCE_LOW shows the notification without sound.
     */
    private fun createChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.tracking_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.tracking_notification_channel_description)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Both logging helpers write only in debuggable builds.
     */
    internal fun debugLog(message: String) {
        if (!isDebuggable) return
        Log.d(LOG_TAG, message)
    }

    internal fun debugError(message: String, throwable: Throwable? = null) {
        if (!isDebuggable) return
        Log.e(LOG_TAG, message, throwable)
    }

}
