/*
 * Builds and wires the app's dependencies in two tiers: one process-wide root graph obtained
 * through get(), and owner graphs that the root creates for the session currently held by
 * SessionStorage. On the root, public getters forward to the owner graph through
 * requireOwnerGraph(). An owner graph (bound) answers from its own lazily built database, HTTP
 * stack, GPS coordinator, operation queue and repositories, all tied to the owner's namespace and
 * API URL. Only the root registers session callbacks, tears down the selected owner graph and its
 * background work on a session change, and keeps retrying device access restoration.
 */
package com.sylevio.data.di

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import androidx.work.WorkManager
import com.sylevio.core.config.AppConfig
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.data.BuildConfig
import com.sylevio.data.api.AuthApi
import com.sylevio.data.api.DeliveryApi
import com.sylevio.data.api.TrackingApi
import com.sylevio.data.datasource.session.AppPreferencesStore
import com.sylevio.data.datasource.session.SessionStorage
import com.sylevio.data.datasource.session.TrackingPrefsStorage
import com.sylevio.data.enrollment.EnrollmentCoordinator
import com.sylevio.data.enrollment.createEnrollmentCoordinator
import com.sylevio.data.gps.GpsApi
import com.sylevio.data.gps.GpsCoordinator
import com.sylevio.data.gps.GpsInstallation
import com.sylevio.data.gps.GpsRoomStore
import com.sylevio.data.gps.GpsSourceLifecycle
import com.sylevio.data.gps.RetrofitGpsTransport
import com.sylevio.data.ownership.LegacyUpgradeGuard
import com.sylevio.data.ownership.LocalOwnerSession
import com.sylevio.data.ownership.OwnerDeliveryRepository
import com.sylevio.data.ownership.OwnerNotificationRepository
import com.sylevio.data.ownership.OwnerStorageContext
import com.sylevio.data.ownership.OwnerTrackingRepository
import com.sylevio.data.ownership.tokenOwnerId
import com.sylevio.data.repository.DefaultAuthRepository
import com.sylevio.data.repository.DefaultDeliveryRepository
import com.sylevio.data.repository.DefaultNotificationRepository
import com.sylevio.data.repository.DefaultTrackingRepository
import com.sylevio.data.repository.WorkScheduleRepository
import com.sylevio.data.service.SyncScheduler
import com.sylevio.data.status.CanonicalStatusV1
import com.sylevio.data.status.OperationCapabilities
import com.sylevio.data.status.OperationCommandTransport
import com.sylevio.data.status.OperationCommandsApi
import com.sylevio.data.status.OperationQueueSync
import com.sylevio.data.status.ProofCommandStore
import com.sylevio.data.status.StatusCommandStore
import com.sylevio.domain.model.AuthSession
import com.sylevio.domain.model.GpsMeasurement
import com.sylevio.domain.repository.AuthRepository
import com.sylevio.domain.repository.DeliveryRepository
import com.sylevio.domain.repository.DriverEnrollmentRepository
import com.sylevio.domain.repository.NotificationRepository
import com.sylevio.domain.repository.TrackingRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * captured is the session object this graph serves and bound marks an owner graph. The root is
 * built with both defaulted. Owner graphs are made only by currentOwnerGraphOrNull, which hands
 * them the root's storage, auth repository and guard.
 */
