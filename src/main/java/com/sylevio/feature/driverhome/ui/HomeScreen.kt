/*
 * Renders the driver's home screen, plus two thin wrappers that hand the map and notifications
 * screens their view models and callbacks. HomeScreen reads HomeViewModel.uiState as Compose
 * state. It draws a branded top bar, a greeting header with a tracking badge, an error line and
 * either an empty-state card or a pager of delivery cards. Pull-to-refresh and the empty-state
 * button both call HomeViewModel.refresh, and uiState.isRefreshing drives the spinner. The pager's
 * current page decides the "next stop" hint shown below it.
 */
package com.sylevio.feature.driverhome.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.sylevio.core.R
import com.sylevio.core.ui.components.SectionCard
import com.sylevio.domain.model.TrackingState
import com.sylevio.feature.driverhome.viewmodel.HomeViewModel
import com.sylevio.feature.driverhome.viewmodel.NotificationsViewModel
import com.sylevio.feature.location.viewmodel.LocationMapViewModel

/**
 * Opting in is needed because HorizontalPager and the Material pull-refresh APIs are marked
 * experimental. The screen recomposes whenever uiState emits.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
@Composable
fun HomeScreen(
    homeViewModel: HomeViewModel = viewModel(),
    trackingHealthLabel: String? = null,
    onMenuClick: () -> Unit,
    onPrimaryActionClick: (String?) -> Unit,
    onMapClick: () -> Unit,
    onDeliveriesClick: () -> Unit,
    onDeliveryClick: (String) -> Unit,
    onSyncClick: () -> Unit = {},
    companyName: String = ""
) {
    // The State object is kept as well as the delegated value because each DeliveryCard receives
    // this same State instance.
    val state = homeViewModel.uiState.collectAsState()
    val uiState by state
    // Background luminance of at least 0.5 counts as a light theme. A white background (1.0) shows
    // the logo untinted, while a near-black one (about 0.0) tints it light grey.
    val isLightTheme = MaterialTheme.colorScheme.background.luminance() >= 0.5f
    // The page count is a lambda that reads the delivery list, so the pager follows the list as it
    // grows or shrinks.
    val pagerState = rememberPagerState(pageCount = { uiState.deliveries.size })

    // The indicator's refreshing flag comes from the view model, so the spinner stays up until
    // uiState.isRefreshing goes back to false.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.isRefreshing,
        onRefresh = homeViewModel::refresh
    )

    Scaffold(
        topBar = {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // The tint only applies on dark backgrounds, so the logo stays readable
                    // against them.
                    Image(
                        painter = painterResource(R.drawable.ssil_symbol),
                        contentDescription = "ACME",
                        modifier = Modifier.width(100.dp),
                        colorFilter = if (isLightTheme) null else ColorFilter.tint(Color(0xFFF4F4F5))
                    )
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // With a blank companyName the two lines read "App Chofer" / "Tu jornada".
                        // With a name set they read the company name / "App Chofer".
                        Text(
                            text = if (companyName.isBlank()) "App Chofer" else companyName,
                            style = MaterialTheme.typography.titleSmall
                        )
                        Text(
                            text = if (companyName.isBlank()) "Tu jornada" else "App Chofer",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .pullRefresh(pullRefreshState),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(22.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // ── Cabecera inicial
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The vehicle name is always shown in upper case.
                    Text(
                        text = uiState.summary.vehicleDisplayName.uppercase(),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // A blank driver name falls back to "Chofer", giving "Buen día, Chofer.".
                    Text(
                        text = "Buen día, ${uiState.summary.driverDisplayName.ifBlank { "Chofer" }}.",
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Tapping the tracking badge calls onSyncClick, which does nothing by default.
                    TextButton(onClick = onSyncClick) {
                        // A non-null trackingHealthLabel from the caller takes precedence over the
                        // label derived from the summary's TrackingState.
                        Text(
                            text = trackingHealthLabel ?: uiState.summary.trackingState.toBadgeLabel()
                        )
                    }
                }

                // The error line appears only while uiState.error is non-null.
                if (uiState.error != null) {
                    Text(
                        text = uiState.error.orEmpty(),
                        color = MaterialTheme.colorScheme.error
                    )
                }

                // With no deliveries, the pager and "next stop" row are replaced by this card.
                if (uiState.deliveries.isEmpty()) {
                    SectionCard(
                        title = "Todo al día",
                        subtitle = "Aquí aparecerá tu siguiente entrega o recolección."
                    ) {
                        // The button is disabled during a refresh, so a second refresh cannot be
                        // started from it meanwhile.
                        TextButton(
                            onClick = homeViewModel::refresh,
                            enabled = !uiState.isRefreshing
                        ) {
                            Text("Actualizar")
                        }
                    }
                } else {
                    // ── Carrusel de paradas ───────────────────────────
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxWidth(),
                        pageSpacing = 16.dp,
                        key = { uiState.deliveries[it].deliveryId }
                    ) { page ->
                        DeliveryCard(
                            card = uiState.deliveries[page],
                            onDeliveryClick = onDeliveryClick,
                            page = page,
                            state = state
                        )
                    }

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // This looks up the delivery after the visible page. With 3 deliveries on
                        // page 2, index 3 gives null and "Última parada" is shown. On page 0,
                        // index 1 names the next stop as a pickup or delivery from its isPickup
                        // flag.
                        val nextDelivery = uiState.deliveries.getOrNull(pagerState.currentPage + 1)
                        Text(
                            text = if (nextDelivery != null) {
                                "Después: ${if (nextDelivery.isPickup) "una recolección" else "una entrega"}"
                            } else {
                                "Última parada"
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.weight(1f)
                        )
                        // Opening the full route is left to the caller through onDeliveriesClick.
                        TextButton(onClick = onDeliveriesClick) { Text("Abrir ruta completa") }
                    }
                    // The swipe hint only appears when there is more than one stop to swipe to.
                    if (uiState.deliveries.size > 1) {
                        Text(
                            text = "Desliza para ver otra parada",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            // The indicator is declared after the scrolling column inside the Box, so it draws on
            // top of the content at the top centre.
            PullRefreshIndicator(
                refreshing = uiState.isRefreshing,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * Delega toda la UI y lógica del mapa a DriverMapScreen.
 */
