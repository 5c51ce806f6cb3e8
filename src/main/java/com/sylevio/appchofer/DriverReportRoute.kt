/*
 * Shows the problem-report screen over the delivery stops given at construction, with only the
 * drawer callback wired.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.sylevio.appchofer.ui.ReportProblemScreen
import com.sylevio.domain.model.DeliveryStop

/**
 * The stop list is captured when the route object is created, so the screen shows those stops.
 */
internal class DriverReportRoute(
    private val deliveries: List<DeliveryStop>,
    private val onOpenDrawer: () -> Unit,
) {
    @Composable
    operator fun invoke(
        // scope / backStackEntry requeridos pela assinatura do NavGraphBuilder;
        // esta rota não precisa deles.
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
    ) {
        ReportProblemScreen(deliveries = deliveries, onMenuClick = onOpenDrawer)
    }
}
