/*
 * Room DAO for driver_notifications, with a newest-first observable list, an observable unread
 * count, replace-on-conflict upsert, per-operation deletion and read marking.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sylevio.data.datasource.local.entity.DriverNotificationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DriverNotificationDao {
    @Query("SELECT * FROM driver_notifications ORDER BY receivedAtEpochMillis DESC")
    fun observeNotifications(): Flow<List<DriverNotificationEntity>>

    /**
     * Counts rows with isRead = 0, so markAsRead and markAllAsRead lower the emitted value.
     */
    @Query("SELECT COUNT(*) FROM driver_notifications WHERE isRead = 0")
    fun observeUnreadCount(): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(notification: DriverNotificationEntity)

    /**
     * Returns how many rows were deleted, which is 0 when no notification carries that
     * operationId.
     */
    @Query("DELETE FROM driver_notifications WHERE operationId = :operationId")
    suspend fun deleteByOperation(operationId: String): Int

    @Query("UPDATE driver_notifications SET isRead = 1 WHERE id = :notificationId")
    suspend fun markAsRead(notificationId: String)

    @Query("UPDATE driver_notifications SET isRead = 1")
    suspend fun markAllAsRead()

    @Query("DELETE FROM driver_notifications")
    suspend fun clear()
}