@Composable
fun HomeDriverMapScreen(
    locationMapViewModel: LocationMapViewModel,
    driverName: String,
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    onMenuClick: (() -> Unit)? = null,
    onDeliveriesClick: () -> Unit
) {
    // Every argument is passed through unchanged, so this wrapper adds no behaviour of its own.
    DriverMapScreen(
        locationMapViewModel = locationMapViewModel,
        driverName = driverName,
        showBackButton = showBackButton,
        onBackClick = onBackClick,
        onMenuClick = onMenuClick,
        onDeliveriesClick = onDeliveriesClick
    )
}

/**
 * The only extra here is the default NotificationsViewModel from viewModel(), scoped to the
 * current ViewModelStoreOwner. All callbacks go straight to NotificationsScreen.
 */
@Composable
fun HomeNotificationsScreen(
    notificationsViewModel: NotificationsViewModel = viewModel(),
    onMenuClick: () -> Unit,
    onNotificationClick: (operationId: String?, operationType: String?) -> Unit
) {
    NotificationsScreen(
        notificationsViewModel = notificationsViewModel,
        onMenuClick = onMenuClick,
        onNotificationClick = onNotificationClick
    )
}

/**
 * Maps the summary's tracking state to the Spanish badge text. The when has no else branch, so
 * adding a TrackingState value stops compilation until a label is added here.
 */
private fun TrackingState.toBadgeLabel(): String = when (this) {
    TrackingState.ACTIVE -> "Rastreo activo"
    TrackingState.PAUSED -> "Rastreo pausado"
    TrackingState.STOPPED -> "Sin ruta en seguimiento"
}
