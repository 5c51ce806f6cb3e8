package com.sylevio.appchofer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.sylevio.data.di.DriverAppGraph
import com.sylevio.feature.driverhome.ui.HomeScreen
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel

import org.json.JSONArray

// File: ChoferAppDriverNavHostContent.kt
private class ChoferAppDriverNavHostContent(
    private val graph: DriverAppGraph,
    private val homeViewModel: HomeViewModel,
    private val trackingHealthLabel: String,
    private val onOpenDrawer: () -> Unit,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val apiBase = graph.apiBaseUrl
        // Company name of the issuer whose API URL matches the configured one, or "" when none matches
        val companyName = remember(apiBase) {
            runCatching {
                val issuers = JSONArray("[{\"instanceId\":\"acme-supply\",\"companyName\":\"Acme Building Supply\",\"apiUrl\":\"https://api.acme-supply.example/api/\"},{\"instanceId\":\"northwind\",\"companyName\":\"Northwind Hauling\",\"apiUrl\":\"https://northwind.example/api/\"}]")
                (0 until issuers.length())
                    .map { issuers.getJSONObject(it) }
                    .firstOrNull {
                        it.optString("apiUrl").trimEnd(*charArrayOf()) == graph.apiBaseUrl.trimEnd(*charArrayOf())
                    }
                    ?.optString("companyName") ?: ""
            }.getOrDefault("")
        }

        HomeScreen(
            homeViewModel,
            trackingHealthLabel,
            onOpenDrawer,
            { deliveryId: String? ->
                if (deliveryId != null) {
                    navController.navigate(Destinations.delivery(deliveryId))
                } else {
                    navController.navigate("route")
                }
            },
            { navController.navigate("map") },
            { navController.navigate("route") },
            { deliveryId: String -> navController.navigate(Destinations.delivery(deliveryId)) },
            { navController.navigate("sync") },
            companyName,
        )
    }
}
