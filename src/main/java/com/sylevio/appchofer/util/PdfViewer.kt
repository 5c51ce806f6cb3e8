/*
 * Downloads a shipment or pickup PDF for the current owner session and opens it in an external
 * viewer. openShipmentPdf checks that the session graph matches the token. downloadShipmentPdf
 * then builds an endpoint from documentType, fetches it over HttpURLConnection and saves the body
 * as a uniquely named cache file, returned as a FileProvider content URI. The file name comes from
 * Content-Disposition when present, otherwise from the ids, and is always sanitized. Every check,
 * require or error inside runCatching becomes a failed Result instead of a thrown exception.
 */
package com.sylevio.appchofer.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.sylevio.data.di.DriverAppGraph
import com.sylevio.data.ownership.OwnerStorageContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.UUID

suspend fun openShipmentPdf(
    context: Context,
    token: String?,
    orderId: String,
    documentType: String = "commercial",
    pickupId: String? = null,
): Result<Unit> = runCatching {
    val ownerGraph = DriverAppGraph.get(context).forCurrentSession()
    // The active graph must belong to the session that issued the token.
    check(ownerGraph.isSessionActive()) { "LOCAL_OWNER_SESSION_MISMATCH" }
    // Any token that differs from the live session's token fails with the same message as an
    // inactive session.
    check(ownerGraph.authRepository.session.value?.token == token) {
        "LOCAL_OWNER_SESSION_MISMATCH"
    }
    // A blank id fails here, before any logging or network work.
    require(orderId.isNotBlank()) { "No hay PDF disponible para este envio" }
    val operationType = resolveOperationType(documentType)
    Log.i(
        "SSIL_DOCUMENT",
        "SSIL_DOCUMENT_OPEN operationType=$operationType " +
            "purchaseId=${if (operationType == "PICKUP") orderId else "none"} " +
            "pickupId=${pickupId ?: "none"} " +
            "deliveryId=${if (operationType == "DELIVERY") orderId else "none"} " +
            "documentType=$documentType url=pending status=start contentType=none error=none",
    )
    // Downloads go through the owner-namespaced context rather than the raw app context.
    val ownedContext = OwnerStorageContext(context, ownerGraph.storageNamespace)
    val uri = downloadShipmentPdf(
        context = ownedContext,
        token = token,
        orderId = orderId,
        documentType = documentType,
        pickupId = pickupId,
        apiBaseUrl = ownerGraph.apiBaseUrl,
    )
    // Checked again because the session may have changed while the download ran; the viewer is
    // then not started.
    check(ownerGraph.isSessionActive()) { "LOCAL_OWNER_SESSION_MISMATCH" }
    val pdfIntent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // The read grant lets the viewer app open the content URI without any storage permission
        // of its own.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK is needed because the caller's context may not be an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        context.startActivity(pdfIntent)
    } catch (e: ActivityNotFoundException) {
        error("No se encontro una aplicacion para abrir el PDF")
    }
}

