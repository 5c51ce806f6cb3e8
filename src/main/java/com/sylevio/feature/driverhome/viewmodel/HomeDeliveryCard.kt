/*
 * Immutable value holding one delivery's text labels and boolean flags; as a data class, it gets
 * field-based equality and copy, so cards can be compared or adjusted one field at a time.
 */
package com.sylevio.feature.driverhome.viewmodel

data class HomeDeliveryCard(
    val deliveryId: String,
    val folio: String,
    val label: String,
    val customerName: String,
    val address: String,
    val statusLabel: String,
    val etaLabel: String?,
    val isPartial: Boolean,
    val isPickup: Boolean,
    val isNext: Boolean,
    val hasCustomerPickedUpReference: Boolean,
    val logisticsGroupLabel: String?,
    val logisticsGroupFolios: String?,
)
