/*
 * Holds the app's fixed settings: the API base address, the JSON list of companies accepted for QR
 * enrollment, and the time, distance and accuracy thresholds for location updates, arrival
 * detection and tracking alerts. Members marked const are inlined at compile time, so code that
 * reads them must be rebuilt after a change.
 */
package com.sylevio.core.config

object AppConfig {
    val baseUrl: String = "http://127.0.0.1:18886/api/"
    /**
     * Empresas autorizadas para el ingreso por QR (JSON de EnrollmentTrust).
     */
    const val trustedCompaniesJson: String = "[{\"instanceId\":\"santa-isabel\",\"companyName\":\"Example Materials\",\"apiUrl\":\"https://tenant-a.example/api/\"},{\"instanceId\":\"tenant-b\",\"companyName\":\"Example Supply\",\"apiUrl\":\"https://tenant-b.example/api/\"}]"
    val googleMapsApiKey: String = ""
    /**
     * This value is in seconds, while the interval constants below are in milliseconds.
     */
    val locationIntervalSeconds: Long = 10
    const val normalLocationUpdateIntervalMillis: Long = 5_000
    const val loggedInLocationUpdateIntervalMillis: Long = 15_000
    const val mandatoryLocationUpdateIntervalMillis: Long = 15_000
    const val nearStopLocationUpdateIntervalMillis: Long = 3_000
    const val idleLocationUpdateIntervalMillis: Long = 5_000
    const val nearStopDistanceMeters: Float = 300f
    const val arrivalTriggerRadiusMeters: Float = 100f
    const val arrivalTriggerMaxAccuracyMeters: Float = 75f
    const val arrivalTriggerStabilityMillis: Long = 7_000
    const val trackingStaleThresholdMillis: Long = 90_000
    const val trackingDisconnectGraceMillis: Long = 90_000
    /**
     * 15 * 60,000 gives 900,000 ms, which is 15 minutes, and the L suffix makes the result a Long.
     */
    const val trackingAlertRepeatMillis: Long = 15 * 60_000L
    val trackingEndpointPath: String = ""
}
