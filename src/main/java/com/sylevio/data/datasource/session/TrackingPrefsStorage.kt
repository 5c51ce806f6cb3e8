/*
 * Persists the driver's tracking context and state in private preferences and mirrors both in
 * state flows loaded once at construction. Writes use apply, so the flows update immediately while
 * the disk write completes in the background.
 */
package com.sylevio.data.datasource.session

import android.content.Context

import com.sylevio.domain.model.TrackingContext
import com.sylevio.domain.model.TrackingState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TrackingPrefsStorage(context: Context) {
    private val prefs = context.getSharedPreferences("chofer_tracking", Context.MODE_PRIVATE)

    private val _state = MutableStateFlow(loadState())
    val state: StateFlow<TrackingState> = _state.asStateFlow()

    private val _context = MutableStateFlow(loadContext())
    val contextFlow: StateFlow<TrackingContext?> = _context.asStateFlow()

    /**
     * Writes the context and state in one edit, so they are stored as a pair.
     */
    fun save(context: TrackingContext, state: TrackingState) {
        prefs.edit()
            .putString(KEY_VEHICLE_ID, context.vehicleId)
            .putString(KEY_DRIVER_ID, context.driverId)
            .putString(KEY_ROUTE_ID, context.routeId)
            .putString(KEY_ROUTE_LABEL, context.routeLabel)
            .putString(KEY_STATE, state.name)
            .apply()
        _context.value = context
        _state.value = state
    }

    fun updateState(state: TrackingState) {
        // Changes only the state; the stored context stays as it was.
        prefs.edit().putString(KEY_STATE, state.name).apply()
        _state.value = state
    }

    fun clear() {
        // Wipes the whole file, then reports STOPPED and no context, the same values a load from
        // an empty file returns.
        prefs.edit().clear().apply()
        _state.value = TrackingState.STOPPED
        _context.value = null
    }

    private fun loadState(): TrackingState {
        return runCatching {
            // A missing or unrecognized state name falls back to STOPPED.
            TrackingState.valueOf(prefs.getString(KEY_STATE, TrackingState.STOPPED.name).orEmpty())
        }.getOrDefault(TrackingState.STOPPED)
    }

    private fun loadContext(): TrackingContext? {
        // A context is restored only when both vehicle and driver ids are stored; a route label
        // missing from the file reads as "Ruta asignada".
        val vehicleId = prefs.getString(KEY_VEHICLE_ID, null) ?: return null
        val driverId = prefs.getString(KEY_DRIVER_ID, null) ?: return null
        return TrackingContext(
            vehicleId = vehicleId,
            driverId = driverId,
            routeId = prefs.getString(KEY_ROUTE_ID, null),
            routeLabel = prefs.getString(KEY_ROUTE_LABEL, "Ruta asignada") ?: ""
        )
    }

    private companion object {
        const val KEY_VEHICLE_ID = "vehicle_id"
        const val KEY_DRIVER_ID = "driver_id"
        const val KEY_ROUTE_ID = "route_id"
        const val KEY_ROUTE_LABEL = "route_label"
        const val KEY_STATE = "tracking_state"
    }
}
