/*
 * Turns a stored driver alert into a high-priority system notification that relaunches the main
 * activity with navigation extras. show checks the notification permission, makes sure the channel
 * exists, and builds a launch intent whose extras depend on whether the alert names a delivery. It
 * then posts the notification under an id derived from the alert id.
 */
package com.sylevio.data.repository

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.sylevio.core.navigation.AppLaunchContract
import com.sylevio.data.datasource.local.entity.DriverNotificationEntity

/**
 * Shows an incoming alert as a system notification; a tap opens the app on the alert's operation,
 * or on the notification inbox when the alert names none.
 */
internal class DriverAlertNotifier(private val context: Context) {
    /**
     * Below Android 13 there is no runtime check, and posting goes ahead.
     */
    fun show(notification: DriverNotificationEntity) {
        // Without the runtime permission (Android 13+) the alert stays in the inbox only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        // This runs on every show. Creating a channel whose id already exists does not reset the
        // importance the user set, so this only ensures the channel exists before the first post.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Alertas operativas", NotificationManager.IMPORTANCE_HIGH)
        )
        val intent = Intent().setClassName(context.packageName, "com.sylevio.appchofer.MainActivity").apply {
            // NEW_TASK is needed because context need not be an activity. CLEAR_TOP clears
            // activities above an existing instance instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Null, empty and whitespace-only ids all open the inbox. For example, deliveryId "  "
            // goes to DESTINATION_NOTIFICATIONS.
            if (notification.deliveryId.isNullOrBlank()) {
                putExtra(AppLaunchContract.EXTRA_DESTINATION, AppLaunchContract.DESTINATION_NOTIFICATIONS)
            } else {
                putExtra(AppLaunchContract.EXTRA_DESTINATION, AppLaunchContract.DESTINATION_DELIVERY)
                putExtra(AppLaunchContract.EXTRA_DELIVERY_ID, notification.deliveryId)
                // operationType is passed as stored, even when null.
                putExtra(AppLaunchContract.EXTRA_OPERATION_TYPE, notification.operationType)
            }
        }
        // One notification and one PendingIntent per alert id, so a repeated event replaces its own.
        val requestCode = notification.id.hashCode()
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing PendingIntent with the
        // same request code. Android 12+ requires a mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The same requestCode serves as the notification id. Auto-cancel removes the notification
        // once tapped, and the big-text style shows the whole message when expanded.
        NotificationManagerCompat.from(context).notify(
            requestCode,
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        )
    }

    private companion object {
        /**
         * Posted alerts and the user's channel settings are tied to this id. A new id creates a
         * separate channel.
         */
        const val CHANNEL_ID = "ssil_driver_alerts"
    }
}
