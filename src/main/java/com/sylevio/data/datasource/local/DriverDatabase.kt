/*
 * Declares the Room database behind the driver's local cache and its queues of pending location,
 * status and proof updates, plus the chain of schema migrations from version 6 up to 17. Callers
 * get DAOs from one database instance, and Room generates the getter bodies. Each migration object
 * raises the schema by exactly one version, so an install at version 9 is upgraded 9→10, 10→11 and
 * onward in order, each step relying on columns the previous one added. The migrations add
 * columns, indexes and tables and set values, but never drop or rename anything, so cached and
 * queued rows survive upgrades.
 */
package com.sylevio.data.datasource.local

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sylevio.data.datasource.local.dao.DeliveryDao
import com.sylevio.data.datasource.local.dao.DriverNotificationDao
import com.sylevio.data.datasource.local.dao.GpsLocalStateDao
import com.sylevio.data.datasource.local.dao.PendingLocationDao
import com.sylevio.data.datasource.local.dao.PendingProofDao
import com.sylevio.data.datasource.local.dao.PendingStatusDao
import com.sylevio.data.status.StatusOperationStateDao
import java.util.UUID

/**
 * Base local de Room para persistencia de entregas y cola de sincronización.
 */
abstract class DriverDatabase : RoomDatabase() {
    /**
     * Room implements these abstract getters in its generated subclass, so no body is written
     * here.
     */
    abstract fun deliveryDao(): DeliveryDao
    abstract fun pendingLocationDao(): PendingLocationDao
    abstract fun pendingStatusDao(): PendingStatusDao
    abstract fun pendingProofDao(): PendingProofDao
    abstract fun driverNotificationDao(): DriverNotificationDao
    abstract fun gpsLocalStateDao(): GpsLocalStateDao
    abstract fun statusOperationStateDao(): StatusOperationStateDao

