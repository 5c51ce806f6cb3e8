/*
 * Answers fused location calls from LocationManager's GPS provider alone, unlike Play services,
 * which fuses several sources.
 */
package com.sylevio.stubs.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Google Play services' fused location under Robolectric (which has no Play services):
 * the client hands out what the device's LocationManager reports on its GPS provider (set it with
 * ShadowLocationManager.simulateLocation). Registered for every test in robolectric.properties.
 * Covers what the app calls: requestLocationUpdates(request, callback, looper),
 * removeLocationUpdates(callback), lastLocation and getCurrentLocation; the rest answer empty.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = standIn(context)

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = standIn(activity)

        private val listeners = HashMap<LocationCallback, LocationListener>()

        private fun standIn(context: Context): FusedLocationProviderClient {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            fun last(): Location? = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java),
            ) { proxy, method, args ->
                val arg0 = args?.firstOrNull()
                when {
                    method.name == "requestLocationUpdates" && args?.getOrNull(1) is LocationCallback -> {
                        val callback = args[1] as LocationCallback
                        listeners.remove(callback)?.let(manager::removeUpdates)
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        listeners[callback] = listener
                        // Only the request's interval is used; its priority is ignored and the
                        // minimum distance is always 0, unlike Play services.
                        manager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            (arg0 as LocationRequest).intervalMillis,
                            0f,
                            listener,
                            args.getOrNull(2) as? Looper ?: Looper.getMainLooper(),
                        )
                        Tasks.forResult(null)
                    }
                    method.name == "removeLocationUpdates" && arg0 is LocationCallback -> {
                        listeners.remove(arg0)?.let(manager::removeUpdates)
                        Tasks.forResult(null)
                    }
                    // getCurrentLocation returns the last known GPS fix at once, where Play
                    // services may compute a new fix.
                    method.name == "getLastLocation" || method.name == "getCurrentLocation" -> Tasks.forResult(last())
                    method.name == "toString" -> "FusedLocationStandIn"
                    method.name == "hashCode" -> System.identityHashCode(proxy)
                    method.name == "equals" -> proxy === arg0
                    // Any other call that returns a Task succeeds with null and does nothing.
                    method.returnType == com.google.android.gms.tasks.Task::class.java -> Tasks.forResult(null)
                    else -> null
                }
            } as FusedLocationProviderClient
        }
    }
}
