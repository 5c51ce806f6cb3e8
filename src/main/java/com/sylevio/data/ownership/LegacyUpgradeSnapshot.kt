/*
 * Holds legacy-data counts and blocking reasons, derives readiness from them, and renders them as
 * an ordered map for logging.
 */
package com.sylevio.data.ownership

data class LegacyUpgradeSnapshot(
    val dbPresent: Boolean,
    val syncCriticalCount: Long = 0L,
    val refreshableCount: Long = 0L,
    val unknownCount: Long = 0L,
    val referencedFilesCount: Long = 0L,
    val existingReferencedFilesCount: Long = 0L,
    val missingReferencedFilesCount: Long = 0L,
    val reasons: Set<String> = emptySet(),
) {
    /**
     * Only a nonzero sync-critical or unknown count, or any reason, blocks readiness; refreshable
     * and file counts never do. With all defaults, a snapshot given only dbPresent is ready.
     */
    val ready: Boolean get() = syncCriticalCount == 0L && unknownCount == 0L && reasons.isEmpty()
    val state: String get() = if (ready) "LEGACY_UPGRADE_READY" else "LEGACY_RECOVERY_REQUIRED"
    /**
     * The linked map keeps keys in this fixed order, and sorting the reasons makes equal sets
     * print identically.
     */
    fun safeCounters(): Map<String, Any> = linkedMapOf(
        "LEGACY_DB_PRESENT" to dbPresent,
        "LEGACY_SYNC_CRITICAL_COUNT" to syncCriticalCount,
        "LEGACY_REFRESHABLE_COUNT" to refreshableCount,
        "LEGACY_UNKNOWN_COUNT" to unknownCount,
        "LEGACY_REFERENCED_FILES_COUNT" to referencedFilesCount,
        "LEGACY_EXISTING_REFERENCED_FILES_COUNT" to existingReferencedFilesCount,
        "LEGACY_MISSING_REFERENCED_FILES_COUNT" to missingReferencedFilesCount,
        "LEGACY_UPGRADE_READY" to if (ready) "YES" else "NO",
        "state" to state,
        "reasons" to reasons.sorted(),
    )
}
