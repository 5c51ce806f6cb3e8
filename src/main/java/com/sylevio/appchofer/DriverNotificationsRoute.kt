/*
 * Shows the driver's notifications and turns a tap into navigation to a delivery destination built
 * from the operation's id and type, while the view model and drawer callback come from the caller.
 */
package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.sylevio.feature.driverhome.ui.HomeNotificationsScreen
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel

internal class DriverNotificationsRoute(
    private val model: NotificationsViewModel,
    private val onOpenDrawer: () -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val onDeliveryClick = remember(navController) {
            {
                    // A notification without an operation id does nothing when tapped, but a null
                    // type is still passed on to Destinations.delivery.
                    operationId: String?,
                    operationType: String?
                ->
                if (operationId != null) {
                    navController.navigate(Destinations.delivery(operationId, operationType))
                }
            }
        }

        HomeNotificationsScreen(
            notificationsViewModel = model,
            onMenuClick = onOpenDrawer,
            onNotificationClick = onDeliveryClick,
        )
    }
}
