/*
 * Hosts the driver map screen as a navigation destination, giving it the caller's
 * LocationMapViewModel and driver name, and callbacks that pop the back stack, open the caller's
 * drawer or push the "route" destination.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylevio.feature.driverhome.ui.HomeDriverMapScreen
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

internal class DriverMapRoute(
    private val model: LocationMapViewModel,
    private val driverName: String,
    private val navController: NavHostController,
    private val onOpenDrawer: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both callbacks are rebuilt only when a different controller is passed, so recompositions
        // hand the screen the same lambda instances.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onRoute = remember(navController) { { navController.navigate("route") } }

        HomeDriverMapScreen(
            model,
            driverName,
            false,
            onBackClick = onBack,
            onMenuClick = onOpenDrawer,
            onDeliveriesClick = onRoute,
        )
    }
}
