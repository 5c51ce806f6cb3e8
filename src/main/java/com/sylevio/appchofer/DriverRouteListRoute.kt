/*
 * Shows the driver's delivery list through a RouteListViewModel over a RouteFeatureRepository
 * wrapping the graph's delivery repository; tapping a delivery pushes its destination and back
 * pops the stack.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.route.repository.RouteFeatureRepository
import com.sylevio.feature.route.ui.RouteListScreen
import com.sylevio.feature.route.viewmodel.RouteListViewModel

internal class DriverRouteListRoute(
    private val graph: DriverAppGraph,
    private val navController: NavHostController,
    private val onOpenDrawer: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The factory is consulted only when no model exists yet for the current owner, after
        // which the stored model is returned.
        val model: RouteListViewModel = viewModel(factory = RouteListViewModel.factory(
            RouteFeatureRepository(graph.deliveryRepository),
        ))
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Remembered per controller so the list keeps a stable click lambda; only the id is passed
        // to Destinations.delivery here.
        val onDeliveryClick = remember(navController) {
            {
                    deliveryId: String ->
                navController.navigate(Destinations.delivery(deliveryId))
            }
        }

        RouteListScreen(
            model,
            false,
            onBackClick = onBack,
            onMenuClick = onOpenDrawer,
            onDeliveryClick = onDeliveryClick,
        )
    }
}
