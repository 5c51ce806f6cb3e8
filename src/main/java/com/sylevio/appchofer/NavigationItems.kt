/*
 * Draws the three top-level entries of a navigation bar row, each a route string paired with a
 * Spanish label. Each entry's icon comes from NavItemIcon, its text from NavItemLabel, and a click
 * calls navigateTopLevel on the given controller.
 */
package com.sylevio.appchofer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.sylevio.core.ui.components.DriverIcon
import com.sylevio.core.ui.components.DriverIconKind

@Composable
internal fun RowScope.NavigationItems(
    currentRoute: String?,
    navController: NavHostController
) {
    val items = listOf(
        "home" to "Inicio",
        "route" to "Mi ruta",
        "settings" to "Mi cuenta"
    )

    // A tab is also selected for its child routes: "map" marks the route tab, and "sync",
    // "notifications" or "issue" mark "settings". A null currentRoute marks none.
    items.forEach { (route, label) ->
        val selected = currentRoute == route ||
            (route == "route" && currentRoute == "map") ||
            (
                route == "settings" &&
                    currentRoute in listOf(
                        "sync",
                        "notifications",
                        "issue"
                    )
                )
        // The click lambda is remembered per controller and route, so recomposition reuses it.
        NavigationBarItem(
            selected = selected,
            onClick = remember(navController, route) { { navController.navigateTopLevel(route) } },
            icon = { NavItemIcon(route) },
            label = { NavItemLabel(label) }
        )
    }
}

@Composable
internal fun NavItemIcon(route: String) {
    // Every route other than "home" and "route" gets the account icon.
    DriverIcon(
        when (route) {
            "home" -> DriverIconKind.HOME
            "route" -> DriverIconKind.ROUTE
            else -> DriverIconKind.ACCOUNT
        }
    )
}

@Composable
internal fun NavItemLabel(label: String) {
    Text(label)
}