class DriverAppGraph private constructor(
    context: Context,
    sharedStorage: SessionStorage? = null,
    sharedAuth: AuthRepository? = null,
    internal val captured: AuthSession? = null,
    internal val bound: Boolean = false,
    sharedLegacyGuard: LegacyUpgradeGuard? = null
) {
    /**
     * Only the application context is kept, so the root singleton does not hold on to whatever
     * Activity or Service was passed to get().
     */
    private val appContext = context.applicationContext
    internal val sessionStorage = sharedStorage ?: SessionStorage(appContext)
    val legacyUpgradeGuard = sharedLegacyGuard
        ?: LegacyUpgradeGuard(appContext)
    /**
     * The readiness lambda reads the guard when invoked, instead of a value fixed at construction.
     */
    internal val owner = LocalOwnerSession(
        captured,
        sessionStorage,
        { legacyUpgradeGuard.ready }
    )
    /**
     * Built only while the owner is active. If requireActive throws, the lazy stays uninitialized,
     * so a later access tries again.
     */
    private val ownedContextLazy = lazy {
        owner.requireActive()
        OwnerStorageContext(appContext, owner.namespace)
    }
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    /**
     * Owner graphs do not follow HTTP or HTTPS redirects, so a 3xx response comes back as is; the
     * root follows them. The client is lazy so dispose() can tell whether there are calls to
     * cancel.
     */
    private val clientLazy = lazy {
        OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .followRedirects(!bound)
            .followSslRedirects(!bound)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .addInterceptor(DriverAppGraphInterceptor(this))
            .build()
    }
    private val client: OkHttpClient by clientLazy
    /**
     * The base URL comes from apiBaseUrl, which for an owner graph is the owner scope's API URL
     * and throws if that scope is missing.
     */
    private val retrofitLazy = lazy {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
    private val retrofit: Retrofit by retrofitLazy
    private val authApiLazy = lazy { retrofit.create(AuthApi::class.java) }
    internal val authApi: AuthApi by authApiLazy
    /**
     * Owner graphs receive the root's repository, so only the root builds DefaultAuthRepository.
     * An owner graph creates its authApi only when something such as the schedule repository asks
     * for it.
     */
    val authRepository: AuthRepository = sharedAuth ?: DefaultAuthRepository(
        authApi,
        sessionStorage
    )
    private val enrollmentCoordinatorLazy = lazy {
        createEnrollmentCoordinator(
            appContext,
            AppConfig.trustedCompaniesJson
        )
    }
    internal val enrollmentCoordinator: EnrollmentCoordinator by enrollmentCoordinatorLazy
    private val enrollmentRepositoryLazy = lazy { DriverAppEnrollmentRepository(this) }
    val enrollmentRepository: DriverEnrollmentRepository by enrollmentRepositoryLazy
    /**
     * check(bound) makes the root graph throw IllegalStateException if anything reaches the
     * database. Each owner opens the databases of its own namespace.
     */
    private val databaseLazy = lazy {
        check(bound)
        owner.requireActive()
        OwnerDatabases.open(appContext, owner.namespace)
    }
    private val database by databaseLazy
    private val schedulerLazy = lazy {
        SyncScheduler(appContext, owner.ownerId, owner::isActive, owner.namespace)
    }
    private val scheduler by schedulerLazy
    private val preferencesLazy = lazy { AppPreferencesStore(ownedContext) }
    internal val preferences by preferencesLazy
    private val gpsInstallationLazy = lazy { GpsInstallation(appContext, owner::isActive) }
    private val gpsInstallation by gpsInstallationLazy
    /**
     * GpsRoomStore and the transport are built once and shared by the source lifecycle and the
     * coordinator. requireNotNull throws if the active owner has no id. The lifecycle is timed
     * with elapsedRealtimeNanos, a monotonic clock that keeps counting during sleep.
     */
    private val gpsLazy: Lazy<GpsCoordinator> = lazy {
        owner.requireActive()
        val ownerId = requireNotNull(owner.ownerId)
        val roomStore = GpsRoomStore(database, ownerId, owner::requireActive)
        val transport = retrofit.create(GpsApi::class.java).let(::RetrofitGpsTransport)
        GpsCoordinator(
            ownerId,
            roomStore,
            GpsSourceLifecycle(
                transport,
                roomStore,
                owner::requireActive,
                gpsInstallation::current,
                SystemClock::elapsedRealtimeNanos
            ),
            transport,
            owner::requireActive,
            gpsInstallation::current,
            DriverIdFetcher(this, ownerId)::fetch,
            scheduler::enqueueLocationSync,
            GpsLocationSentMarker(this),
            isCurrentContext = GpsTrackingStartedCheck(this)
        )
    }
    private val gps: GpsCoordinator by gpsLazy
    /**
     * The root forwards to the owner graph and throws CancellationException when no usable session
     * exists.
     */
    val gpsDiagnosticState: StateFlow<String> get() =
        if (bound) gps.diagnosticState else requireOwnerGraph().gpsDiagnosticState

    /**
     * Set when access is rejected or when a session is replaced by none; while true,
     * restoreDeviceAccess returns early. It is volatile because session callbacks write it and IO
     * coroutines read it.
     */
    @Volatile
    internal var deviceRestorePaused = false

    /**
     * Owner graph for the current session. It is replaced only under this graph's monitor, which
     * currentOwnerGraphOrNull and the session-change handler share.
     */
    private var selected: DriverAppGraph? = null

    init {
        // Handlers are registered only by the root. Assigning the property replaces any earlier
        // handler, so an owner graph sharing this SessionStorage would otherwise displace them.
        if (!bound) sessionStorage.onDeviceAccessRejected = { token ->
            deviceRestorePaused = true
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                // The revision is read before blocking the access, so clearIfCurrent is given the
                // session state seen when the rejection arrived. A failed block is only logged, so
                // the clear still runs.
                val revision = sessionStorage.sessionRevision
                RejectAccessIfCurrentAction(this@DriverAppGraph, token).execute()
                sessionStorage.clearIfCurrent(revision)
            }
        }
        if (!bound) CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // If the guard is not ready after awaiting, the coroutine ends without resuming work
            // or starting the retry loop.
            if (!legacyUpgradeGuard.await().ready) return@launch
            resumeOwnerWork()
            restoreDeviceAccess()
            // Reintenta la restauración del acceso del dispositivo cada 30 s.
            while (true) {
                delay(30_000)
                restoreDeviceAccess()
            }
        }
        if (!bound) sessionStorage.onSessionSaved = { resumeOwnerWork() }
        // Runs on every session change, in this order: dispose the selected owner graph under the
        // lock, cancel the old owner's work, stop both location services by class name, cancel the
        // watchdog work, clear workflow state, and drop every notification.
        if (!bound) sessionStorage.onChangingSession = { old, next ->
            if (old != null && next == null) deviceRestorePaused = true
            synchronized(this) {
                // The disposed owner's namespace work is cancelled before the graph itself closes.
                selected?.let { graph ->
                    graph.owner.scope?.let { SyncScheduler.cancelScope(appContext, it.namespace) }
                }
                selected?.dispose()
                // Clearing the cache under the lock keeps currentOwnerGraphOrNull from returning a
                // disposed graph.
                selected = null
            }
            old?.token?.let { tokenOwnerId(it)?.let { id -> SyncScheduler.cancelOwner(appContext, id) } }
            appContext.stopService(
                Intent().setClassName(
                    appContext.packageName,
                    "com.sylevio.feature.location.service.DriverLocationService"
                )
            )
            appContext.stopService(
                Intent().setClassName(
                    appContext.packageName,
                    "com.sylevio.feature.location.service.LocationTrackingService"
                )
            )
            WorkManager.getInstance(appContext).cancelUniqueWork("ssil-tracking-watchdog")
            DeliveryWorkflowStore.clearAll()
            (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        }
    }

    /**
     * Called from the root's startup coroutine and then every 30 s. It skips while paused or
     * before the guard is ready, and leaves a signed-in session without device binding untouched.
     * The revision is read before the network call and passed with its result to admitDevice. The
     * paused flag is checked again because a rejection may arrive while operationalAccess is
     * suspended.
     */
    private suspend fun restoreDeviceAccess() {
        if (bound || deviceRestorePaused || !legacyUpgradeGuard.ready) return
        if (sessionStorage.sessionFlow.value != null && !sessionStorage.hasDeviceBinding()) return
        val revision = sessionStorage.sessionRevision
        try {
            val access = enrollmentCoordinator.operationalAccess()
            if (!deviceRestorePaused &&
                DEVICE_OPERATIONAL_ADMISSION_ENABLED
            ) sessionStorage.admitDevice(
                access,
                AppConfig.trustedCompaniesJson,
                revision
            )
        } catch (e: CancellationException) {
            // On the JVM, coroutine cancellation uses this same exception type, so it is rethrown
            // instead of being treated as a failed attempt.
            throw e
        } catch (e: Exception) {
            // Any other failure skips admission and defers to the storage's own expiry check.
            sessionStorage.expireDeviceAccessIfNeeded()
        }
    }
    private val operationQueueLazy = lazy {
        owner.requireActive()
        val ownerId = requireNotNull(owner.ownerId)
        // Local mock mode is on only in debug builds whose API base URL equals a fixed loopback
        // address. Both command stores and the queue sync receive the same flag.
        val mockEnabled = BuildConfig.DEBUG && apiBaseUrl == "http://127.0.0.1:18886/api/"
        val proofs = ProofCommandStore(
            database,
            ownerId,
            owner::isActive,
            mockEnabled
        )
        // The status store is given the proof store's confirmed check, so status commands can
        // consult proof confirmation.
        val statuses = StatusCommandStore(
            database,
            ownerId,
            owner::isActive,
            CanonicalStatusV1.freezer(emptyMap()),
            proofs::confirmed,
            mockEnabled
        )
        // Capabilities persist in a per-owner preferences file. The known flag separates never
        // saved, which yields null, from saved with every flag false.
        val prefs = ownedContext.getSharedPreferences("operation-v1-capabilities", Context.MODE_PRIVATE)
        // saveCapabilities refuses to write once the owner is inactive, writes synchronously with
        // commit(), and throws IllegalStateException CAPABILITIES_PERSIST_FAILED if the write is
        // not committed.
        OperationQueueSync(
            database,
            ownerId,
            owner::requireActive,
            statuses,
            proofs,
            OperationCommandTransport(
                retrofit.create(OperationCommandsApi::class.java),
                ownerId,
                owner::requireActive
            ),
            PendingProofBytesLoader(this),
            localEnabled = mockEnabled,
            savedCapabilities = {
                if (prefs.getBoolean("known", false)) {
                    OperationCapabilities(
                        prefs.getBoolean("status", false),
                        prefs.getBoolean("proof", false),
                        prefs.getBoolean("receiptLookup", false)
                    )
                } else null
            },
            saveCapabilities = { capabilities ->
                owner.requireActive()
                val committed = prefs.edit().putBoolean("known", true)
                    .putBoolean("status", capabilities.statusEnabled)
                    .putBoolean("proof", capabilities.proofEnabled)
                    .putBoolean("receiptLookup", capabilities.receiptLookupSupported)
                    .commit()
                check(committed) { "CAPABILITIES_PERSIST_FAILED" }
            }
        )
    }

    private val operationQueue by operationQueueLazy
    /**
     * The default delivery repository shares the owner's database, scheduler and operation queue,
     * so first use builds those as well. OwnerDeliveryRepository wraps it with the owner session.
     */
    private val deliveryLazy = lazy {
        OwnerDeliveryRepository(
            owner,
            DefaultDeliveryRepository(
            ownedContext,
            database,
            retrofit.create(DeliveryApi::class.java),
            scheduler,
            sessionStorage,
            operationQueue,
            apiBaseUrl
        )
        )
    }
    internal val delivery by deliveryLazy
    /**
     * Depends on gps, so first use also opens the database and creates the GPS coordinator.
     */
    private val trackingLazy = lazy {
        OwnerTrackingRepository(
            owner,
            DefaultTrackingRepository(
            TrackingPrefsStorage(ownedContext),
            gps
        )
        )
    }
    private val tracking by trackingLazy
    /**
     * requireActive guards only first creation; once built, the API object is returned without
     * checking the owner.
     */
    private val ownedTrackingApiLazy = lazy {
        owner.requireActive()
        retrofit.create(TrackingApi::class.java)
    }
    private val ownedTrackingApi by ownedTrackingApiLazy
    /**
     * Receives the owner's isActive and publishIfActive and is wrapped by
     * OwnerNotificationRepository. dispose() closes this inner repository only if it was created.
     */
    private val notificationsLazy = lazy {
        DefaultNotificationRepository(
            ownedContext,
            database,
            NotificationsSyncLauncher(this),
            owner::isActive,
            owner::publishIfActive,
            apiBaseUrl
        )
    }
    private val notifications by notificationsLazy
    private val notificationsRepositoryLazy = lazy { OwnerNotificationRepository(owner, notifications) }
    private val notificationsRepository by notificationsRepositoryLazy
    private val scheduleLazy = lazy {
        WorkScheduleRepository(authApi, preferences, owner)
    }
    private val schedule by scheduleLazy

    val accessTokenFlow: StateFlow<String?>
        get() = sessionStorage.accessTokenFlow

    /**
     * Always false on the root graph, because isSessionActive needs bound. On an owner graph, the
     * owner scope decides whether the expected user and namespace match.
     */
    fun acceptsWork(expectedUser: String?, expectedNamespace: String?): Boolean =
        isSessionActive() && owner.scope?.acceptsWork(expectedUser, expectedNamespace) == true

    fun isSessionActive(): Boolean = bound && owner.isActive()

    /** Devuelve el grafo del propietario de la sesión activa, creándolo si hace falta. */
    @Synchronized
    fun currentOwnerGraphOrNull(): DriverAppGraph? {
        // An owner graph returns only itself, and null once its owner is no longer active.
        if (bound) return takeIf { it.isSessionActive() }
        val session = sessionStorage.sessionFlow.value
        // The cached graph is reused only for the very same session object (===). An equal but new
        // session object, or no session, disposes it.
        selected?.let { existing ->
            if (existing.captured === session) return existing.takeIf { it.isSessionActive() }
            existing.dispose()
            selected = null
        }
        // No graph is made for an unusable session or before the guard is ready. By this point any
        // stale cached graph has already been dropped.
        if (!sessionStorage.isUsableSession(session) || !legacyUpgradeGuard.ready) return null
        return DriverAppGraph(
            appContext,
            sessionStorage,
            authRepository,
            session,
            bound = true,
            sharedLegacyGuard = legacyUpgradeGuard
        ).also { selected = it }
    }

    /**
     * Falls back to the root graph, whose owner getters then throw CancellationException if still
     * no owner graph exists.
     */
    fun forCurrentSession(): DriverAppGraph = currentOwnerGraphOrNull() ?: this

    /**
     * CancellationException makes a coroutine caller end as cancelled rather than fail when the
     * session is gone.
     */
    private fun requireOwnerGraph(): DriverAppGraph = currentOwnerGraphOrNull()
        ?: throw CancellationException("LOCAL_OWNER_SESSION_UNAVAILABLE")

    /**
     * Decoded from the live session's token on each read, not from the captured session.
     */
    val activeOwnerId: String?
        get() = sessionStorage.sessionFlow.value
            ?.token
            ?.let(::tokenOwnerId)

    /** Namespace de almacenamiento del propietario activo. */
    val storageNamespace: String
        get() = if (bound) owner.namespace else requireOwnerGraph().storageNamespace

    /** URL base de la API: la del scope del propietario o la configurada por defecto. */
    val apiBaseUrl: String
        get() = if (bound) requireNotNull(owner.scope).apiUrl else AppConfig.baseUrl

    /**
     * An owner graph keeps reporting its captured owner after the session changes; the root
     * reports the live one.
     */
    val ownerId: String?
        get() = if (bound) owner.ownerId else activeOwnerId

    internal val ownedContext: OwnerStorageContext by ownedContextLazy

    val appPreferencesStore: AppPreferencesStore
        get() = if (bound) preferences else requireOwnerGraph().appPreferencesStore

    /**
     * The root forwards to the current owner graph and returns null when there is none. An owner
     * graph returns null once its owner is inactive.
     */
    fun captureGpsMeasurement(location: Location): GpsMeasurement? {
        if (!bound) return currentOwnerGraphOrNull()?.captureGpsMeasurement(location)
        if (!owner.isActive()) return null
        return try {
            gpsInstallation.capture(location)
        } catch (error: Exception) {
            // Exact message matches pick the restore-review and source-identity codes, and a
            // missing system setting also maps to source identity. Anything else becomes
            // LOCATION_MEASUREMENT_INVALID.
            val code = when {
                error.message == "GPS_RESTORE_REVIEW_REQUIRED" -> "GPS_RESTORE_REVIEW_REQUIRED"
                error is Settings.SettingNotFoundException ||
                    error.message == "GPS_SOURCE_IDENTITY_UNAVAILABLE" -> "GPS_SOURCE_IDENTITY_UNAVAILABLE"

                else -> "LOCATION_MEASUREMENT_INVALID"
            }
            // Reported on every failure; only the log below is rate limited.
            gps.captureBlocked(code)
            // With last at 0, a failure at 30_000 logs because of the zero check. One at 70_000 is
            // skipped (40_000 elapsed), and one at 95_000 logs (65_000 elapsed).
            val now = SystemClock.elapsedRealtime()
            // Limita el diagnóstico a uno por minuto.
            if (now - lastGpsCaptureDiagnosticAt >= 60_000L || lastGpsCaptureDiagnosticAt == 0L) {
                lastGpsCaptureDiagnosticAt = now
                Log.w("SSIL_GPS", "$code uploadBlocked=true")
            }
            null
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last logged capture failure; 0 means none has been
     * logged.
     */
    private var lastGpsCaptureDiagnosticAt = 0L

    val trackingRepository: TrackingRepository
        get() = if (bound) tracking else requireOwnerGraph().trackingRepository

    val trackingApi: TrackingApi
        get() = if (bound) ownedTrackingApi else requireOwnerGraph().trackingApi

    val notificationRepository: NotificationRepository
        get() = if (bound) notificationsRepository else requireOwnerGraph().notificationRepository

    val workScheduleRepository: WorkScheduleRepository
        get() = if (bound) schedule else requireOwnerGraph().workScheduleRepository

    val deliveryRepository: DeliveryRepository
        get() = if (bound) delivery else requireOwnerGraph().deliveryRepository

    /**
     * Uses the owner graph's scheduler, creating the graph if needed, and does nothing without a
     * usable session. It runs at startup and after each saved session.
     */
    fun resumeOwnerWork() {
        val active = currentOwnerGraphOrNull() ?: return
        if (active.owner.isActive()) active.scheduler.resumePendingWork()
    }

    /**
     * Closes the owner first, then only the parts already built; reading gps, client or
     * notifications would otherwise build them just to close them. cancelAll drops queued and
     * running HTTP calls.
     */
    private fun dispose() {
        owner.close()
        if (gpsLazy.isInitialized()) gps.close()
        if (clientLazy.isInitialized()) client.dispatcher.cancelAll()
        if (notificationsLazy.isInitialized()) notifications.closeForLogout()
    }

    companion object {
        /**
         * Read by restoreDeviceAccess; when false, operational access is still fetched but never
         * admitted.
         */
        private const val DEVICE_OPERATIONAL_ADMISSION_ENABLED = true

        @Volatile private var instance: DriverAppGraph? = null

        /**
         * Double-checked locking on the volatile field: the first caller's context creates the
         * single root graph, and later contexts are ignored.
         */
        fun get(context: Context): DriverAppGraph =
            instance ?: synchronized(this) {
                instance ?: DriverAppGraph(context).also { instance = it }
            }
    }
}
