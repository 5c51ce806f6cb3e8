package com.sylevio.stubs.maps

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for Google Play services' maps host under Robolectric (which has no Play services): when
 * a map view starts, it initializes CameraUpdateFactory with a factory whose camera updates go
 * nowhere, so the app's camera moves run; the map area itself stays Play services' placeholder.
 * Registered for every run in robolectric.properties.
 */
@Implements(MapsInitializer::class)
class ShadowMapsInitializer {
    companion object {
        @JvmStatic @Implementation
        fun initialize(context: Context): Int {
            CameraUpdateFactory.zza(
                Proxy.newProxyInstance(
                    ICameraUpdateFactoryDelegate::class.java.classLoader,
                    arrayOf(ICameraUpdateFactoryDelegate::class.java),
                ) { _, method, _ -> if (method.name == "asBinder") null else ObjectWrapper.wrap(Any()) } as ICameraUpdateFactoryDelegate
            )
            return ConnectionResult.SUCCESS
        }
    }
}
