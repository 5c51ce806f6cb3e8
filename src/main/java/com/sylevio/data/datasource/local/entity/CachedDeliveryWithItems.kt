/*
 * Pairs one cached delivery entity with its list of shipment item entities.
 */
package com.sylevio.data.datasource.local.entity

data class CachedDeliveryWithItems(
    val delivery: DeliveryEntity,

    val items: List<ShipmentItemEntity>
)
