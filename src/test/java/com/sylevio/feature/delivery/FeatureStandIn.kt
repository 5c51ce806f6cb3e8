package com.sylevio.feature.delivery

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.service.SyncScheduler
import com.sylevio.feature.proof.repository.ProofFeatureRepository
import com.sylevio.feature.proof.ui.saveSignatureToCache
import com.sylevio.feature.proof.viewmodel.ProofViewModel
import com.sylevio.testing.StandIn
import com.sylevio.testing.StandIn.objects
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * The feature view models on the app's own graph against the stand-in: a fresh process state per
 * test, chofer1 signed in with its stops loaded, and a view-model store cleared at the end.
 */
internal class FeatureStandIn {
    val context: Context = ApplicationProvider.getApplicationContext()
    val store = ViewModelStore()
    lateinit var owner: DriverAppGraph

    fun signIn(): DriverAppGraph = runBlocking {
        StandIn.fresh()
        StandIn.startWorkManager(context)
        val root = DriverAppGraph.get(context).also { it.legacyUpgradeGuard.await() }
        root.authRepository.login("chofer1", "chofer123").getOrThrow()
        owner = requireNotNull(root.currentOwnerGraphOrNull())
        owner.deliveryRepository.refreshDeliveries()
        owner
    }

    fun finish() {
        store.clear()
        StandIn.forgetProcessState()
    }

    inline fun <reified T : ViewModel> viewModel(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(store, factory)[T::class.java]

    /**
     * Runs the main looper (viewModelScope, WorkManager's main-thread steps) until the condition
     * holds, with the host online for WorkManager's network constraint.
     */
    fun await(what: String, seen: () -> Any? = { null }, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            StandIn.network(context, online = true)
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timeout: $what; seen: ${seen()}" }
            Thread.sleep(50)
        }
    }

    /** A camera-like photo: a JPEG in cache/images, where the proof screen has the camera write. */
    fun photoUri(): String {
        val file = File(context.cacheDir, "images/proof-${System.nanoTime()}.jpg").apply { parentFile?.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file).toString()
    }

    /** Evidence as the proof screen saves it: receiver, one photo and a drawn signature. */
    fun captureProof(deliveryId: String) {
        val proof = viewModel<ProofViewModel>(ProofViewModel.factory(deliveryId, ProofFeatureRepository(owner.deliveryRepository)))
        proof.onReceiverNameChange("Laura Gómez")
        proof.onPhotoCaptured(photoUri())
        proof.onSignatureSaved(saveSignatureToCache(context, SIGNATURE))
        var saved = false
        proof.saveProof { saved = true }
        await("proof saved for $deliveryId", { proof.uiState.value }) { saved }
    }

    /** What the stand-in received for one operation, once the sync workers delivered it. */
    fun receivedFor(kind: String, deliveryId: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
        var found: JSONObject? = null
        val work = SyncScheduler.scopeWorkName(if (kind == "proofs") "proof-sync" else "status-sync", owner.storageNamespace)
        await("$kind for $deliveryId at the stand-in", { WorkManager.getInstance(context).getWorkInfosForUniqueWork(work).get() to StandIn.received() }) {
            found = StandIn.received().getJSONArray(kind).objects().lastOrNull { it.getString("deliveryId") == deliveryId && match(it) }
            found != null
        }
        return found!!
    }

    companion object {
        val SIGNATURE = listOf(listOf(Offset(10f, 40f), Offset(60f, 10f), Offset(120f, 50f)))
        const val RV2001_PAID = "be13b83c-c7fe-4e3a-b1c7-0eed794fcc97"
    }
}
