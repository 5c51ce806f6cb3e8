package com.sylevio.feature.delivery

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.sylevio.core.state.DeliveryWorkflowStore
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.di.OwnerDatabases
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import com.sylevio.feature.proof.ui.saveSignatureToCache
import com.sylevio.feature.proof.viewmodel.ProofViewModel
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * The feature view models on the app's own graph against the stand-in (stubs/start.sh): a fresh
 * process state per test, chofer1 signed in, and a view-model store the test clears at the end.
 */
internal class FeatureStandIn {
    val context: Context = ApplicationProvider.getApplicationContext()
    val store = ViewModelStore()
    lateinit var owner: DriverAppGraph

    fun signIn(): DriverAppGraph = runBlocking {
        admin("POST", "reset")
        forgetProcessState()
        DeliveryWorkflowStore.clearAll()
        // WorkManager starts as in the app's process: androidx.startup's provider.
        context.contentResolver.acquireContentProviderClient("com.sylevio.appchofer.androidx-startup")?.close()
        val root = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
        root.authRepository.login("chofer1", "chofer123").getOrThrow()
        owner = requireNotNull(root.currentOwnerGraphOrNull())
        owner.deliveryRepository.refreshDeliveries()
        owner
    }

    fun finish() {
        store.clear()
        forgetProcessState()
    }

    inline fun <reified T : ViewModel> viewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(store, factory)[T::class.java]

    /** Runs the main looper (viewModelScope) until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timeout: $what" }
            Thread.sleep(20)
        }
    }

    /** A camera-like photo: a JPEG in cache/images handed out through the app's FileProvider. */
    fun photoUri(): String {
        val file = File(context.cacheDir, "images/proof-${System.nanoTime()}.jpg").apply { parentFile?.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return FileProvider.getUriForFile(context, "com.sylevio.appchofer.fileprovider", file).toString()
    }

    /** Evidence as the proof screen saves it: receiver, one photo and a drawn signature. */
    fun captureProof(deliveryId: String) {
        val proof = viewModel<ProofViewModel>(ProofViewModel.factory(deliveryId, ProofFeatureRepository(owner.deliveryRepository)))
        proof.onReceiverNameChange("Laura Gómez")
        proof.onPhotoCaptured(photoUri())
        proof.onSignatureSaved(saveSignatureToCache(context, SIGNATURE))
        var saved = false
        proof.saveProof { saved = true }
        await("proof saved for $deliveryId") { saved }
    }

    /** What the stand-in received for one operation, once the sync workers delivered it. */
    fun receivedFor(kind: String, deliveryId: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
        var found: JSONObject? = null
        await("$kind for $deliveryId at the stand-in") {
            val list = JSONObject(admin("GET", "received")).getJSONArray(kind)
            found = (0 until list.length()).map(list::getJSONObject).lastOrNull { it.getString("deliveryId") == deliveryId && match(it) }
            found != null
        }
        return found!!
    }

    private fun forgetProcessState() {
        DriverAppGraph::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (OwnerDatabases::class.java.getDeclaredField("databases").apply { isAccessible = true }.get(OwnerDatabases) as MutableMap<*, *>).clear()
    }

    private fun admin(method: String, path: String): String {
        val connection = URL("http://127.0.0.1:18886/admin/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (method == "POST") {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write("{}".toByteArray()) }
        }
        return connection.inputStream.bufferedReader().use { it.readText() }
    }

    companion object {
        val SIGNATURE = listOf(listOf(Offset(10f, 40f), Offset(60f, 10f), Offset(120f, 50f)))
        const val FV1001_COD = "13a4b03b-b945-4b78-9ccb-a5745d499844"
        const val RV2001_PAID = "be13b83c-c7fe-4e3a-b1c7-0eed794fcc97"
        const val OC3001_PICKUP = "c696ef06-4a04-4160-afd6-5f7d9527dcbd"
        const val FV1002_CREDIT = "8f8f6491-6058-4f13-9b01-1e6b3d723c3f"

        fun startStandIn() =
            check(ProcessBuilder("sh", "stubs/start.sh").inheritIO().start().waitFor() == 0) { "stand-in did not start" }
    }
}
