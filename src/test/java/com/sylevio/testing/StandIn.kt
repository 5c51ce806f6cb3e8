package com.sylevio.testing

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.PowerManager
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.stubs.keystore.FakeAndroidKeyStore
import com.sylevio.data.di.OwnerDatabases
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Shared by the tests that run against the backend stand-in (stubs/): starts it once, resets it,
 * acts as its admin side, and forgets the process-wide app state between tests.
 */
object StandIn {
    const val CHOFER1 = "e1244b83-e5d3-411d-97be-16abaa30300c"
    const val DRIVER1 = "ce90ae85-63bb-424a-bb78-eb384f83be21"
    /** Cash on delivery, operations v1. */
    const val D1 = "13a4b03b-b945-4b78-9ccb-a5745d499844"
    /** Pickup, operations v1. */
    const val P1 = "c696ef06-4a04-4160-afd6-5f7d9527dcbd"
    /** Protocol version 0: the legacy PATCH path. */
    const val D4 = "8f8f6491-6058-4f13-9b01-1e6b3d723c3f"

    /** Before a test class: the fake AndroidKeyStore and the stand-in up (started here if it is not). */
    fun start() {
        FakeAndroidKeyStore.install()
        check(ProcessBuilder("sh", "stubs/start.sh").inheritIO().start().waitFor() == 0) { "stand-in did not start" }
    }

    /** Before each test: the stand-in back to its seed and a fresh app graph, as in a new process. */
    fun fresh() {
        admin("POST", "reset")
        forgetProcessState()
    }

    /** The graph and the owner databases are process-wide; each test starts with its own. */
    fun forgetProcessState() {
        DriverAppGraph::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (OwnerDatabases::class.java.getDeclaredField("databases").apply { isAccessible = true }.get(OwnerDatabases) as MutableMap<*, *>).clear()
        DeliveryWorkflowStore.clearAll()
    }

    /**
     * WorkManager as the app's main process starts it (androidx.startup's provider), anew for each
     * test: in a secondary process, or bound to an earlier test's application, it runs no work.
     */
    fun startWorkManager(context: Context) {
        context.applicationInfo.processName = context.packageName
        ShadowApplication.setProcessName(context.packageName)
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
    }

    /** Everything TrackingReadiness checks, as a driver who set up the phone has it. */
    fun trackingReady(context: Application) {
        shadowOf(context).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
        )
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(context.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(context.packageName, true)
    }

    /** The system's view of the network, as WorkManager's network constraint reads it. */
    fun network(context: Context, online: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val shadow = shadowOf(connectivity)
        shadow.setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        )
        val network = connectivity.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            if (online) listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach { c -> shadowOf(it).addCapability(c) }
        }
        shadow.setNetworkCapabilities(network, capabilities)
        shadow.networkCallbacks.forEach { if (online) it.onCapabilitiesChanged(network, capabilities) else it.onLost(network) }
    }

    /** Waits until [condition] holds; on timeout, fails with what the screen shows. */
    fun ComposeTestRule.awaitScreen(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) = try {
        waitUntil(timeoutMillis, condition)
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("not reached: $what\n" + onAllNodes(isRoot(), useUnmergedTree = true).printToString(100), e)
    }

    /** Waits until a node with [text] is on screen. */
    fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMillis: Long = 20_000) =
        awaitScreen("shown: $text", timeoutMillis) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun operations(): List<JSONObject> = JSONArray(admin("GET", "operations")).objects()
    fun received(): JSONObject = JSONObject(admin("GET", "received"))
    fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private val client = OkHttpClient()

    /** A call to the stand-in's admin side (http://127.0.0.1:18886/admin/...); returns the reply body. */
    fun admin(method: String, path: String, body: String = "{}"): String {
        val request = Request.Builder().url("http://127.0.0.1:18886/admin/$path")
            .method(method, if (method == "GET") null else body.toRequestBody("application/json".toMediaType()))
            .build()
        return client.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "admin $method $path: ${response.code}" }
            response.body!!.string()
        }
    }
}
