package com.sylevio.appchofer

import android.content.Context
import android.widget.Toast
import com.sylevio.appchofer.util.openShipmentPdf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The caller must run on the main thread, because the toast runs after withContext returns.
 */
suspend fun showShipmentPdf(
    context: Context,
    sessionToken: String,
    resourceId: String,
    documentType: String,
    pickupId: String,
) {
    // The PDF is fetched off the main thread; the failure toast is shown back on the caller's context.
    val result = withContext(Dispatchers.IO) {
        openShipmentPdf(
            context = context,
            token = sessionToken,
            orderId = resourceId,
            documentType = documentType,
            pickupId = pickupId,
        )
    }
    // Success shows nothing here. A failure shows its message, or the fixed text if it has none.
    result.onFailure { error ->
        Toast.makeText(context, error.message ?: "No fue posible abrir el PDF", Toast.LENGTH_LONG).show()
    }
}
