/*
 * OkHttp interceptor that adds a JSON Accept header to every request and, when the graph is bound,
 * attaches the owner's bearer token. A bound request fails with IOException before it is sent if
 * the owner is inactive, the URL does not resolve against the graph's API base, or storage has no
 * token for the captured session. After the response, a 401 on a device-bound token rejects the
 * device. With an active owner, a 401 without device binding, or a 403 whose body marks the user
 * inactive, clears the captured session with a notice.
 */
package com.sylevio.data.di

import android.util.Log
import com.sylevio.data.network.LoginErrorMapper
import com.sylevio.domain.model.authenticatedResourceUrl
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class DriverAppGraphInterceptor(private val graph: DriverAppGraph) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Holds the token this request actually carried, so the 401 handling rejects exactly that
        // value.
        var tokenApplied: String? = null
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
        if (graph.bound) {
            if (!graph.owner.isActive()) {
                Log.w("SSIL_OWNER", "LOCAL_OWNER_SESSION_MISMATCH source=http requestBlocked=true")
                throw IOException("LOCAL_OWNER_SESSION_MISMATCH")
            }
            // Only requests aimed at the owner's API may carry its token.
            runCatching {
                authenticatedResourceUrl(
                    baseUrl = graph.apiBaseUrl,
                    path = chain.request().url.toString(),
                )
            }.onFailure {
                throw IOException("LOCAL_OWNER_ENDPOINT_MISMATCH")
            }
            graph.sessionStorage.tokenFor(requireNotNull(graph.captured))
                ?.also {
                    request.header("Authorization", "Bearer $it")
                    tokenApplied = it
                }
                ?: throw IOException("LOCAL_OWNER_SESSION_MISMATCH")
        }
        return chain.proceed(request.build())
            .also { response ->
                val authorizationHeader = tokenApplied
                // A device-bound token answered with 401 is rejected for this device.
                if (graph.bound &&
                    response.code == 401 &&
                    graph.sessionStorage.hasDeviceBinding() &&
                    authorizationHeader != null
                ) {
                    graph.sessionStorage.rejectDeviceIfCurrent(
                        expected = requireNotNull(graph.captured),
                        token = authorizationHeader,
                    )
                }
                // Device rejection above runs whatever the owner's state; the session clearing
                // below also needs the owner to still be active when the response arrives.
                if (graph.bound && graph.owner.isActive()) {
                    when {
                        response.code == 401 && !graph.sessionStorage.hasDeviceBinding() ->
                            graph.sessionStorage.clearSessionIfCurrent(
                                expected = requireNotNull(graph.captured),
                                notice = "Tu sesión expiró. Vuelve a iniciar sesión.",
                            )
                        response.code == 403 -> {
                            // Only the first 512 bytes are peeked, leaving the response body
                            // unconsumed for the caller.
                            val body = response.peekBody(512L).string()
                            if (LoginErrorMapper.isUserInactiveBody(body)) {
                                graph.sessionStorage.clearSessionIfCurrent(
                                    expected = requireNotNull(graph.captured),
                                    notice = "Tu usuario está inactivo o no tiene permiso para usar la app. Contacta a administración.",
                                )
                            }
                        }
                    }
                }
            }
    }
}
