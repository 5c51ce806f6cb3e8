/*
 * A plain holder for a session command's id, kind, next refresh secret and generation.
 */
package com.sylevio.data.enrollment

internal class PendingSessionCommand(
    val commandId: String,
    val kind: String,
    val nextRefreshSecret: String,
    val generation: Int
)
