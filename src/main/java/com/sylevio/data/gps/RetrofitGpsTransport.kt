/*
 * Adapts GpsApi calls to the GpsTransport interface. Map payloads are JSON-encoded by GpsJson into
 * a size-checked request body. Each Retrofit response, whether success or error, is flattened into
 * a GpsHttpResult carrying the status, body text and Retry-After header.
 */
package com.sylevio.data.gps

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

internal class RetrofitGpsTransport(private val api: GpsApi) : GpsTransport {
    override suspend fun capabilities(): GpsHttpResult = read(api.capabilities())
    override suspend fun register(wire: Map<String, Any?>): GpsHttpResult =
        read(api.register(body(wire)))
    override suspend fun upload(wire: Map<String, Any?>): GpsHttpResult =
        read(api.upload(body(wire)))

    private fun body(wire: Map<String, Any?>): RequestBody {
        val encoded = GpsJson.encode(wire)
        // Size is measured in UTF-8 bytes, not characters; a larger payload throws
        // IllegalArgumentException before any request is sent.
        require(encoded.encodeToByteArray().size <= 8192) {
            "LOCATION_ENVELOPE_INVALID"
        }
        return encoded.toRequestBody("application/json".toMediaType())
    }

    private fun read(response: Response<ResponseBody>): GpsHttpResult {
        val raw = if (response.isSuccessful) response.body() else response.errorBody()
        return GpsHttpResult(
            status = response.code(),
            body = raw?.use { it.string() },
            retryAfter = response.headers()["Retry-After"]
        )
    }
}
