/*
 * Room DAO for the pending_proof_uploads queue, holding v1 rows grouped by owner and rows with a
 * null contractVersion. A v1 upload runs claimV1, then acknowledgeV1 or failV1. The claim writes a
 * fencingToken and lease, and both finishers require that token and UPLOADING status, so a worker
 * whose row was reclaimed changes nothing and gets 0. supersedeV1 marks rows SUPERSEDED,
 * resumeV1Session turns those into ABANDONED, and claimV1 only takes CLOSED rows. Counts and
 * previews feed observable UI state.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingProofDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: PendingProofUploadEntity): Long

    @Query("SELECT * FROM pending_proof_uploads WHERE id = :id LIMIT 1")
    suspend fun byLocalId(id: Long): PendingProofUploadEntity?

    @Query(
        """
        SELECT * FROM pending_proof_uploads
        WHERE owner = :owner AND contractVersion = 'v1'
        ORDER BY id ASC
        """,
    )
    /**
     * Returns the owner's whole v1 history, acknowledged and superseded rows included, ordered by
     * id ascending.
     */
    suspend fun v1History(owner: String): List<PendingProofUploadEntity>

    @Query(
        """
        UPDATE pending_proof_uploads
        SET sessionState = 'SUPERSEDED'
        WHERE id = :id AND owner = :owner AND contractVersion = 'v1'
        """,
    )
    /**
     * Matches on id, owner and v1 only, whatever the row's acknowledged or sync state. Returns 0
     * when nothing matches.
     */
    suspend fun supersedeV1(id: Long, owner: String): Int

    @Query(
        """
        UPDATE pending_proof_uploads
        SET sessionState = CASE
            WHEN sessionState = 'SUPERSEDED' THEN 'ABANDONED'
            ELSE sessionState
        END
        WHERE owner = :owner AND contractVersion = 'v1'
        """,
    )
    /**
     * Only SUPERSEDED becomes ABANDONED; rows in any other session state are written back
     * unchanged.
     */
    suspend fun resumeV1Session(owner: String)

    /** Leases the row to [token] until [until], unless a claim that has not expired by [now] holds it. */
    @Query(
        """
        UPDATE pending_proof_uploads
        SET leaseExpiresAtEpochMillis = :until,
            fencingToken = :token,
            syncStatus = 'UPLOADING'
        WHERE id = :id
            AND contractVersion = 'v1'
            AND sessionState = 'CLOSED'
            AND (syncStatus = 'PENDING'
                OR syncStatus = 'UPLOADING'
                AND leaseExpiresAtEpochMillis IS NOT NULL
                AND leaseExpiresAtEpochMillis < :now)
        """,
    )
    /**
     * AND binds tighter than OR, so a row is claimable when PENDING, or when UPLOADING with a
     * non-null lease ending strictly before now. For example, a lease of 100 blocks a claim at now
     * 100 but allows one at 101. Returns 1 when leased and 0 otherwise.
     */
    suspend fun claimV1(
        id: Long,
        token: String,
        now: Long,
        until: Long,
    ): Int

    @Query(
        """
        UPDATE pending_proof_uploads
        SET syncStatus = :state, retryCount = retryCount + 1,
            lastErrorCode = :code, lastHttpStatus = :http,
            leaseExpiresAtEpochMillis = NULL, nextAttemptAtEpochMillis = :next,
            submissionUuid = NULL, fencingToken = NULL
        WHERE id = :id AND fencingToken = :token
            AND contractVersion = 'v1' AND syncStatus = 'UPLOADING'
        """,
    )
    /**
     * Bumps retryCount, stores state, code, http and next, and clears lease, token and
     * submissionUuid, so another attempt needs a fresh claim. lastError text is kept.
     */
    suspend fun failV1(
        id: Long,
        token: String,
        state: String,
        http: Int?,
        code: String?,
        next: Long,
    ): Int

    @Query(
        """
        UPDATE pending_proof_uploads
        SET durableSubmissionId = :receipt, acknowledgement = :ack, acknowledged = 1, syncStatus = 'ACKNOWLEDGED',
            lastError = NULL, lastErrorCode = NULL, lastHttpStatus = NULL,
            leaseExpiresAtEpochMillis = NULL, nextAttemptAtEpochMillis = NULL,
            submissionUuid = NULL, fencingToken = NULL
        WHERE id = :id AND fencingToken = :token
            AND contractVersion = 'v1' AND syncStatus = 'UPLOADING'
        """,
    )
    /**
     * Setting acknowledged = 1 drops the row from getPending and every pending count. Error,
     * lease, schedule, token and submissionUuid columns are cleared.
     */
    suspend fun acknowledgeV1(
        id: Long,
        token: String,
        receipt: String,
        ack: String,
    ): Int

    /** Records a receipt the server reported for an earlier submission of this owner. */
    @Query(
        """
        UPDATE pending_proof_uploads
        SET durableSubmissionId = :receipt, acknowledgement = :ack, acknowledged = 1, syncStatus = 'ACKNOWLEDGED',
            lastError = NULL, lastErrorCode = NULL, lastHttpStatus = :http
        WHERE id = :id AND owner = :owner AND contractVersion = 'v1'
        """,
    )
    /**
     * Needs no token or UPLOADING status, and leaves the lease, schedule, token and submissionUuid
     * columns as they are.
     */
    suspend fun recordHistoricalReceipt(
        id: Long,
        owner: String,
        receipt: String,
        ack: String,
        http: Int,
    ): Int

    @Query(
        """
        SELECT * FROM pending_proof_uploads
        WHERE acknowledged = 0
        ORDER BY id ASC
        """,
    )
    suspend fun getPending(): List<PendingProofUploadEntity>

    @Query(
        """
        UPDATE pending_proof_uploads
        SET syncStatus = :syncStatus, retryCount = retryCount + :attemptIncrement,
            lastError = :lastError, lastErrorCode = :lastErrorCode,
            lastHttpStatus = :lastHttpStatus, updatedAtIso = :updatedAtIso
        WHERE id = :localId
        """,
    )
    /**
     * Addresses the row by local id only, with no version or token check. retryCount grows only
     * when attemptIncrement is positive, and it defaults to 0.
     */
    suspend fun markSyncState(
        localId: Long,
        syncStatus: String,
        lastError: String?,
        lastErrorCode: String?,
        lastHttpStatus: Int?,
        updatedAtIso: String,
        attemptIncrement: Int = 0,
    )

    @Query("DELETE FROM pending_proof_uploads WHERE id = :localId")
    suspend fun delete(localId: Long)

    @Query("DELETE FROM pending_proof_uploads WHERE deliveryId = :deliveryId")
    suspend fun deleteByDeliveryId(deliveryId: String)

    @Query("SELECT COUNT(*) FROM pending_proof_uploads WHERE deliveryId = :deliveryId")
    fun observeCountByDeliveryId(deliveryId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM pending_proof_uploads WHERE deliveryId = :deliveryId")
    suspend fun countByDeliveryId(deliveryId: String): Int

    @Query(
        """
        SELECT COUNT(*) FROM pending_proof_uploads
        WHERE deliveryId = :deliveryId AND requestFingerprint IS NULL
            AND lifecycle = 'needs_attention'
        """,
    )
    /**
     * Acknowledged rows are counted too; the unacknowledged ones among these are exactly what
     * observePendingPreviews hides.
     */
    suspend fun countAttentionByDeliveryId(deliveryId: String): Int

    @Query(
        """
        SELECT * FROM pending_proof_uploads
        WHERE acknowledged = 0 AND (requestFingerprint IS NOT NULL OR lifecycle <> 'needs_attention')
        ORDER BY id ASC
        """,
    )
    /**
     * A null lifecycle makes the <> test null, so a row without a fingerprint and with no
     * lifecycle is hidden as well.
     */
    fun observePendingPreviews(): Flow<List<PendingProofUploadEntity>>

    @Query("SELECT * FROM pending_proof_uploads WHERE deliveryId = :deliveryId ORDER BY id DESC LIMIT 1")
    suspend fun getLatestByDeliveryId(deliveryId: String): PendingProofUploadEntity?

    @Query("SELECT COUNT(*) FROM pending_proof_uploads WHERE acknowledged = 0")
    fun observePendingSyncCount(): Flow<Int>

    /**
     * pendingCount and retryableCount are the same COUNT(*) over unacknowledged rows. COALESCE
     * turns the null SUM of an empty set into 0 for needsAttentionCount.
     */
    @Query(
        """
        SELECT COUNT(*) AS pendingCount,
            COALESCE(SUM(CASE WHEN syncStatus = 'FAILED' THEN 1 ELSE 0 END), 0) AS needsAttentionCount,
            COUNT(*) AS retryableCount
        FROM pending_proof_uploads
        WHERE acknowledged = 0
        """,
    )
    fun observePendingSyncSummary(): Flow<PendingSyncSummaryRow>

    /**
     * Counts unacknowledged rows outside the v1 contract, which claimV1 can never lease.
     */
    @Query("SELECT COUNT(*) FROM pending_proof_uploads WHERE acknowledged = 0 AND contractVersion IS NULL")
    suspend fun legacyReconciliationCount(): Int
}
