/*
 * Immutable data for one row of the route list, tied to a delivery; eta may be null.
 */
package com.sylevio.feature.route.viewmodel

data class RouteListItem(
    val deliveryId: String,
    val folio: String,
    val showFolioHeader: Boolean,
    val title: String,
    val subtitle: String,
    val status: String,
    val eta: String?,
    val isPartial: Boolean
)
