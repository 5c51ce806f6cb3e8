/*
 * Holds the delivery and tracking repositories together as one dependency for the driver home
 * feature.
 */
package com.sylevio.feature.driverhome.repository

import com.sylevio.domain.repository.DeliveryRepository
import com.sylevio.domain.repository.TrackingRepository

class HomeFeatureRepository(
    val deliveryRepository: DeliveryRepository,
    val trackingRepository: TrackingRepository
)
