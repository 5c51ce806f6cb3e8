/*
 * Holds an installation id with the boot count current() read.
 */
package com.sylevio.data.gps

data class GpsNamespace(val installationId: String, val bootCount: Long)
