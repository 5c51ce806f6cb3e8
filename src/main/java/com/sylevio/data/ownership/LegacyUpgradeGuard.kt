/*
 * Inspects legacy data once, on a background IO coroutine started at construction, and publishes
 * the snapshot through a state flow that stays null until inspection finishes.
 */
package com.sylevio.data.ownership

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LegacyUpgradeGuard(context: Context) {
    private val result = MutableStateFlow<LegacyUpgradeSnapshot?>(null)
    val state: StateFlow<LegacyUpgradeSnapshot?> = result.asStateFlow()

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val snapshot = LegacyUpgradeDetector(context.applicationContext).inspect()
            result.value = snapshot
            Log.i("SSIL_LEGACY", snapshot.safeCounters().entries.joinToString(" ") { "${it.key}=${it.value}" })
        }
    }

    /**
     * False both while inspection is still running and when the finished snapshot is not ready.
     */
    val ready: Boolean get() = result.value?.ready == true
    /**
     * Suspends until the first non-null snapshot is published, and returns at once if it is
     * already set.
     */
    suspend fun await(): LegacyUpgradeSnapshot = state.filterNotNull().first()
}
