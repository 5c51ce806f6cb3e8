/*
 * Room DAO for the pending_locations queue, read oldest first by createdAtEpochMillis. Rows are
 * addressed by id or by localId. insert aborts on conflict, update replaces, and admit ignores
 * duplicates.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.sylevio.data.datasource.local.entity.PendingLocationEntity

@Dao
interface PendingLocationDao {
    @Query("SELECT * FROM pending_locations ORDER BY createdAtEpochMillis ASC")
    suspend fun getPending(): List<PendingLocationEntity>

    @Query("SELECT * FROM pending_locations WHERE id = :id LIMIT 1")
    suspend fun byIdentity(id: String): PendingLocationEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: PendingLocationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(item: PendingLocationEntity)

    /** Returns the new row id, or -1 when the row already exists. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun admit(item: PendingLocationEntity): Long

    /** Clears the queue and keeps only the given location. */
    @Transaction
    suspend fun replaceWithLatest(item: PendingLocationEntity) {
        // Delete and insert share one transaction, so an aborting insert rolls the delete back and
        // the old queue survives.
        deleteAll()
        insert(item)
    }

    /**
     * Retires a row only while it is still PENDING and its id is the base or the base followed by
     * an underscore and more. The escape makes _ literal, so for base loc7 the ids loc7 and loc7_2
     * match but loc72 does not. The id is then reset to the base.
     */
    @Query(
        """
        UPDATE pending_locations
        SET id = :id, verdict = 'RETIRED', reason = 'LOCATION_ID_LIMIT'
        WHERE localId = :localId
            AND verdict = 'PENDING'
            AND (id = :id OR id LIKE :id || '\_%' ESCAPE '\')
        """,
    )
    /**
     * Returns the number of rows changed, which is 0 when no row qualifies.
     */
    suspend fun retire(localId: Long, id: String): Int

    @Query("DELETE FROM pending_locations WHERE localId = :localId")
    suspend fun delete(localId: Long)

    /**
     * Keeps only the row with the given localId; every other queued location is deleted.
     */
    @Query("DELETE FROM pending_locations WHERE localId <> :localId")
    suspend fun deleteAllExcept(localId: Long)

    @Query("DELETE FROM pending_locations")
    suspend fun deleteAll()
}
