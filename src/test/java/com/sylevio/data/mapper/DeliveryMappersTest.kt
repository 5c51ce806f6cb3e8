/*
 * Checks that toEntity turns the backend's default single-delivery label into an empty string
 * while keeping a custom label unchanged.
 */
package com.sylevio.data.mapper

import com.sylevio.data.api.DeliveryApiDto
import org.junit.Assert.assertEquals
import org.junit.Test

class DeliveryMappersTest {
    private fun labelOf(backendLabel: String) =
        DeliveryApiDto(id = "d1", orderId = "o1", estatus = "PENDIENTE", deliveryLabel = backendLabel).toEntity(0, null).label

    @Test fun theCapitalisedDefaultSingleDeliveryLabelIsHiddenAndACustomOneIsKept() {
        assertEquals("", labelOf("Entrega 1 - Última"))
        assertEquals("Entrega 1 de 2", labelOf("Entrega 1 de 2"))
    }
}
