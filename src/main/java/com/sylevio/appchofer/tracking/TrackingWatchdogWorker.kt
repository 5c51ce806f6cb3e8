/*
 * Runs as a WorkManager job that checks whether location tracking should run for the signed-in
 * driver, whether it is healthy, and then books its own next run. doWork passes through gates in
 * order: the legacy upgrade guard, the current owner graph and whether it accepts this work's
 * owner input, the CHOFER role, the refreshed work schedule, and whether an active route or the
 * schedule requires tracking. When tracking is required, it starts or resumes the foreground
 * tracking service. It then passes stored timestamps to TrackingAlertPolicy and acts on the
 * decision by clearing state, recording a failure start or raising a critical notification. The
 * graph field is assigned in doWork and read by showCriticalAlert, so that helper may only run
 * after the assignment.
 */
package com.sylevio.appchofer.tracking

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.sylevio.appchofer.MainActivity
import com.sylevio.core.config.AppConfig
import com.sylevio.core.config.DriverWorkSchedule
import com.sylevio.core.device.DeviceProfile
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.UserRole
import com.sylevio.feature.location.service.TrackingServiceController
import kotlinx.coroutines.flow.first

class TrackingWatchdogWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Assigned once per run at the owner-graph step; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var graph: DriverAppGraph

    /**
     * Tests the FLAG_DEBUGGABLE bit of the installed app's flags, so debugLog writes nothing in
     * non-debuggable builds.
     */
    private fun isDebuggable(): Boolean =
        (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    override suspend fun doWork(): Result {
        val driverGraph = DriverAppGraph.get(applicationContext)
        // Until the guard reports ready, the run ends as success, which WorkManager does not
        // retry, and no next watchdog run is scheduled from here.
        if (!driverGraph.legacyUpgradeGuard.await().ready) {
            return Result.success()
        }
        // With no current owner graph, the run likewise ends without rescheduling.
        graph = driverGraph.currentOwnerGraphOrNull() ?: return Result.success()
        val expectedOwner = inputData.getString("local_owner_user_id")
        // Owner id and namespace both come from the work request's input data and may be null if
        // the request lacked them; acceptsWork decides what that means.
        if (!graph.acceptsWork(
                expectedOwner,
                inputData.getString("local_owner_namespace")
            )
        ) {
            return Result.success()
        }
        val session = graph.authRepository.session.value
        // A null session also fails this test, so signed-out users and every non-CHOFER role
        // cancel the watchdog entirely instead of rescheduling it.
        if (session?.role != UserRole.CHOFER) {
            TrackingWatchdogScheduler.cancel(applicationContext)
            return Result.success()
        }

        val now = System.currentTimeMillis()
        graph.workScheduleRepository.refreshWorkSchedule()
        // The session may end while suspended, so it is re-checked after each suspension point.
        if (!graph.isSessionActive()) {
            return Result.success()
        }
        val refreshedSession = graph.authRepository.session.value
        // If the session is gone here, tracking stops, any alert notification is removed and
        // future runs are cancelled.
        if (refreshedSession == null) {
            TrackingServiceController.stop(applicationContext)
            NotificationManagerCompat.from(applicationContext).cancel(NotificationId)
            TrackingWatchdogScheduler.cancel(applicationContext)
            return Result.success()
        }
        // first() takes one snapshot of the stored schedule rather than observing later changes.
        val workSchedule = graph.appPreferencesStore.workSchedule.first()
        if (!graph.isSessionActive()) {
            return Result.success()
        }
        // For an inactive user both alert and start-blocked markers are cleared and tracking
        // stops. The next check is still booked 15 minutes out rather than cancelled, so a later
        // reactivation is noticed.
        if (!workSchedule.isUserActive) {
            graph.appPreferencesStore.clearTrackingAlert()
            graph.appPreferencesStore.clearTrackingStartBlocked()
            if (!graph.isSessionActive()) {
                return Result.success()
            }
            TrackingServiceController.stop(applicationContext)
            NotificationManagerCompat.from(applicationContext).cancel(NotificationId)
            TrackingWatchdogScheduler.schedule(applicationContext, OutOfHoursDelayMinutes, graph)
            return Result.success()
        }
        val activeDelivery = graph.deliveryRepository.getActiveTrackingDelivery()
        // A null activeDelivery yields a null status, which is not in the set, so hasActiveRoute
        // is false; only EN_RUTA and LLEGANDO count.
        val hasActiveRoute = activeDelivery?.status in setOf(DeliveryStatus.EN_RUTA, DeliveryStatus.LLEGANDO)
        val availabilityTrackingAllowed = DriverWorkSchedule.isTrackingRequiredNow(workSchedule)
        // Tracking proceeds if either condition holds; for example, an EN_RUTA delivery outside
        // schedule hours still keeps tracking on. Here neither holds, so the start is marked
        // blocked and the next check is 15 minutes away.
        if (!hasActiveRoute && !availabilityTrackingAllowed) {
            graph.appPreferencesStore.clearTrackingAlert()
            graph.appPreferencesStore.markTrackingStartBlocked("OUTSIDE_OPERATIONAL_HOURS")
            if (!graph.isSessionActive()) {
                return Result.success()
            }
            TrackingServiceController.stop(applicationContext)
            NotificationManagerCompat.from(applicationContext).cancel(NotificationId)
            debugLog(
                "LOCATION_UPLOAD_SKIPPED_NO_ACTIVE_ROUTE reason=OUTSIDE_OPERATIONAL_HOURS " +
                    "hasActiveRoute=false timezone=${workSchedule.timezone}"
            )
            debugLog(
                "LOCATION_UPLOAD_SKIPPED_OUTSIDE_HOURS hasActiveRoute=false " +
                    "timezone=${workSchedule.timezone}"
            )
            TrackingWatchdogScheduler.schedule(applicationContext, OutOfHoursDelayMinutes, graph)
            return Result.success()
        }

        // One readiness snapshot supplies the permissions, the battery exemption and the
        // missing-requirement list later used for the alert text.
        val readiness = TrackingReadiness.resolve(applicationContext)
        val permissions = readiness.permissions
        val batteryIgnored = readiness.batteryExempt
        val trackingActive = graph.appPreferencesStore.trackingServiceActive.first()
        val lastSentAt = graph.appPreferencesStore.lastLocationSentAtMillis.first()
        val storedFailureStart = graph.appPreferencesStore.trackingFailureStartedAtMillis.first()
        val lastAlertAt = graph.appPreferencesStore.lastTrackingAlertAtMillis.first()
        if (!graph.isSessionActive()) {
            return Result.success()
        }
        // permissionsReady counts every missing requirement, while the start gate below needs only
        // operational location and notifications, so the service may start while permissionsReady
        // is still false.
        val permissionsReady = readiness.missing.isEmpty()
        if (!permissions.hasOperationalLocationPermission || !permissions.hasNotifications) {
            val reason = permissions.blockedReasonForMandatoryTracking()
            graph.appPreferencesStore.markTrackingStartBlocked(reason)
            debugLog("Watchdog no inicia rastreo obligatorio: $reason")
        } else {
            // A false return is recorded as FGS_NOT_ALLOWED, but the alert evaluation below still
            // runs with the stored service state.
            val started = if (hasActiveRoute) {
                TrackingServiceController.resume(applicationContext)
            } else {
                TrackingServiceController.startMandatory(applicationContext)
            }
            if (!started) {
                graph.appPreferencesStore.markTrackingStartBlocked("FGS_NOT_ALLOWED")
                debugLog("No fue posible reactivar foreground service: FGS_NOT_ALLOWED")
            }
        }
        // Arguments are positional. The thresholds are AppConfig's (90 s, 90 s, 15 min), all in
        // milliseconds and compared against `now`. `now` was captured before the schedule refresh,
        // so elapsed times are measured from the start of this run.
        val decision = TrackingAlertPolicy.evaluate(
            now,
            true,
            permissionsReady,
            trackingActive,
            lastSentAt,
            storedFailureStart,
            lastAlertAt,
            AppConfig.trackingStaleThresholdMillis,
            AppConfig.trackingDisconnectGraceMillis,
            AppConfig.trackingAlertRepeatMillis
        )

        // PAUSED clears only the alert, while HEALTHY also clears the start-blocked marker, so a
        // block written earlier in this same run is erased when the policy reports healthy.
        when (decision.action) {
            TrackingAlertAction.PAUSED -> {
                graph.appPreferencesStore.clearTrackingAlert()
                if (!graph.isSessionActive()) {
                    return Result.success()
                }
                NotificationManagerCompat.from(applicationContext).cancel(NotificationId)
            }
            TrackingAlertAction.HEALTHY -> {
                graph.appPreferencesStore.clearTrackingAlert()
                graph.appPreferencesStore.clearTrackingStartBlocked()
                if (!graph.isSessionActive()) {
                    return Result.success()
                }
                NotificationManagerCompat.from(applicationContext).cancel(NotificationId)
                debugLog("Watchdog OK: ubicación reciente y servicio activo")
            }
            // The failure persists but has not yet met the alert conditions, or an alert was shown
            // recently. Only the failure start is saved, so later runs measure duration from the
            // same start. Integer division truncates: 89 999 ms logs as 89.
            TrackingAlertAction.DEBOUNCED,
            TrackingAlertAction.REPEAT_SUPPRESSED -> {
                decision.failureStartedAtMillis?.let { graph.appPreferencesStore.markTrackingFailureStarted(it) }
                debugLog(
                    "DRIVER_CONNECTION_WARNING_DEBOUNCED serviceActive=$trackingActive " +
                        "locationRecent=${decision.locationIsRecent} " +
                        "failureDurationSeconds=${decision.failureDurationMillis / 1_000L} " +
                        "reason=${decision.action.name}"
                )
            }
            // markTrackingAlertShown(now) stores this run's start time as the last alert time for
            // later repeat checks, even when showCriticalAlert returned early without posting.
            TrackingAlertAction.ALERT -> {
                decision.failureStartedAtMillis?.let { graph.appPreferencesStore.markTrackingFailureStarted(it) }
                debugLog(
                    "Watchdog detectó desconexión sostenida " +
                        "serviceActive=$trackingActive locationRecent=${decision.locationIsRecent} " +
                        "foreground=${permissions.hasForegroundLocation} " +
                        "background=${permissions.hasBackgroundLocation} " +
                        "notifications=${permissions.hasNotifications} " +
                        "batteryOptimizationIgnored=$batteryIgnored ${DeviceProfile.summary()} " +
                        "colorOsFamily=${DeviceProfile.isColorOsFamily()}"
                )
                showCriticalAlert(readiness.missing)
                graph.appPreferencesStore.markTrackingAlertShown(now)
                debugLog(
                    "DRIVER_CONNECTION_ALERT_PLAYED " +
                        "failureDurationSeconds=${decision.failureDurationMillis / 1_000L}"
                )
            }
        }

        // In-hours runs book the next check with 1 in the delay position, where the out-of-hours
        // paths pass 15; nothing is booked if the session ended during this run.
        if (graph.isSessionActive()) {
            TrackingWatchdogScheduler.schedule(applicationContext, 1L, graph)
        }
        return Result.success()
    }

    private fun showCriticalAlert(issues: List<TrackingRequirement>) {
        // The session can end between the decision and this call, so no alert is posted for a
        // session that is gone.
        if (!graph.isSessionActive()) return
        createCriticalChannel(applicationContext)
        // From API 33, posting needs the runtime POST_NOTIFICATIONS grant; below 33 no check is
        // made.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            debugLog("Watchdog no puede mostrar alerta: falta POST_NOTIFICATIONS")
            return
        }
        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The request code equals NotificationId, and FLAG_UPDATE_CURRENT updates the extras of an
        // existing matching PendingIntent instead of creating a second one; FLAG_IMMUTABLE is
        // required from API 31.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            NotificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The short text names only the first missing requirement, while the expanded text lists
        // every title, one per line, followed by device-specific guidance.
        val message = if (issues.isNotEmpty()) {
            "Rastreo requiere atención: ${issues.first().title}. Abre SSIL."
        } else {
            "Sin ubicación reciente confirmada. Abre SSIL y revisa señal y conexión."
        }
        val notification = NotificationCompat.Builder(applicationContext, AlertChannelId)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle("SSIL requiere atención")
            .setContentText(message)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    (
                        if (issues.isNotEmpty()) {
                            issues.joinToString(separator = "\n") { it.title }
                        } else {
                            message
                        }
                    ) + "\n" + DeviceProfile.backgroundGuidance()
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(0, 350, 200, 350))
            .setContentIntent(pendingIntent)
            .build()
        // Every alert uses the same id, so a new alert replaces the previous one and the cancel
        // calls in doWork remove it.
        NotificationManagerCompat.from(applicationContext).notify(NotificationId, notification)
        debugLog(
            "Watchdog mostró notificación crítica de rastreo ${DeviceProfile.summary()} " +
                "colorOsFamily=${DeviceProfile.isColorOsFamily()}"
        )
    }

    /**
     * Android ignores importance, sound and vibration when a channel with this id already exists,
     * so these settings take effect only when the channel is first created.
     */
    private fun createCriticalChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Builds an android.resource URI to the raw sound resource inside this app's own package.
        val soundUri = Uri.parse("android.resource://${context.packageName}/raw/ssil_tracking_alert")
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val notificationChannel = NotificationChannel(
            AlertChannelId,
            "Alertas críticas de rastreo",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Alertas cuando SSIL deja de compartir ubicación en horario laboral"
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 350, 200, 350)
            setSound(soundUri, audioAttributes)
        }
        manager.createNotificationChannel(notificationChannel)
    }

    private fun debugLog(message: String) {
        if (isDebuggable()) {
            Log.d(LogTag, message)
        }
    }

    companion object {
        /**
         * Shared by channel creation and the notification builder; the two must match for the
         * alert to use this channel's sound and vibration.
         */
        private const val AlertChannelId = "ssil_tracking_alerts"
        private const val LogTag = "ChoferTracking"
        private const val NotificationId = 4101
        /**
         * Delay passed to the scheduler when the user is inactive or no tracking is required right
         * now.
         */
        private const val OutOfHoursDelayMinutes = 15L
    }
}
