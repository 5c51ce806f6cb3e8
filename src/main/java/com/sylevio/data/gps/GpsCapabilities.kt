/*
 * Capabilities result: an optional active map and a policyAllowed flag.
 */
package com.sylevio.data.gps

internal data class GpsCapabilities(val active: Map<String, Any?>?, val policyAllowed: Boolean)
