/*
 * Runs the data layer end to end through DriverAppGraph.get, with StandIn started once per class
 * and reset before each test. Login must bind only a driver account and create an owner graph; the
 * owner interceptor must attach the bearer token only to the owner API; deliveries must refresh,
 * queue status changes and proofs locally, then drain through the status-sync and proof-sync
 * unique work. awaitWork drives that work by reporting the network and pumping the main looper,
 * and signIn hands the later tests the owner graph.
 */
package com.sylevio.data.di

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.sylevio.data.service.SyncScheduler
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.domain.model.DeliveryStatus
import com.sylevio.domain.model.OperationType
import com.sylevio.domain.model.ProofDraft
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.CHOFER1
import com.sylevio.testing.StandIn.D1
import com.sylevio.testing.StandIn.D4
import com.sylevio.testing.StandIn.DRIVER1
import com.sylevio.testing.StandIn.objects
import com.sylevio.testing.StandIn.operations
import com.sylevio.testing.StandIn.received
import java.io.File
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Data layer II through DriverAppGraph.get against the stand-in (com.sylevio.testing.StandIn). */
@RunWith(RobolectricTestRunner::class)
class DriverAppGraphTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun fresh() {
        StandIn.fresh()
        StandIn.startWorkManager(context)
    }

    @After fun forget() = StandIn.forgetProcessState()

    @Test fun passwordLoginBindsOnlyDrivers() = runBlocking {
        // legacyUpgradeGuard is awaited before any repository call, here and in signIn.
        val root = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
        // admin1 is refused with DRIVER_NOT_CONFIGURED, while a wrong chofer1 password gives
        // INVALID_CREDENTIALS.
        assertEquals(
            LoginErrorMapper.DRIVER_NOT_CONFIGURED,
            root.authRepository.login("admin1", "admin123").exceptionOrNull()?.message,
        )
        assertEquals(
            LoginErrorMapper.INVALID_CREDENTIALS,
            root.authRepository.login("chofer1", "equivocada").exceptionOrNull()?.message,
        )
        // Neither failure leaves a session or an owner graph behind.
        assertNull(root.authRepository.session.value)
        assertNull(root.currentOwnerGraphOrNull())

        // The spaces around the username do not stop the login.
        val session = root.authRepository.login(" chofer1 ", "chofer123").getOrThrow()
        assertEquals(session, root.authRepository.session.value)
        assertEquals(CHOFER1, root.ownerId)
        assertTrue(requireNotNull(root.currentOwnerGraphOrNull()).isSessionActive())
    }

    @Test fun interceptorSendsTheOwnerTokenOnlyToTheOwnerApi() = runBlocking {
        val owner = signIn()
        // Set by the network interceptor, which OkHttp runs after application interceptors, so it
        // holds the header that actually goes out, or stays null when no request reaches the
        // network.
        var sentAuthorization: String? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(DriverAppGraphInterceptor(owner))
            .addNetworkInterceptor { chain -> chain.proceed(chain.request().also { sentAuthorization = it.header("Authorization") }) }
            .build()
        fun call(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

        // A path under the owner's apiBaseUrl succeeds and carries Bearer plus the current access
        // token.
        assertEquals(200, call("${owner.apiBaseUrl}my/work-schedule"))
        assertEquals("Bearer ${owner.accessTokenFlow.value}", sentAuthorization)
        // Refused targets: a path outside /api, the same port named localhost, and a
        // percent-encoded ../ under /api.
        listOf(
            "http://127.0.0.1:18886/admin/health",
            "http://localhost:18886/api/my/work-schedule",
            "http://127.0.0.1:18886/api/..%2Fadmin/health",
        ).forEach { url ->
            sentAuthorization = null
            val refused = runCatching { call(url) }.exceptionOrNull()
            // Each fails with LOCAL_OWNER_ENDPOINT_MISMATCH before reaching the network, so no
            // Authorization header is sent.
            assertTrue(url, refused is IOException && refused.message == "LOCAL_OWNER_ENDPOINT_MISMATCH")
            assertNull(sentAuthorization)
        }
    }

    @Test fun deliveriesRefreshQueueAndSyncThroughTheWorkers() = runBlocking {
        val owner = signIn()
        val deliveries = owner.deliveryRepository
        deliveries.refreshDeliveries()
        // The expected set is every StandIn operation whose driverId is DRIVER1.
        val mine = operations().filter { it.getString("driverId") == DRIVER1 }.map { it.getString("id") }.toSet()
        assertEquals(mine, deliveries.observeDeliveries().first().map { it.id }.toSet())

        // A legacy operation (PATCH) and an operations v1 one, queued on the phone first.
        listOf(D4, D1).forEach { id ->
            deliveries.updateStatus(id, DeliveryStatus.EN_RUTA).getOrThrow()
            // The local cache shows EN_RUTA at once, before any sync runs.
            assertEquals(DeliveryStatus.EN_RUTA, deliveries.observeDelivery(id).first()?.status)
        }
        // Both changes wait in the queue until the status-sync work drains it to zero.
        assertEquals(2, deliveries.observePendingSyncCount().first())
        awaitWork(SyncScheduler.scopeWorkName("status-sync", owner.storageNamespace))
        assertEquals(0, deliveries.observePendingSyncCount().first())
        val statuses = received().getJSONArray("statuses").objects()
        // StandIn recorded D4 as arriving via PATCH and D1 via v1, and its operations now show
        // EN_RUTA for both.
        assertEquals(setOf(D4 to "PATCH", D1 to "v1"), statuses.map { it.getString("deliveryId") to it.getString("via") }.toSet())
        assertTrue(operations().filter { it.getString("id") in setOf(D4, D1) }.all { it.getString("estatus") == "EN_RUTA" })

        // Proofs as the proof screen hands them: a camera content:// photo and a file:// signature.
        val images = File(context.cacheDir, "images").apply { mkdirs() }
        val photo = File(images, "photo.jpg").apply { writeImage(Bitmap.CompressFormat.JPEG) }
        val signature = File(images, "signature.png").apply { writeImage(Bitmap.CompressFormat.PNG) }
        val photoUri = FileProvider.getUriForFile(context, "com.sylevio.appchofer.fileprovider", photo).toString()
        listOf(D4, D1).forEach { id ->
            deliveries.enqueueProof(draft(id, photoUri, Uri.fromFile(signature).toString())).getOrThrow()
        }
        val queued = deliveries.observePendingProofPreviews().first()
        val pendingProof = File(owner.ownedContext.filesDir, "pending-proof").canonicalPath
        assertEquals(2, queued.size)
        queued.flatMap { it.photoUris + listOfNotNull(it.signatureUri) }.forEach { uri ->
            val copy = File(requireNotNull(Uri.parse(uri).path))
            assertTrue(uri, uri.startsWith("file://") && copy.canonicalPath.startsWith("$pendingProof/") && copy.length() > 0)
        }
        awaitWork(SyncScheduler.scopeWorkName("proof-sync", owner.storageNamespace))
        assertEquals(0, deliveries.observePendingSyncCount().first())
        val proofs = received().getJSONArray("proofs").objects()
        assertEquals(setOf(D4 to "legacy", D1 to "v1"), proofs.map { it.getString("deliveryId") to it.getString("via") }.toSet())
        // Each proof upload carried two files, the photo and the signature.
        proofs.forEach { assertEquals(2, it.getJSONArray("files").length()) }
    }

    private suspend fun signIn(): DriverAppGraph {
        val root = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
        root.authRepository.login("chofer1", "chofer123").getOrThrow()
        return requireNotNull(root.currentOwnerGraphOrNull())
    }

    private fun draft(id: String, photo: String, signature: String) = ProofDraft(
        deliveryId = id, operationType = OperationType.DELIVERY, pickupId = null, purchaseId = null, orderId = null,
        folio = null, deliveryLabel = null, driverId = DRIVER1, receiverName = "Laura Gómez", photoUris = listOf(photo),
        signatureUri = signature, notes = "Sin novedad", latitude = 19.4326, longitude = -99.1332,
        timestampIso = Instant.now().toString(),
    )

    /**
     * An 8x8 bitmap compressed at quality 90 gives a small, non-empty image file.
     */
    private fun File.writeImage(format: Bitmap.CompressFormat) = outputStream().use {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, it)
    }

    /** Waits for the unique work the scheduler enqueued to finish as WorkManager runs it. */
    private fun awaitWork(name: String) {
        // The work gets thirty seconds before the test fails.
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // The host reports its network to WorkManager's CONNECTED constraint, and WorkManager
            // hands some steps to the main thread, which this test thread owns.
            StandIn.network(context, online = true)
            // Runs whatever WorkManager has posted to the main looper so far.
            shadowOf(Looper.getMainLooper()).idle()
            val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()
            // An empty list means the work is not enqueued yet, so the loop keeps waiting; once
            // all entries are finished, any state other than SUCCEEDED fails the test.
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) {
                assertTrue(infos.toString(), infos.all { it.state == WorkInfo.State.SUCCEEDED })
                return
            }
            assertFalse("$name did not finish: $infos", System.currentTimeMillis() > deadline)
            Thread.sleep(100)
        }
    }

    companion object {
        /**
         * StandIn starts once for the class, and fresh resets it before each test.
         */
        @BeforeClass @JvmStatic fun standIn() = StandIn.start()
    }
}
