package com.sylevio.feature.route.repository

import com.sylevio.domain.repository.DeliveryRepository

/**
 * Wraps a DeliveryRepository and exposes it as a public property, adding nothing else.
 */
class RouteFeatureRepository(
    val deliveryRepository: DeliveryRepository
)
