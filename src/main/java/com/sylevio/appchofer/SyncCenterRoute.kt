/*
 * Feeds the sync center screen from two repository flows, collected only while the lifecycle is at
 * least started. Syncing state and callbacks come from the caller.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.sylevio.appchofer.ui.SyncCenterScreen
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.repository.PendingSyncSummary

@Composable
fun SyncCenterRoute(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    graph: DriverAppGraph,
    isSyncing: Boolean,
    lastSyncAtMillis: Long?,
    onOpenDrawer: () -> Unit,
    onSyncRequested: () -> Unit,
) {
    // remember keyed on graph keeps the same flow across recompositions. Until the first emission,
    // the screen sees an empty list.
    val pending by remember(graph) { graph.deliveryRepository.observePendingProofPreviews() }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val pendingSyncSummary by remember(graph) { graph.deliveryRepository.observePendingSyncSummary() }
        .collectAsStateWithLifecycle(initialValue = PendingSyncSummary())
    // The count adds pending items and items needing attention, so 3 pending plus 2 needing
    // attention shows 5.
    SyncCenterScreen(
        pendingProofs = pending,
        pendingCount = pendingSyncSummary.pendingCount + pendingSyncSummary.needsAttentionCount,
        isSyncing = isSyncing,
        lastSyncAtMillis = lastSyncAtMillis,
        onMenuClick = onOpenDrawer,
        onSyncClick = onSyncRequested,
    )
}
