/*
 * Checks driver-facing formatting: the status label a stop shows, which depends on its operation
 * type and partial flag, and ISO timestamps rendered in the device zone.
 */
package com.sylevio.core.util

import com.sylevio.core.stopOf
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.OperationType.PICKUP
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FormattersTest {
    @Test
    fun driverStatusLabelsWordPickupsAndPartialDeliveries() {
        // Pickups reword the statuses as Recolectado and En ruta a recolección, while ASIGNADO
        // reads the same as for deliveries.
        assertEquals("Recolectado", stopOf(DeliveryStatus.ENTREGADO, PICKUP).toDriverStatusLabel())
        assertEquals("Recolectado parcial", stopOf(DeliveryStatus.PARCIAL, PICKUP).toDriverStatusLabel())
        assertEquals("No recolectado", stopOf(DeliveryStatus.NO_ENTREGADO, PICKUP).toDriverStatusLabel())
        assertEquals("En ruta a recolección", stopOf(DeliveryStatus.EN_RUTA, PICKUP).toDriverStatusLabel())
        assertEquals("Asignado", stopOf(DeliveryStatus.ASIGNADO, PICKUP).toDriverStatusLabel())
        assertEquals("Entrega parcial", stopOf(DeliveryStatus.PARCIAL).toDriverStatusLabel())
        // The partial flag turns ENTREGADO into the partial delivery label too.
        assertEquals("Entrega parcial", stopOf(DeliveryStatus.ENTREGADO, isPartialDelivery = true).toDriverStatusLabel())
        assertEquals("Entregado", stopOf(DeliveryStatus.ENTREGADO).toDriverStatusLabel())
        assertEquals("En preparación", stopOf(DeliveryStatus.EN_PREPARACION).toDriverStatusLabel())
    }

    @Test
    fun etaShowsHoursAndMinutesInTheDeviceZoneAndNullWhenUnreadable() {
        val saved = TimeZone.getDefault()
        // The default zone is JVM-wide, so it is set for these checks and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"))
        try {
            // 15:05Z is 09:05 in Mexico City, which is UTC-6 in June 2024.
            assertEquals("09:05", formatEta("2024-06-03T15:05:00Z"))
            assertEquals("03/06/2024 09:05", formatDateTime("2024-06-03T15:05:00Z"))
            assertNull(formatEta(null))
            // A timestamp without an offset is handled like a missing one and gives null.
            assertNull(formatEta("2024-06-03T15:05:00"))
        } finally {
            TimeZone.setDefault(saved)
        }
    }
}
