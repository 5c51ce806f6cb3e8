/*
 * Column holder whose names match the aliases in observePendingSyncSummary's query.
 */
package com.sylevio.data.datasource.local.dao

data class PendingSyncSummaryRow(
    val pendingCount: Int,
    val needsAttentionCount: Int,
    val retryableCount: Int,
)
