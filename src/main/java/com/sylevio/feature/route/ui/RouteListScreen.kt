/*
 * Shows the day's route as a pull-to-refresh list of delivery cards. The screen collects `uiState`
 * from `RouteListViewModel`, and each change to that state redraws the list. A pull gesture calls
 * the view model's `refresh`, and the spinner follows `uiState.isRefreshing` until the view model
 * clears it. Tapping a card sends that item's `deliveryId` to the caller through
 * `onDeliveryClick`, so navigation is left to whoever hosts the screen.
 */
package com.sylevio.feature.route.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.feature.route.viewmodel.RouteListUiState
import com.sylevio.feature.route.viewmodel.RouteListViewModel

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun RouteListScreen(
    routeListViewModel: RouteListViewModel = viewModel(),
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    onDeliveryClick: (String) -> Unit,
) {
    // `collectAsState` subscribes to the view model's state flow, and each new value makes
    // everything that reads `uiState` draw again.
    val uiState by routeListViewModel.uiState.collectAsState()
    // The refreshing flag comes from the view model, not from the gesture, so the indicator keeps
    // spinning until `uiState.isRefreshing` turns false again.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.isRefreshing,
        onRefresh = routeListViewModel::refresh,
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { RouteListTitle() },
                navigationIcon = { RouteListNavigationIcon(showBackButton, onBackClick) },
            )
        },
        content = @Composable { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .pullRefresh(pullRefreshState),
            ) {
                // `pullRefresh` reacts to nested-scroll events, and `verticalScroll` is what
                // produces them. Without it, a pull on content shorter than the screen would not
                // start a refresh.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    SectionCard(
                        title = "Una operación a la vez",
                        subtitle = "Desliza hacia abajo para actualizar manualmente.",
                    ) {
                        // The list sits inside a single `SectionCard`, so an empty list still
                        // shows the card's title and subtitle.
                        RouteListContent(
                            uiState = uiState,
                            onDeliveryClick = onDeliveryClick,
                        )
                    }
                }

                // The indicator is declared after the `Column`, so the `Box` draws it on top of
                // the list, centred at the top edge.
                PullRefreshIndicator(
                    refreshing = uiState.isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            }
        },
    )
}

@Composable
private fun RouteListTitle() {
    Text("Ruta del día")
}

@Composable
private fun RouteListNavigationIcon(showBackButton: Boolean, onBackClick: () -> Unit) {
    // When `showBackButton` is false, the navigation slot stays empty and `onBackClick` can never
    // be called.
    if (showBackButton) {
        IconButton(onClick = onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar")
        }
    }
}

@Composable
private fun RouteListContent(
    uiState: RouteListUiState,
    onDeliveryClick: (String) -> Unit,
) {
    // An empty list shows only this message, because the `forEach` below then draws nothing.
    if (uiState.items.isEmpty()) {
        Text("No hay entregas ni recolecciones asignadas.", style = MaterialTheme.typography.bodyMedium)
    }
    uiState.items.forEach { item ->
        if (item.showFolioHeader) {
            Text(item.folio, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        }
        // The card passes `item.deliveryId`, not the folio, to the click callback.
        Card(
            onClick = { onDeliveryClick(item.deliveryId) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(item.title, style = MaterialTheme.typography.titleMedium)
                Text(item.subtitle, style = MaterialTheme.typography.bodyMedium)
                Text(item.status, style = MaterialTheme.typography.labelMedium)
                // When `eta` is null, the arrival line is left out instead of showing an empty
                // value.
                item.eta?.let { Text("Llegada estimada: $it", style = MaterialTheme.typography.bodySmall) }
                if (item.isPartial) {
                    Text("Entrega parcial", style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
