/*
 * Holds the API base URL, a loopback address, as a compile-time constant.
 */
package com.sylevio.core.network

object ApiConfig {
    const val BASE_URL = "http://127.0.0.1:18886/api/"
}
