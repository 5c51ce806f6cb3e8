/*
 * Lists each unmet tracking requirement with its Spanish title, help text and remedy category. The
 * declaration order matches the order in which `TrackingReadiness.missing` adds entries, and
 * several requirements can share one remedy.
 */
package com.sylevio.appchofer.tracking

enum class TrackingRequirement(
    val title: String,
    val help: String,
    val remedy: TrackingRemedy,
) {
    LOCATION_DISABLED("Activa la ubicación del teléfono", "En Ajustes, activa Ubicación.", TrackingRemedy.LOCATION),
    PRECISE_LOCATION(
        "Permite ubicación precisa",
        "En Permisos > Ubicación activa Usar ubicación precisa.",
        TrackingRemedy.APP_PERMISSIONS,
    ),
    /**
     * Shares the APP_PERMISSIONS remedy with PRECISE_LOCATION.
     */
    BACKGROUND_LOCATION(
        "Permite ubicación todo el tiempo",
        "En Permisos > Ubicación selecciona Permitir todo el tiempo. SSIL respeta tu horario y las operaciones en curso.",
        TrackingRemedy.APP_PERMISSIONS,
    ),
    /**
     * Covers both the notification permission and the tracking channel checks made in
     * `TrackingReadiness.resolve`.
     */
    NOTIFICATIONS(
        "Activa las notificaciones de rastreo",
        "Permite las notificaciones y los canales de rastreo y alertas de SSIL.",
        TrackingRemedy.NOTIFICATIONS,
    ),
    BATTERY_OPTIMIZED(
        "Quita la optimización de batería",
        "Selecciona SSIL > No optimizar o Sin restricciones. El rastreo puede consumir más batería.",
        TrackingRemedy.BATTERY,
    ),
    BACKGROUND_RESTRICTED(
        "Permite actividad en segundo plano",
        "En Uso de batería de SSIL permite actividad en segundo plano.",
        TrackingRemedy.APP_DETAILS,
    ),
}
