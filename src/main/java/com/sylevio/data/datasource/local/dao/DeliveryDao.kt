/*
 * Room DAO over the deliveries and shipment_items tables. It gives observable and one-shot reads
 * that return CachedDeliveryWithItems inside a transaction. It picks single delivery candidates
 * for tracking and auto-arrival, and writes deliveries, items and status strings. Ordering in the
 * list and candidate queries is shared: rows with a deliveryDate come first, newest date first,
 * then shippingCode descending.
 */
package com.sylevio.data.datasource.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.data.datasource.local.entity.DeliveryEntity
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DeliveryDao {

    /**
     * In the expression deliveryDate IS NULL, false sorts as 0 and true as 1. So dated rows lead,
     * and dates 5 and 2 with a null come out as 5, 2, null.
     */
    @Transaction
    @Query("SELECT * FROM deliveries ORDER BY deliveryDate IS NULL ASC, deliveryDate DESC, shippingCode DESC")
    fun observeDeliveries(): Flow<List<CachedDeliveryWithItems>>

    @Transaction
    @Query("SELECT * FROM deliveries WHERE id = :deliveryId LIMIT 1")
    fun observeDelivery(deliveryId: String): Flow<CachedDeliveryWithItems?>

    @Transaction
    @Query("SELECT * FROM deliveries WHERE id = :deliveryId LIMIT 1")
    suspend fun getDelivery(deliveryId: String): CachedDeliveryWithItems?

    @Transaction
    @Query(
        """
        SELECT * FROM deliveries
        WHERE status IN ('SAIU_PARA_ENTREGA', 'SEM_SINAL_APP')
        ORDER BY CASE status
            WHEN 'SAIU_PARA_ENTREGA' THEN 0
            WHEN 'SEM_SINAL_APP' THEN 1
            ELSE 99
        END ASC,
        deliveryDate IS NULL ASC,
        deliveryDate DESC,
        shippingCode DESC
        LIMIT 1
        """,
    )
    /**
     * Ranks SAIU_PARA_ENTREGA before SEM_SINAL_APP, then uses the shared date and code order. It
     * returns the first row, or null when no delivery has either status.
     */
    suspend fun getActiveTrackingCandidate(): CachedDeliveryWithItems?

    @Transaction
    @Query(
        """
        SELECT *
        FROM deliveries
        WHERE status IN ('SAIU_PARA_ENTREGA', 'SEM_SINAL_APP')
            AND latitude IS NOT NULL
            AND longitude IS NOT NULL
            AND hasPendingStatusSync = 0
            AND hasPendingProofSync = 0
        ORDER BY CASE status
            WHEN 'SAIU_PARA_ENTREGA' THEN 0
            WHEN 'SEM_SINAL_APP' THEN 1
            ELSE 99
        END ASC,
        deliveryDate IS NULL ASC,
        deliveryDate DESC,
        shippingCode DESC
        LIMIT 1
        """,
    )
    /**
     * Uses the same ranking as getActiveTrackingCandidate but keeps only rows with both
     * coordinates and with neither pending-sync flag set.
     */
    suspend fun getAutoArrivalCandidate(): CachedDeliveryWithItems?

    @Query("SELECT * FROM deliveries")
    suspend fun getDeliveriesSnapshot(): List<DeliveryEntity>

    /**
     * REPLACE overwrites every column of a row with a matching key with the given entity's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDeliveries(deliveries: List<DeliveryEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertItems(items: List<ShipmentItemEntity>)

    /**
     * upsertItems never removes items missing from its list, so a delivery's stale items go only
     * through this delete.
     */
    @Query("DELETE FROM shipment_items WHERE deliveryId = :deliveryId")
    suspend fun deleteItemsByDeliveryId(deliveryId: String)

    @Query("DELETE FROM shipment_items")
    suspend fun clearItems()

    @Query("DELETE FROM deliveries")
    suspend fun clearDeliveries()

    /**
     * Writes the raw status string; an unknown deliveryId changes no row and raises no error.
     */
    @Query("UPDATE deliveries SET status = :status WHERE id = :deliveryId")
    suspend fun updateStatus(deliveryId: String, status: String)
}
