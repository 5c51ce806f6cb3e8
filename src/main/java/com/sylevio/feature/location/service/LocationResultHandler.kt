/*
 * Turns each GPS fix into an uploaded LocationSample. It reads the active delivery, stops early if
 * collection is not allowed, and treats a route as started only when the status is EN_RUTA or
 * LLEGANDO. Outside a started route, any stored tracking context is stopped and the sample is
 * tagged IDLE_DRIVER with no route or operation fields. After the upload, auto-arrival is
 * evaluated and the next request mode is chosen, which is MANDATORY_BASE whenever no route is
 * started.
 */
package com.sylevio.feature.location.service

import android.location.Location
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.GpsMeasurement
import com.sylevio.domain.model.LocationSample
import java.time.Instant

internal suspend fun DriverLocationService.handleLocationResult(
    measurement: GpsMeasurement,
    location: Location,
) {
    val activeDelivery = graph.deliveryRepository.getActiveTrackingDelivery()
    val activeStatus = activeDelivery?.status
    // When collection is disallowed, the fix is dropped: no sample is built or uploaded and the
    // request mode is not updated here.
    if (!isLocationCollectionAllowed(activeStatus)) {
        pauseOutsideOperationalHours(activeDelivery)
        return
    }
    val storedContext = graph.trackingRepository.activeContext.value
    // With no active delivery the status is null, which is not in the set, so the route counts as
    // not started.
    val operationalRouteStarted = activeDelivery?.status in setOf(
        DeliveryStatus.EN_RUTA,
        DeliveryStatus.LLEGANDO,
    )
    val activeContext = if (operationalRouteStarted) {
        resolveTrackingContext(activeDelivery)
    } else {
        // Without a started route any persisted tracking context is stale.
        if (storedContext != null) {
            // This runs on any fix that arrives while a context is stored and no route is started.
            // The logged nextMode matches the mode set at the end of this function.
            graph.trackingRepository.stopTracking()
            debugLog(
                "LOCATION_STALE_OPERATION_CONTEXT_CLEARED routeId=${storedContext.routeId ?: "none"} " +
                    "nextMode=MANDATORY_BASE",
            )
        }
        null
    }
    // The persisted context only serves as a fallback while a route is in progress.
    val sampleContext = storedContext.takeIf { operationalRouteStarted }
    // Uses the measurement's time rather than the Location's, rendered as ISO-8601 UTC; for
    // example, 0 becomes "1970-01-01T00:00:00Z".
    val recordedAt = Instant.ofEpochMilli(measurement.timeMillis).toString()
    val networkType = resolveNetworkType()
    val operationTypeForLog = activeDelivery
        ?.operationType
        ?.takeIf { operationalRouteStarted }
        ?.name
        ?: "IDLE_DRIVER"
    // Identity fields fall back from the resolved context to the delivery and then to the stored
    // context. Outside a route only the delivery's values can fill them. Speed, heading and
    // accuracy stay null when the Location lacks them.
    val sample = LocationSample(
        vehicleId = activeContext?.vehicleId ?: activeDelivery?.vehicleId ?: sampleContext?.vehicleId,
        driverId = activeContext?.driverId ?: activeDelivery?.driverId ?: sampleContext?.driverId,
        routeId = if (operationalRouteStarted) activeContext?.routeId ?: activeDelivery?.routeId ?: storedContext?.routeId else null,
        deliveryId = if (operationalRouteStarted) activeDelivery?.id else null,
        operationType = if (operationalRouteStarted) activeDelivery?.operationType else null,
        operationTypeOverride = if (operationalRouteStarted) null else "IDLE_DRIVER",
        pickupId = if (operationalRouteStarted) activeDelivery?.pickupId else null,
        purchaseId = if (operationalRouteStarted) activeDelivery?.purchaseId else null,
        networkSource = networkType,
        latitude = location.latitude,
        longitude = location.longitude,
        speedMetersPerSecond = location.speed.takeIf { location.hasSpeed() },
        headingDegrees = location.bearing.takeIf { location.hasBearing() },
        accuracyMeters = location.accuracy.takeIf { location.hasAccuracy() },
        timestampIso = recordedAt,
        measurement = measurement,
    )
    debugLog(
        "LOCATION_UPDATE_RECEIVED driverId=${sample.driverId ?: "none"} " +
            "networkType=$networkType operationId=${sample.pickupId ?: sample.deliveryId ?: "none"} " +
            "operationType=$operationTypeForLog accuracy=${sample.accuracyMeters ?: "none"} " +
            "batteryOptimizationIgnored=${isIgnoringBatteryOptimizations()} foregroundServiceActive=true " +
            "endpoint=$locationEndpoint",
    )
    debugLog(
        "LOCATION_UPLOAD_ATTEMPT driverId=${sample.driverId ?: "none"} " +
            "networkType=$networkType operationId=${sample.pickupId ?: sample.deliveryId ?: "none"} " +
            "operationType=$operationTypeForLog foregroundServiceActive=true",
    )
    val uploadResult = graph.trackingRepository.reportLocation(sample)
    if (uploadResult.isSuccess) {
        debugLog(
            "LOCATION_UPLOAD_SUCCESS driverId=${sample.driverId ?: "none"} " +
                "networkType=$networkType operationId=${sample.pickupId ?: sample.deliveryId ?: "none"} " +
                "operationType=$operationTypeForLog foregroundServiceActive=true",
        )
    }
    // An upload failure is only logged, with its message trimmed to one bounded line, so
    // auto-arrival and the mode update still run.
    uploadResult.exceptionOrNull()?.let { error ->
        debugError(
            "LOCATION_UPLOAD_FAILED driverId=${sample.driverId ?: "none"} " +
                "networkType=$networkType operationId=${sample.pickupId ?: sample.deliveryId ?: "none"} " +
                "operationType=$operationTypeForLog error=${error.message.orEmpty().sanitizeForLog()} " +
                "foregroundServiceActive=true",
            error,
        )
    }
    // Auto-arrival is evaluated on every fix, but its result only affects the mode while a route
    // is started.
    val autoArrivalResult = evaluateAutoArrival(location)
    updateRequestMode(
        if (operationalRouteStarted) {
            resolveRequestMode(
                autoArrivalResult,
                location.speed.takeIf { location.hasSpeed() },
            )
        } else {
            DriverLocationService.LocationRequestMode.MANDATORY_BASE
        },
    )
}
