package com.sylevio.appchofer

import android.content.Intent
import com.sylevio.core.navigation.AppLaunchContract
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Where a launch intent asks the app to open, once the driver shell is up. */
sealed interface PendingAppDestination {
    data class Delivery(val deliveryId: String, val operationType: String?) : PendingAppDestination
    data object Notifications : PendingAppDestination
}

/**
 * Holds one destination read from the launch extras until the shell navigates there and consumes
 * it. Intents without a known destination leave the pending one as it is.
 */
object AppLaunchRouter {
    private val pending = MutableStateFlow<PendingAppDestination?>(null)
    val pendingDestination: StateFlow<PendingAppDestination?> = pending

    fun handle(intent: Intent?) {
        val deliveryId = intent?.getStringExtra(AppLaunchContract.EXTRA_DELIVERY_ID)
        when (intent?.getStringExtra(AppLaunchContract.EXTRA_DESTINATION)) {
            AppLaunchContract.DESTINATION_NOTIFICATIONS -> pending.value = PendingAppDestination.Notifications
            AppLaunchContract.DESTINATION_DELIVERY -> if (!deliveryId.isNullOrBlank()) {
                pending.value = PendingAppDestination.Delivery(
                    deliveryId,
                    intent.getStringExtra(AppLaunchContract.EXTRA_OPERATION_TYPE),
                )
            }
        }
    }

    fun consume() {
        pending.value = null
    }
}
