/*
 * Room DAO for the pending_status_updates queue, run like the proof queue. v1 rows per owner are
 * leased with claimV1 and closed by acknowledgeV1 or failV1, each requiring the claim's
 * fencingToken and UPLOADING status. supersedeV1 marks only unacknowledged rows SUPERSEDED, and
 * resumeV1Session turns the owner's SUPERSEDED rows into ABANDONED. getPending and markSyncState
 * serve rows of any contract version.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity

@Dao
interface PendingStatusDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: PendingStatusUpdateEntity): Long

    @Query("SELECT * FROM pending_status_updates WHERE id = :id LIMIT 1")
    suspend fun byLocalId(id: Long): PendingStatusUpdateEntity?

    @Query(
        """
        SELECT * FROM pending_status_updates
        WHERE owner = :owner AND contractVersion = 'v1'
        ORDER BY id ASC
        """,
    )
    /**
     * Returns the owner's whole v1 history, acknowledged rows included, lowest id first.
     */
    suspend fun v1History(owner: String): List<PendingStatusUpdateEntity>

    @Query("SELECT COUNT(*) FROM pending_status_updates WHERE deliveryId = :deliveryId")
    suspend fun countByDeliveryId(deliveryId: String): Int

    @Query(
        """
        SELECT COUNT(*) FROM pending_status_updates
        WHERE submissionUuid = :id AND contractVersion = 'v1'
        """,
    )
    /**
     * Counts v1 rows whose submissionUuid equals the given id; rows of other versions are ignored.
     */
    suspend fun v1Count(id: String): Int

    @Query("SELECT * FROM pending_status_updates WHERE acknowledged = 0 ORDER BY id ASC")
    suspend fun getPending(): List<PendingStatusUpdateEntity>

    /**
     * Addresses the row by local id only, with no version or token check. retryCount rises only by
     * a positive attemptIncrement, and the default is 0.
     */
    @Query("UPDATE pending_status_updates SET syncStatus = :syncStatus, retryCount = retryCount + :attemptIncrement, lastError = :lastError, lastErrorCode = :lastErrorCode, lastHttpStatus = :lastHttpStatus, updatedAtIso = :updatedAtIso WHERE id = :localId")
    suspend fun markSyncState(localId: Long, syncStatus: String, lastError: String?, lastErrorCode: String?, lastHttpStatus: Int?, updatedAtIso: String, attemptIncrement: Int = 0)

    @Query(
        """
        UPDATE pending_status_updates
        SET sessionState = CASE
            WHEN sessionState = 'SUPERSEDED' THEN 'ABANDONED'
            ELSE sessionState
        END
        WHERE owner = :owner AND contractVersion = 'v1'
        """,
    )
    suspend fun resumeV1Session(owner: String)

    /** Leases the row to [token] until [until], unless a claim that has not expired by [now] holds it. */
    @Query(
        """
        UPDATE pending_status_updates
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
     * Claimable rows are PENDING, or UPLOADING with a non-null lease earlier than now. For
     * example, lease 500 is reclaimable at now 501 but not at 500. Returns 1 when leased.
     */
    suspend fun claimV1(
        id: Long,
        token: String,
        now: Long,
        until: Long,
    ): Int

    @Query(
        """
        UPDATE pending_status_updates
        SET durableSubmissionId = :receipt, acknowledgement = :ack, acknowledged = 1, leaseExpiresAtEpochMillis = NULL,
            nextAttemptAtEpochMillis = NULL, fencingToken = NULL, syncStatus = 'ACKNOWLEDGED',
            lastError = NULL, lastErrorCode = NULL, lastHttpStatus = NULL
        WHERE id = :id AND fencingToken = :token
            AND contractVersion = 'v1' AND syncStatus = 'UPLOADING'
        """,
    )
    /**
     * Setting acknowledged = 1 removes the row from getPending and legacyReconciliationCount.
     * Lease, schedule, token and error columns are cleared, while submissionUuid stays.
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
        UPDATE pending_status_updates
        SET durableSubmissionId = :receipt, acknowledgement = :ack, acknowledged = 1, syncStatus = 'ACKNOWLEDGED',
            lastError = NULL, lastErrorCode = NULL, lastHttpStatus = :http
        WHERE id = :id AND owner = :owner AND contractVersion = 'v1'
        """,
    )
    /**
     * Needs no lease token, so it acknowledges a row in any sync state and leaves the lease and
     * token columns as they are.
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
        UPDATE pending_status_updates
        SET syncStatus = :state, retryCount = retryCount + 1,
            lastErrorCode = :code, lastHttpStatus = :http, leaseExpiresAtEpochMillis = NULL,
            nextAttemptAtEpochMillis = :next, fencingToken = NULL
        WHERE id = :id AND fencingToken = :token
            AND contractVersion = 'v1' AND syncStatus = 'UPLOADING'
        """,
    )
    /**
     * Bumps retryCount, stores state, code, http and next, and clears lease and token.
     * submissionUuid and lastError are kept. Returns 0 when a newer claim replaced the token.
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
        UPDATE pending_status_updates
        SET sessionState = 'SUPERSEDED'
        WHERE id = :id AND owner = :owner AND acknowledged = 0 AND contractVersion = 'v1'
        """,
    )
    /**
     * Acknowledged rows never match, so they return 0 just as a wrong owner or id does.
     */
    suspend fun supersedeV1(id: Long, owner: String): Int

    @Query("DELETE FROM pending_status_updates WHERE id = :localId")
    suspend fun delete(localId: Long)

    @Query("DELETE FROM pending_status_updates WHERE deliveryId = :deliveryId")
    suspend fun deleteByDeliveryId(deliveryId: String)

    @Query(
        """
        SELECT COUNT(*) FROM pending_status_updates
        WHERE acknowledged = 0
            AND contractVersion IS NULL
            AND sessionState <> 'SUPERSEDED'
        """,
    )
    /**
     * Leaves out SUPERSEDED rows; a null sessionState also fails the <> test and is left out.
     */
    suspend fun legacyReconciliationCount(): Int
}
