/*
 * Exercises the per-owner Room database under Robolectric: opening and migrating from schema 16 to
 * 17, the delivery cache with its flows and candidate queries, the location queue, the single GPS
 * state row and the notification inbox. Each test opens a fresh random namespace through
 * OwnerDatabases, and flows are read under timeouts so a missing emission fails instead of
 * hanging.
 */
package com.sylevio.data.datasource.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.sylevio.data.api.DeliveryApiDto
import com.sylevio.data.api.ShipmentItemDto
import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems
import com.sylevio.data.datasource.local.entity.DriverNotificationEntity
import com.sylevio.data.datasource.local.entity.GpsLocalStateEntity
import com.sylevio.data.datasource.local.entity.PendingLocationEntity
import com.sylevio.data.di.OwnerDatabases
import com.sylevio.data.mapper.toEntity
import com.sylevio.data.mapper.toItemEntities
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    // OwnerDatabases keeps one instance per namespace for the whole process, so every test uses its own.
    private fun namespace() = UUID.randomUUID().toString().replace("-", "").repeat(2)

    /**
     * Touching writableDatabase makes Room create or migrate the file now rather than on first
     * query, so version checks see the final state.
     */
    private fun open(namespace: String): DriverDatabase =
        OwnerDatabases.open(context, namespace).also { it.openHelper.writableDatabase }

    /**
     * Each item string becomes a ShipmentItemDto with that id and quantity 2.0, so a delivery's
     * item count equals the number of strings passed.
     */
    private fun dto(id: String, status: String, active: Boolean = false, vararg items: String) = DeliveryApiDto(
        id = id, orderId = "order-$id", estatus = status, isActiveStop = active,
        shipmentItems = items.map { ShipmentItemDto(id = it, orderItemId = "oi-$it", quantity = 2.0, weightKg = null, sku = null, productName = "Block", unit = "pza") },
    )

    @Test
    fun ownerDatabaseOpensAtVersion17AndOlderFilesMigrate() = runBlocking {
        val current = namespace()
        val db = open(current)
        assertEquals(17, db.openHelper.writableDatabase.version)
        // The file name embeds the namespace, and a second open returns the same cached instance.
        assertTrue(context.getDatabasePath("chofer-owner-$current.db").exists())
        assertSame(db, OwnerDatabases.open(context, current))

        // A version 16 file: the current schema without what 16 -> 17 adds, holding one queued status.
        val added = Regex(""", `(clientCommandId|clientProofId|ownerUserId|operationId|expectedRevision|predecessorCommandId|frozenPayload|canonicalPayload|payloadHash|expectedRevisionsJson|proofReceiptId|receiptId|ackJson|leaseToken|protocolVersion|canonicalVersion|reconciliationState|leaseUntilMs|nextAttemptAtMs)` [^,)]*""")
        // Collects the CREATE statements of the current schema, leaving out SQLite and Android
        // internals, Room's master table and the status_operation_state, clientCommandId and
        // clientProofId objects, which the file built below must not have.
        val schema = db.openHelper.readableDatabase.query("SELECT sql FROM sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite%' AND name NOT LIKE 'android%' AND name <> 'room_master_table' AND name NOT LIKE 'status_operation_state%' AND name NOT LIKE '%clientCommandId' AND name NOT LIKE '%clientProofId'").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
        val old = namespace()
        // The legacy file is written with plain SQLiteDatabase at the path Room uses for that
        // namespace, with the added columns stripped from the two queue tables.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("chofer-owner-$old.db"), null).use { legacy ->
            schema.forEach { sql -> legacy.execSQL(if (sql.contains("`pending_status_updates`") || sql.contains("`pending_proof_uploads`")) sql.replace(added, "") else sql) }
            legacy.execSQL(
                "INSERT INTO pending_status_updates (deliveryId, operationType, status, paymentCollectionAcknowledged, syncStatus, attempts) VALUES (?, 'DELIVERY', 'EN_RUTA', 0, 'PENDING', 0)",
                arrayOf("d-1"),
            )
            // Sets user_version, which Room reads to decide that the 16 to 17 migration must run.
            legacy.version = 16
        }
        val migrated = open(old)
        assertEquals(17, migrated.openHelper.writableDatabase.version)
        // Rows queued before version 17 wait for reconciliation instead of being sent as v1 commands.
        assertEquals(1, migrated.pendingStatusDao().legacyReconciliationCount())
        // The queued row keeps local id 1 and comes through the migration with protocolVersion 0.
        assertEquals(0, migrated.pendingStatusDao().byLocalId(1)!!.protocolVersion)
    }

    @Test
    fun deliveryCacheRoundTrip() = runBlocking {
        val dao = open(namespace()).deliveryDao()
        val dtos = listOf(dto("a", "ASIGNADO", false, "i1"), dto("b", "EN_RUTA", false, "i2", "i3"), dto("c", "LLEGANDO", true))
        // Entities receive their list index; the observed list below comes back in the same a, b,
        // c order.
        dao.upsertDeliveries(dtos.mapIndexed { index, it -> it.toEntity(index, null) })
        dao.upsertItems(dtos.flatMap { it.toItemEntities() })
        // An unlimited channel keeps every emission without suspending the collector, so the test
        // can receive them one by one.
        val emissions = Channel<List<CachedDeliveryWithItems>>(Channel.UNLIMITED)
        // The collector is a child of runBlocking, so it must be cancelled below or the test never
        // returns.
        val watcher = launch(Dispatchers.IO) { dao.observeDeliveries().collect { emissions.send(it) } }
        val listed = withTimeout(5_000) { emissions.receive() }
        assertEquals(listOf("a", "b", "c"), listed.map { it.delivery.id })
        assertEquals(listOf(1, 2, 0), listed.map { it.items.size })
        assertEquals("Block", dao.getDelivery("b")!!.items.first().productName)

        // The list flow re-emits when only the items change.
        dao.deleteItemsByDeliveryId("b")
        // Deleting b's items alone brings a new emission in which b has zero items.
        assertEquals(listOf(1, 0, 0), withTimeout(5_000) { emissions.receive() }.map { it.items.size })
        watcher.cancel()

        // En route and arriving stops come first, then the active stop; auto-arrival only takes EN_RUTA.
        assertEquals("c", dao.getActiveTrackingCandidate()!!.delivery.id)
        assertEquals("b", dao.getAutoArrivalCandidate()!!.delivery.id)
        dao.updateStatus("b", "ENTREGADO")
        dao.updateStatus("c", "ENTREGADO")
        assertEquals("ENTREGADO", withTimeout(5_000) { dao.observeDelivery("b").first { it?.delivery?.status == "ENTREGADO" } }!!.delivery.status)
        // With b and c delivered only ASIGNADO a remains: it becomes the tracking candidate, and
        // no EN_RUTA stop is left for auto-arrival.
        assertEquals("a", dao.getActiveTrackingCandidate()!!.delivery.id)
        assertNull(dao.getAutoArrivalCandidate())
        dao.clearItems()
        dao.clearDeliveries()
        assertTrue(dao.getDeliveriesSnapshot().isEmpty())
    }

    @Test
    fun locationQueueAndNotificationInbox() = runBlocking {
        val db = open(namespace())
        val locations = db.pendingLocationDao()
        fun row(id: String?) = PendingLocationEntity(0, null, null, null, null, 19.4, -99.1, 1.5f, null, null, "IDLE_DRIVER", null, null, "WIFI", "2025-10-09T10:00:00Z", id, "{}", "PENDING")
        // admit returns the new row id, which retire needs later.
        val first = locations.admit(row("c1:a"))
        // A second admit with the same clientLocationId is refused with -1 and adds no row.
        assertEquals(-1L, locations.admit(row("c1:a")))
        locations.insert(row("c1:b"))
        assertEquals(listOf("c1:a", "c1:b"), locations.getPending().map { it.clientLocationId })
        assertEquals(1.5f, locations.byIdentity("c1:a")!!.speedMetersPerSecond)
        // Retiring needs the matching identity and takes the row out of the queue.
        assertEquals(0, locations.retire(first, "c1:b"))
        assertEquals(1, locations.retire(first, "c1:a"))
        assertNull(locations.byIdentity("c1:a"))
        // replaceWithLatest leaves only the new row, dropping c1:b as well.
        locations.replaceWithLatest(row("c1:c"))
        assertEquals(listOf("c1:c"), locations.getPending().map { it.clientLocationId })
        // The GPS state's update replaces the single row, so it also writes one that was never initialized.
        val gpsState = GpsLocalStateEntity(dbLineageId = "lineage-1", installationId = "install-1")
        db.gpsLocalStateDao().update(gpsState)
        assertEquals(gpsState, db.gpsLocalStateDao().get())

        val inbox = db.driverNotificationDao()
        // Only id, timestamp and operation vary; the final false leaves each note unread, as the
        // unread count of two after one markAsRead shows.
        fun note(id: String, at: String, operation: String?) =
            DriverNotificationEntity(id, "Aviso", "Mensaje", "delivery_status_updated", "INFO", null, "DELIVERY", operation, null, null, null, null, at, false)
        inbox.upsert(note("n1", "2025-10-09T10:00:00Z", "op-1"))
        inbox.upsert(note("n2", "2025-10-09T11:00:00Z", "op-2"))
        inbox.upsert(note("n3", "2025-10-09T12:00:00Z", "op-1"))
        // Notifications are listed newest first by timestamp.
        assertEquals(listOf("n3", "n2", "n1"), withTimeout(5_000) { inbox.observeNotifications().first() }.map { it.id })
        inbox.markAsRead("n2")
        assertEquals(2, withTimeout(5_000) { inbox.observeUnreadCount().first() })
        // Returns the number of deleted rows: n1 and n3 share op-1.
        assertEquals(2, inbox.deleteByOperation("op-1"))
        inbox.markAllAsRead()
        assertEquals(0, withTimeout(5_000) { inbox.observeUnreadCount().first() })
        inbox.clear()
        assertTrue(withTimeout(5_000) { inbox.observeNotifications().first() }.isEmpty())
    }
}
