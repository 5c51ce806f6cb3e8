/*
 * Rebuilds the expected tracking context from the active tracking delivery and the tracking
 * repository's current context, then compares it field by field with the given GpsContext.
 */
package com.sylevio.data.di

import com.sylevio.data.gps.GpsContext
import com.sylevio.domain.model.DeliveryStatus

// True when the GPS context still matches the active tracking delivery (or the idle driver state).
internal class GpsTrackingStartedCheck(private val graph: DriverAppGraph) : suspend (GpsContext) -> Boolean {
    override suspend operator fun invoke(context: GpsContext): Boolean {
        val delivery = graph.deliveryRepository.getActiveTrackingDelivery()
        // Only EN_RUTA or LLEGANDO count as started; with no delivery the status is null, so
        // started is false.
        val started = delivery?.status in setOf(DeliveryStatus.EN_RUTA, DeliveryStatus.LLEGANDO)
        val active = graph.trackingRepository.activeContext.value.takeIf { started }
        // The !! cannot fail because started implies a non-null delivery.
        val operation = if (started) delivery!!.operationType.name else "IDLE_DRIVER"
        // Each id must equal the delivery's only for its own operation and be null otherwise, e.g.
        // a started PICKUP needs a null deliveryId.
        return context.operationType == operation &&
            context.deliveryId == delivery?.id.takeIf { started && operation == "DELIVERY" } &&
            context.pickupId == delivery?.pickupId.takeIf { started && operation == "PICKUP" } &&
            context.purchaseId == delivery?.purchaseId.takeIf { started && operation == "PICKUP" } &&
            context.vehicleId == (delivery?.vehicleId ?: active?.vehicleId) &&
            context.routeId == (if (started) delivery?.routeId ?: active?.routeId else null)
    }
}
