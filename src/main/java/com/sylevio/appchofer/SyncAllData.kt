package com.sylevio.appchofer

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.sylevio.data.di.DriverAppGraph

private suspend fun syncAllData(
    isSyncing: MutableState<Boolean>,
    graph: DriverAppGraph,
    context: Context
) {
    isSyncing.value = true
    // Pending changes go out before deliveries are refreshed, and a failing step skips the rest,
    // so markSyncedNow runs only after all succeed.
    runCatching {
        graph.deliveryRepository.requestPendingSync()
        graph.deliveryRepository.refreshDeliveries()
        graph.trackingRepository.restoreTracking()
        graph.appPreferencesStore.markSyncedNow()
    }.onSuccess {
        Toast.makeText(
            context,
            "Datos actualizados. Consulta los envíos pendientes.",
            Toast.LENGTH_SHORT
        ).show()
    }.onFailure { throwable ->
        Toast.makeText(
            context,
            throwable.message ?: "No fue posible sincronizar los datos",
            Toast.LENGTH_LONG
        ).show()
    }
    // Cleared after success or failure, since runCatching catches every throwable.
    isSyncing.value = false
}
