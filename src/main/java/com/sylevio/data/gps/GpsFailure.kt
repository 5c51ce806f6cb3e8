/*
 * An IOException whose message is its code, plus a park flag and a retry delay that defaults to
 * zero.
 */
package com.sylevio.data.gps

import java.io.IOException

class GpsFailure(val code: String, val park: Boolean = false, val retryAfterMillis: Long = 0L) : IOException(code)