    /**
     * Kept in the companion so the migration objects exist without a database instance.
     */
    companion object {
        /**
         * Adds payment fields to cached deliveries, quantity fields to cached items and payment
         * acknowledgement fields to queued status updates, one column per statement because
         * SQLite's ALTER TABLE adds a single column at a time.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable columns with no default, so deliveries cached before the upgrade read
                // back null here.
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN amountToCollect REAL")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN paymentCurrency TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN paymentComments TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN salesComments TEXT")

                // REAL lets quantities hold fractions, for example 2.5 units; rows already cached
                // get null.
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN sentQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN pendingQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN orderedQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN deliveredQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN remainingQuantity REAL")

                // SQLite accepts NOT NULL in ADD COLUMN only with a non-null default; DEFAULT 0
                // gives every status update already queued the value 0.
                db.execSQL(
                    "ALTER TABLE pending_status_updates ADD COLUMN paymentCollectionAcknowledged INTEGER NOT NULL DEFAULT 0"
                )
                // Stays null for updates queued before the upgrade, unlike the acknowledgement
                // flag above.
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN collectedAmountExpected REAL")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN collectedPaymentCurrency TEXT")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN paymentAcknowledgedAtIso TEXT")
            }
        }

        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both queue tables get the same seven columns in one loop over fixed table names;
                // rows already queued start with syncStatus 'PENDING' and attempts 0, while the
                // error, HTTP status and timestamp columns stay null.
                listOf("pending_status_updates", "pending_proof_uploads").forEach { table ->
                    db.execSQL(
                        "ALTER TABLE $table ADD COLUMN syncStatus TEXT NOT NULL DEFAULT 'PENDING'"
                    )
                    db.execSQL("ALTER TABLE $table ADD COLUMN attempts INTEGER NOT NULL DEFAULT 0")
                    db.execSQL("ALTER TABLE $table ADD COLUMN lastError TEXT")
                    db.execSQL("ALTER TABLE $table ADD COLUMN lastErrorCode TEXT")
                    db.execSQL("ALTER TABLE $table ADD COLUMN lastHttpStatus INTEGER")
                    db.execSQL("ALTER TABLE $table ADD COLUMN createdAtIso TEXT")
                    db.execSQL("ALTER TABLE $table ADD COLUMN updatedAtIso TEXT")
                }
            }
        }

        /**
         * Adds operation type and pickup or purchase ids to the cache and both queue tables.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every cached row already on disk becomes operationType 'DELIVERY', and the
                // deliveryId, pickupId and purchaseId columns added next stay null for it.
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN operationType TEXT NOT NULL DEFAULT 'DELIVERY'")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN deliveryId TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN pickupId TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN purchaseId TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN pickupItemId TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN purchaseOrderItemId TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN assignedQuantityToPickup REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN actualCollectedQuantity REAL")

                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN operationType TEXT NOT NULL DEFAULT 'DELIVERY'")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN pickupId TEXT")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN purchaseId TEXT")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN actualCollectedItemsJson TEXT")

                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN operationType TEXT NOT NULL DEFAULT 'DELIVERY'")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN pickupId TEXT")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN purchaseId TEXT")
            }
        }

        /**
         * Adds proof note fields to cached deliveries and operation fields to stored
         * notifications.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN proofNotes TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN proofTimestampIso TEXT")
                // Unlike the operationType columns added in 8→9, this one is nullable with no
                // default, so notifications stored before the upgrade keep null here.
                db.execSQL("ALTER TABLE driver_notifications ADD COLUMN operationType TEXT")
                db.execSQL("ALTER TABLE driver_notifications ADD COLUMN operationId TEXT")
                db.execSQL("ALTER TABLE driver_notifications ADD COLUMN displayFolio TEXT")
                db.execSQL("ALTER TABLE driver_notifications ADD COLUMN operationLabel TEXT")
                db.execSQL("ALTER TABLE driver_notifications ADD COLUMN status TEXT")
            }
        }

        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN soldQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN customerPickedUpQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN pendingDeliveryQuantity REAL")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN customerPickedUpNotes TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN customerPickedUpRegisteredAt TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN customerPickedUpRegisteredByName TEXT")
                // Only the reference flag is NOT NULL; existing items get 0 while the other six
                // new columns stay null.
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN isCustomerPickedUpReference INTEGER NOT NULL DEFAULT 0")
            }
        }

        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Also nullable, so locations queued before version 12 have no operation type.
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN operationType TEXT")
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN pickupId TEXT")
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN purchaseId TEXT")
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN networkSource TEXT")
            }
        }

        val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupId TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupLabel TEXT")
                // Existing cached deliveries start with a member count of 0 and null group id,
                // label and folios.
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupMembersCount INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupMemberFolios TEXT")
            }
        }

        val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupDocuments TEXT")
            }
        }

        /**
         * Adds group totals and document action to cached deliveries and document references to
         * cached items.
         */
        val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupOperationSequenceLabel TEXT")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupPaymentLabels TEXT")
                // Both weight totals are nullable REAL, so older rows read null rather than 0.
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupTotalLoadedWeightKg REAL")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupTotalPendingWeightKg REAL")
                db.execSQL("ALTER TABLE deliveries_cache ADD COLUMN logisticsGroupShippingDocumentAction TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN documentOrderId TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN documentType TEXT")
                db.execSQL("ALTER TABLE shipment_items_cache ADD COLUMN documentFolio TEXT")
            }
        }

        val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN clientLocationId TEXT")
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN envelopeJson TEXT")
                // Rows queued before this upgrade have no clientLocationId or envelope and are
                // marked 'LEGACY_UNBOUND' through the default.
                db.execSQL("ALTER TABLE pending_location_updates ADD COLUMN syncState TEXT NOT NULL DEFAULT 'LEGACY_UNBOUND'")
                db.execSQL("CREATE UNIQUE INDEX index_pending_location_updates_clientLocationId ON pending_location_updates(clientLocationId)")
                // Creates a table whose only row uses id 1 as primary key; installationId and both
                // JSON columns are nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS gps_local_state (id INTEGER NOT NULL PRIMARY KEY, dbLineageId TEXT NOT NULL, installationId TEXT, highWaterJson TEXT, sourceBindingJson TEXT)")
                // Seeds row 1 with a random UUID as dbLineageId, filled into the ? placeholder
                // from the argument array, so each database that passes through this migration
                // gets its own value; the other columns start null.
                db.execSQL("INSERT INTO gps_local_state(id, dbLineageId) VALUES(1, ?)", arrayOf(UUID.randomUUID().toString()))
            }
        }

        val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Adds thirteen nullable TEXT columns one statement each, from clientCommandId
                // through leaseToken.
                listOf("clientCommandId", "ownerUserId", "operationId", "expectedRevision", "predecessorCommandId", "frozenPayload", "canonicalPayload", "payloadHash", "expectedRevisionsJson", "proofReceiptId", "receiptId", "ackJson", "leaseToken").forEach { db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN $it TEXT") }
                // Existing status updates get protocolVersion 0, leaseUntilMs 0 and
                // nextAttemptAtMs 0 through these defaults, while canonicalVersion stays null.
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN protocolVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN canonicalVersion INTEGER")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN reconciliationState TEXT NOT NULL DEFAULT 'NONE'")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN leaseUntilMs INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_status_updates ADD COLUMN nextAttemptAtMs INTEGER NOT NULL DEFAULT 0")
                db.execSQL("CREATE UNIQUE INDEX index_pending_status_updates_clientCommandId ON pending_status_updates(clientCommandId)")
                db.execSQL("UPDATE pending_status_updates SET reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED'")
                // Same shape as the status table but eleven columns, keyed by clientProofId,
                // without predecessorCommandId or proofReceiptId.
                listOf("clientProofId", "ownerUserId", "operationId", "expectedRevision", "frozenPayload", "canonicalPayload", "payloadHash", "expectedRevisionsJson", "receiptId", "ackJson", "leaseToken").forEach { db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN $it TEXT") }
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN protocolVersion INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN canonicalVersion INTEGER")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN reconciliationState TEXT NOT NULL DEFAULT 'NONE'")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN leaseUntilMs INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_proof_uploads ADD COLUMN nextAttemptAtMs INTEGER NOT NULL DEFAULT 0")
                // Built over all-NULL clientProofId values on legacy rows, so existing uploads do
                // not collide.
                db.execSQL("CREATE UNIQUE INDEX index_pending_proof_uploads_clientProofId ON pending_proof_uploads(clientProofId)")
                db.execSQL("UPDATE pending_proof_uploads SET reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED'")
                // Keys each row by owner user, operation type and operation id together, so one
                // owner has at most one row per typed operation; refreshRequired defaults to 0 and
                // every other column is required.
                db.execSQL("CREATE TABLE IF NOT EXISTS status_operation_state (ownerUserId TEXT NOT NULL, operationType TEXT NOT NULL, operationId TEXT NOT NULL, protocolVersion INTEGER NOT NULL, confirmedRevision TEXT NOT NULL, affectedRevisionsJson TEXT NOT NULL, refreshRequired INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(ownerUserId, operationType, operationId))")
            }
        }
    }
}
