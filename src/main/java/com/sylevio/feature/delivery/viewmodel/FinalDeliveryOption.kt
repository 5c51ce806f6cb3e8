/*
 * Declares three fixed options; reordering them changes each constant's ordinal.
 */
package com.sylevio.feature.delivery.viewmodel

enum class FinalDeliveryOption {
    ENTREGADO,
    PARCIAL,
    NO_ENTREGADO
}
