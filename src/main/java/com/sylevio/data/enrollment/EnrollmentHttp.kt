/*
 * Sends driver enrollment and device-session requests to a company's API as JSON POSTs and decodes
 * the replies. claim, poll and exchange each build a URL and payload map from the pending
 * enrollment, then pass them to post. post runs the blocking call on the IO dispatcher, turns
 * status codes into typed exceptions or user messages, caps the reply size and decodes the body
 * with the adapter it was given.
 */
package com.sylevio.data.enrollment

import android.os.Build
import com.squareup.moshi.JsonAdapter
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class EnrollmentHttp : EnrollmentTransport, DeviceSessionTransport {
    /**
     * Redirects are not followed, so a 3xx reply counts as unsuccessful and gets the generic error
     * message. The call timeout bounds the whole exchange, even when connect and read each stay
     * within their limits.
     */
    val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Raw Map adapter that post uses to serialize every outgoing payload.
     */
    val mapAdapter = enrollmentMoshi.adapter(Map::class.java)
    private val replyAdapter = enrollmentMoshi.adapter(EnrollmentReply::class.java)
    private val sessionAdapter = enrollmentMoshi.adapter(DeviceSessionReply::class.java)

    override suspend fun claim(pending: PendingEnrollment): EnrollmentReply {
        // apiUrl is concatenated with no separator, so it must already end with a slash.
        val url = pending.company.apiUrl + "driver-enrollment/claim"
        // A missing invitation fails checkNotNull before any request is sent. The label drops
        // control characters, keeps at most 100 characters and falls back to "Android" when blank.
        val payload = mapOf(
            "invitation" to checkNotNull(pending.invitation),
            "deviceSecret" to pending.deviceSecret,
            "deviceLabel" to "${Build.MANUFACTURER} ${Build.MODEL}"
                .filterNot { it.isISOControl() }.take(100).ifBlank { "Android" },
        )
        return post(url, payload, replyAdapter)
    }

    override suspend fun poll(pending: PendingEnrollment): EnrollmentReply =
        post(pending.company.apiUrl + "driver-enrollment/${pending.requestId}/status", mapOf("deviceSecret" to pending.deviceSecret), replyAdapter)

    override suspend fun exchange(
        enrollment: PendingEnrollment,
        command: PendingSessionCommand,
    ): DeviceSessionReply {
        // The map is mutable because the RENEW branch adds two more fields.
        val payload = mutableMapOf<String, Any>(
            "commandId" to command.commandId,
            "deviceSecret" to enrollment.deviceSecret,
            "nextRefreshSecret" to command.nextRefreshSecret,
        )
        // kind picks the URL path segment. Any other value throws before the network is touched.
        val operation = when (command.kind) {
            "ACTIVATE" -> "activate"
            "RENEW" -> {
                // Renewal needs an existing device session, and its refresh secret is sent
                // alongside the next one.
                payload["refreshSecret"] = checkNotNull(enrollment.deviceSession).refreshSecret
                payload["generation"] = command.generation
                "renew"
            }
            else -> error("Operación de sesión no válida.")
        }
        return post(
            url = enrollment.company.apiUrl + "driver-enrollment/${enrollment.requestId}/session/$operation",
            data = payload,
            adapter = sessionAdapter,
            sessionRequest = true,
        )
    }

    private suspend fun <T> post(
        url: String,
        data: Map<String, Any>,
        adapter: com.squareup.moshi.JsonAdapter<T>,
        sessionRequest: Boolean = false,
    ): T = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .post(mapAdapter.toJson(data).toRequestBody("application/json".toMediaType()))
            .build()
        // Session calls check 401/403 and 409 first. Other calls turn 404 and 409 into
        // EnrollmentUnavailable before the message mapping.
        try {
            client.newCall(request).execute().use { response ->
                if (sessionRequest && response.code in setOf(401, 403))
                    throw DeviceSessionRejected()
                if (sessionRequest && response.code == 409)
                    throw DeviceSessionConflict()
                if (!sessionRequest && (response.code == 404 || response.code == 409))
                    throw EnrollmentUnavailable()
                if (!response.isSuccessful) throw EnrollmentHttpException(
                    when (response.code) {
                        404 -> "Solicitud no disponible. Pide al administrador revisar el acceso."
                        409 -> "La invitación venció o fue utilizada. Pide al administrador revisar la solicitud."
                        429 -> "Espera un momento antes de volver a consultar."
                        503 -> "La vinculación no está habilitada en esta empresa."
                        else -> "No se pudo consultar la vinculación. Intenta nuevamente."
                    },
                )
                val source = checkNotNull(response.body).source()
                // Buffer one byte past the 64 KiB cap to detect oversized replies.
                source.request(65_537)
                // request(65_537) fills the buffer with at most 65,537 bytes. A 70,000-byte body
                // therefore leaves 65,537 buffered and is rejected, while a body of exactly 65,536
                // bytes passes.
                if (source.buffer.size > 65_536) error("Respuesta demasiado grande.")
                try {
                    // A parse failure or a null result becomes the invalid-reply message.
                    checkNotNull(adapter.fromJson(source.readUtf8()))
                } catch (_: Exception) {
                    throw EnrollmentHttpException("El servidor devolvió una respuesta de vinculación no válida.")
                }
            }
        } catch (_: IOException) {
            // Only IOException is mapped here, and it becomes a message saying the request is kept
            // for retry.
            throw EnrollmentHttpException("Sin conexión con tu empresa. La solicitud está guardada; puedes reintentar.")
        }
    }
}
