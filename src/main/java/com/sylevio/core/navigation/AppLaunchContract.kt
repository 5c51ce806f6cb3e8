/*
 * Defines shared string keys and destination values for launch parameters such as destination and
 * delivery id.
 */
package com.sylevio.core.navigation

object AppLaunchContract {
    const val EXTRA_DESTINATION = "app_destination"
    const val EXTRA_DELIVERY_ID = "app_delivery_id"
    const val EXTRA_OPERATION_TYPE = "app_operation_type"
    const val DESTINATION_NOTIFICATIONS = "notifications"
    const val DESTINATION_DELIVERY = "delivery"
}