private fun downloadShipmentPdf(
    context: Context,
    token: String?,
    orderId: String,
    documentType: String,
    pickupId: String?,
    apiBaseUrl: String,
): Uri {
    val operationType = resolveOperationType(documentType)
    // Example: "pickup-shipping" with orderId "A1" and pickupId "P9" gives
    // "purchases/A1/pickups/P9/shipment-pdf"; a null or blank pickupId fails instead. Any unlisted
    // type, including the default "commercial", uses the orders endpoint.
    val endpointPath = when (documentType) {
        "purchase-commercial" -> "private-files/purchases/$orderId/document"
        "shipping" -> "deliveries/$orderId/shipping-document.pdf"
        "pickup-shipping" -> pickupId
            ?.ifBlank { null }
            ?.let { "purchases/$orderId/pickups/$it/shipment-pdf" }
            ?: error("No hay PDF de embarque disponible para esta recolección")
        else -> "private-files/orders/$orderId/document"
    }
    val baseUrl = apiBaseUrl.trimEnd('/')
    val endpoint = "$baseUrl/$endpointPath"
    val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
        requestMethod = "GET"
        // With redirects off, a 3xx response counts as non-2xx and ends in the generic error
        // below.
        instanceFollowRedirects = false
        setRequestProperty("Accept", "application/pdf")
        if (!token.isNullOrBlank()) {
            setRequestProperty("Authorization", "Bearer $token")
        }
        connectTimeout = 15_000
        readTimeout = 20_000
    }
    try {
        // Reading responseCode sends the request; connection or timeout failures throw here and
        // reach the finally block.
        val statusCode = connection.responseCode
        val contentType = connection.contentType ?: connection.getHeaderField("Content-Type") ?: "none"
        val logPurchaseId = if (operationType == "PICKUP") orderId else "none"
        val logDeliveryId = if (operationType == "DELIVERY") orderId else "none"
        Log.i(
            "SSIL_DOCUMENT",
            "SSIL_DOCUMENT_OPEN operationType=$operationType " +
                "purchaseId=$logPurchaseId pickupId=${pickupId ?: "none"} deliveryId=$logDeliveryId " +
                "documentType=$documentType url=$endpoint status=$statusCode " +
                "contentType=$contentType error=none",
        )
        // The warning labels a 2xx with the wrong type as UNEXPECTED_CONTENT_TYPE and anything
        // else as HTTP_<status>.
        if (statusCode !in 200..299 || !contentType.contains("application/pdf", ignoreCase = true)) {
            Log.w(
                "SSIL_DOCUMENT",
                "SSIL_DOCUMENT_OPEN operationType=$operationType " +
                    "purchaseId=$logPurchaseId pickupId=${pickupId ?: "none"} deliveryId=$logDeliveryId " +
                    "documentType=$documentType url=$endpoint status=$statusCode " +
                    "contentType=$contentType error=${
                        if (statusCode in 200..299) "UNEXPECTED_CONTENT_TYPE" else "HTTP_$statusCode"
                    }",
            )
        }
        if (statusCode in 200..299 && contentType.contains("application/pdf", ignoreCase = true)) {
            val pdfDirectory = File(context.cacheDir, "")
            pdfDirectory.mkdirs()
            val fileName = resolvePdfFileName(
                contentDisposition = connection.getHeaderField("Content-Disposition"),
                operationType = operationType,
                resourceId = orderId,
                pickupId = pickupId,
            )
            // The random suffix stops repeated opens from overwriting each other: "guia.pdf"
            // becomes "guia-<uuid>.pdf".
            val pdfFile = File(pdfDirectory, "${fileName.removeSuffix(".pdf")}-${UUID.randomUUID()}.pdf")
            // Both streams are closed by use even if the copy fails partway.
            connection.inputStream.use { input ->
                pdfFile.outputStream().use { output -> input.copyTo(output) }
            }
            // FileProvider takes its roots from the app's cache (file_paths.xml), not the owner's.
            return FileProvider.getUriForFile(
                (context as ContextWrapper).baseContext,
                "${context.packageName}.fileprovider",
                pdfFile,
            )
        } else {
            // A 404 has its own message, and so does a 2xx that is not a PDF; every other status
            // gets the generic message.
            error(
                when {
                    statusCode == 404 -> "No hay PDF disponible para este envio"
                    statusCode in 200..299 -> "SSIL no devolvió un PDF válido para este documento"
                    else -> "No fue posible abrir el PDF del envio"
                },
            )
        }
    } finally {
        // Runs on success and on every error path, after the body has been copied.
        connection.disconnect()
    }
}

/**
 * "purchase-commercial" and "pickup-shipping" map to PICKUP, while "shipping" and "commercial" map
 * to DELIVERY.
 */
private fun resolveOperationType(documentType: String): String =
    if (documentType.startsWith("pickup") || documentType.startsWith("purchase")) "PICKUP" else "DELIVERY"

private fun resolvePdfFileName(
    contentDisposition: String?,
    operationType: String,
    resourceId: String,
    pickupId: String?,
): String {
    // Example: resourceId "1234567890ABC" with no pickupId gives "1234567890-recoleccion-1.pdf".
    val fallback = if (operationType == "PICKUP") {
        "${resourceId.take(10)}-recoleccion-${pickupId?.take(8) ?: "1"}.pdf"
    } else {
        "${resourceId.take(10)}-entrega.pdf"
    }
    return sanitizePdfFileName(parseContentDispositionFileName(contentDisposition) ?: fallback)
}

private fun parseContentDispositionFileName(contentDisposition: String?): String? {
    if (contentDisposition.isNullOrBlank()) return null
    // The encoded filename* form is preferred and percent-decoded, so
    // "filename*=UTF-8''gu%C3%ADa.pdf" yields "guía.pdf"; URLDecoder also turns '+' into a space.
    Regex("filename\\*=UTF-8''([^;]+)", RegexOption.IGNORE_CASE)
        .find(contentDisposition)
        ?.groupValues
        ?.get(1)
        ?.let { encoded -> return URLDecoder.decode(encoded, StandardCharsets.UTF_8.name()) }
    // Falls back to the plain filename form with quotes stripped, and returns null when neither
    // form is present.
    return Regex("filename=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)
        .find(contentDisposition)
        ?.groupValues
        ?.getOrNull(1)
}

private fun sanitizePdfFileName(value: String): String {
    // Example: "a/b:c.PDF" becomes "a-b-c.PDF" and keeps its case-insensitive extension; input
    // that is empty after trimming dashes becomes "documento.pdf".
    val safe = value
        .replace(Regex("""[\\/:*?"<>|]+"""), "-")
        .replace(Regex("""-+"""), "-")
        .trim('-')
        .ifBlank { "documento.pdf" }
    return if (safe.endsWith(".pdf", ignoreCase = true)) safe else "$safe.pdf"
}
