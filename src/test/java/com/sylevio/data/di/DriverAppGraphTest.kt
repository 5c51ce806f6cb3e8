package com.sylevio.data.di

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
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
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/** Data layer II through DriverAppGraph.get against the stand-in (stubs/start.sh, started here if it is not up). */
@RunWith(RobolectricTestRunner::class)
class DriverAppGraphTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before fun fresh() {
        admin("POST", "reset")
        forgetProcessState()
        // The app's main process, where WorkManager runs work itself; WorkManager starts the way
        // the merged manifest starts it: androidx.startup's provider.
        context.applicationInfo.processName = context.packageName
        ShadowApplication.setProcessName(context.packageName)
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
    }

    @After fun forget() = forgetProcessState()

    @Test fun passwordLoginBindsOnlyDrivers() = runBlocking {
        val root = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
        assertEquals(
            LoginErrorMapper.DRIVER_NOT_CONFIGURED,
            root.authRepository.login("admin1", "admin123").exceptionOrNull()?.message,
        )
        assertEquals(
            LoginErrorMapper.INVALID_CREDENTIALS,
            root.authRepository.login("chofer1", "equivocada").exceptionOrNull()?.message,
        )
        assertNull(root.authRepository.session.value)
        assertNull(root.currentOwnerGraphOrNull())

        val session = root.authRepository.login(" chofer1 ", "chofer123").getOrThrow()
        assertEquals(session, root.authRepository.session.value)
        assertEquals(CHOFER1, root.ownerId)
        assertTrue(requireNotNull(root.currentOwnerGraphOrNull()).isSessionActive())
    }

    @Test fun interceptorSendsTheOwnerTokenOnlyToTheOwnerApi() = runBlocking {
        val owner = signIn()
        var sentAuthorization: String? = null
        val client = OkHttpClient.Builder()
            .addInterceptor(DriverAppGraphInterceptor(owner))
            .addNetworkInterceptor { chain -> chain.proceed(chain.request().also { sentAuthorization = it.header("Authorization") }) }
            .build()
        fun call(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.code }

        assertEquals(200, call("${owner.apiBaseUrl}my/work-schedule"))
        assertEquals("Bearer ${owner.accessTokenFlow.value}", sentAuthorization)
        listOf(
            "http://127.0.0.1:18886/admin/health",
            "http://localhost:18886/api/my/work-schedule",
            "http://127.0.0.1:18886/api/..%2Fadmin/health",
        ).forEach { url ->
            sentAuthorization = null
            val refused = runCatching { call(url) }.exceptionOrNull()
            assertTrue(url, refused is IOException && refused.message == "LOCAL_OWNER_ENDPOINT_MISMATCH")
            assertNull(sentAuthorization)
        }
    }

    @Test fun deliveriesRefreshQueueAndSyncThroughTheWorkers() = runBlocking {
        val owner = signIn()
        val deliveries = owner.deliveryRepository
        deliveries.refreshDeliveries()
        val mine = operations().filter { it.getString("driverId") == DRIVER1 }.map { it.getString("id") }.toSet()
        assertEquals(mine, deliveries.observeDeliveries().first().map { it.id }.toSet())

        // A legacy operation (PATCH) and an operations v1 one, queued on the phone first.
        listOf(LEGACY_OP, V1_OP).forEach { id ->
            deliveries.updateStatus(id, DeliveryStatus.EN_RUTA).getOrThrow()
            assertEquals(DeliveryStatus.EN_RUTA, deliveries.observeDelivery(id).first()?.status)
        }
        assertEquals(2, deliveries.observePendingSyncCount().first())
        awaitWork(SyncScheduler.scopeWorkName("status-sync", owner.storageNamespace))
        assertEquals(0, deliveries.observePendingSyncCount().first())
        val statuses = received().getJSONArray("statuses").objects()
        assertEquals(setOf(LEGACY_OP to "PATCH", V1_OP to "v1"), statuses.map { it.getString("deliveryId") to it.getString("via") }.toSet())
        assertTrue(operations().filter { it.getString("id") in setOf(LEGACY_OP, V1_OP) }.all { it.getString("estatus") == "EN_RUTA" })

        // Proofs as the proof screen hands them: a camera content:// photo and a file:// signature.
        val images = File(context.cacheDir, "images").apply { mkdirs() }
        val photo = File(images, "photo.jpg").apply { writeImage(Bitmap.CompressFormat.JPEG) }
        val signature = File(images, "signature.png").apply { writeImage(Bitmap.CompressFormat.PNG) }
        val photoUri = FileProvider.getUriForFile(context, "com.sylevio.appchofer.fileprovider", photo).toString()
        listOf(LEGACY_OP, V1_OP).forEach { id ->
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
        assertEquals(setOf(LEGACY_OP to "legacy", V1_OP to "v1"), proofs.map { it.getString("deliveryId") to it.getString("via") }.toSet())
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

    private fun File.writeImage(format: Bitmap.CompressFormat) = outputStream().use {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(format, 90, it)
    }

    /** Waits for the unique work the scheduler enqueued to finish as WorkManager runs it. */
    private fun awaitWork(name: String) {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // The host reports its network to WorkManager's CONNECTED constraint, and WorkManager
            // hands some steps to the main thread, which this test thread owns.
            val connectivity = requireNotNull(context.getSystemService(ConnectivityManager::class.java))
            val network = requireNotNull(connectivity.activeNetwork)
            shadowOf(connectivity).networkCallbacks.forEach {
                it.onCapabilitiesChanged(network, requireNotNull(connectivity.getNetworkCapabilities(network)))
            }
            shadowOf(Looper.getMainLooper()).idle()
            println("DBG callbacks=${shadowOf(connectivity).networkCallbacks.size} caps=${connectivity.getNetworkCapabilities(network)}")
            val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) {
                assertTrue(infos.toString(), infos.all { it.state == WorkInfo.State.SUCCEEDED })
                return
            }
            assertFalse("$name did not finish: $infos", System.currentTimeMillis() > deadline)
            Thread.sleep(100)
        }
    }

    /** The graph and the owner databases are process-wide; each test starts with its own. */
    private fun forgetProcessState() {
        DriverAppGraph::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (OwnerDatabases::class.java.getDeclaredField("databases").apply { isAccessible = true }.get(OwnerDatabases) as MutableMap<*, *>).clear()
    }

    private fun operations() = JSONArray(admin("GET", "operations")).objects()
    private fun received() = JSONObject(admin("GET", "received"))
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun admin(method: String, path: String): String {
        val connection = URL("http://127.0.0.1:18886/admin/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (method == "POST") {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write("{}".toByteArray()) }
        }
        return connection.inputStream.bufferedReader().use { it.readText() }.also { assertNotNull(it) }
    }

    companion object {
        const val CHOFER1 = "e1244b83-e5d3-411d-97be-16abaa30300c"
        const val DRIVER1 = "ce90ae85-63bb-424a-bb78-eb384f83be21"
        const val LEGACY_OP = "8f8f6491-6058-4f13-9b01-1e6b3d723c3f"
        const val V1_OP = "13a4b03b-b945-4b78-9ccb-a5745d499844"

        @BeforeClass @JvmStatic fun standIn() {
            FakeAndroidKeyStore.install()
            check(ProcessBuilder("sh", "stubs/start.sh").inheritIO().start().waitFor() == 0) { "stand-in did not start" }
        }
    }
}
