/*
 * Holds an integer http value alongside a reply body that may be null.
 */
package com.sylevio.data.status

public data class OperationWireReply(val http: Int, val body: String?)
