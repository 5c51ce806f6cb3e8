/*
 * Holds an HTTP status, an optional body and an optional, unparsed retry-after string.
 */
package com.sylevio.data.gps

data class GpsHttpResult(val status: Int, val body: String?, val retryAfter: String? = null)
