/*
 * Screen state pairing a refresh flag with the rows; defaults are not refreshing and no items.
 */
package com.sylevio.feature.route.viewmodel

data class RouteListUiState(
    val isRefreshing: Boolean = false,
    val items: List<RouteListItem> = emptyList()
)
