/*
 * Holds three sync counters as a value type, each defaulting to zero.
 */
package com.sylevio.domain.repository

data class PendingSyncSummary(
    val pendingCount: Int = 0,
    val needsAttentionCount: Int = 0,
    val retryableCount: Int = 0,
)
