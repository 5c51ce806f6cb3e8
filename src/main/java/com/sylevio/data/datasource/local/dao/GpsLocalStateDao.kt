/*
 * Room DAO for gps_local_state. initialize inserts only when the key is absent, get reads the row
 * with id 1, and update overwrites on conflict.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sylevio.data.datasource.local.entity.GpsLocalStateEntity

@Dao
interface GpsLocalStateDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun initialize(state: GpsLocalStateEntity)

    @Query("SELECT * FROM gps_local_state WHERE id = 1")
    suspend fun get(): GpsLocalStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(state: GpsLocalStateEntity)
}
