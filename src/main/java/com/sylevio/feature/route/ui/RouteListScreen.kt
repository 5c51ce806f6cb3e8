package com.sylevio.feature.route.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.feature.route.viewmodel.RouteListViewModel

/**
 * Both opt-ins are needed: pullRefresh is experimental in Material, and TopAppBar in Material3.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun RouteListScreen(
    routeListViewModel: RouteListViewModel = viewModel(),
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    onDeliveryClick: (String) -> Unit,
) {
    val uiState by routeListViewModel.uiState.collectAsState()
    // The refreshing flag comes from uiState, so the spinner stays until the view model clears
    // isRefreshing, not until the gesture ends.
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
                // The Column scrolls even when its content is short, because pullRefresh reacts
                // only to nested scroll events from a scrollable child; without verticalScroll the
                // pull gesture would do nothing.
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
                        RouteListContent(
                            uiState = uiState,
                            onDeliveryClick = onDeliveryClick,
                        )
                    }
                }

                // Declared after the Column so it draws above the content, pinned to the top of
                // the padded Box.
                PullRefreshIndicator(
                    refreshing = uiState.isRefreshing,
                    state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                )
            }
        },
    )
}
