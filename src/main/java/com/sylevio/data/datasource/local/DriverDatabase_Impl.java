/*
 * Defines the Room-backed SQLite store for the driver app: it creates and checks eight tables,
 * namely the delivery and shipment-item caches, three outbound queues for status, proof and
 * location updates, driver notifications, GPS bookkeeping and per-operation status state, and it
 * hands out one lazily built DAO per table group. On open, createOpenHelper's RoomOpenHelper
 * callback creates the tables on a fresh file, runs or drops schema for a version change, then has
 * onValidateSchema compare every table's live shape with what the entities expect before the
 * database is used. onOpen binds the open connection and starts the invalidation tracker that
 * createInvalidationTracker set up over the same eight table names, so DAO queries can be
 * observed. clearAllTables empties every table in one transaction and then compacts the file,
 * while the DAO accessors share this instance's monitor and keep their instances for the object's
 * lifetime.
 */
package com.sylevio.data.datasource.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.sylevio.data.datasource.local.dao.DeliveryDao;
import com.sylevio.data.datasource.local.dao.DeliveryDao_Impl;
import com.sylevio.data.datasource.local.dao.DriverNotificationDao;
import com.sylevio.data.datasource.local.dao.DriverNotificationDao_Impl;
import com.sylevio.data.datasource.local.dao.GpsLocalStateDao;
import com.sylevio.data.datasource.local.dao.GpsLocalStateDao_Impl;
import com.sylevio.data.datasource.local.dao.PendingLocationDao;
import com.sylevio.data.datasource.local.dao.PendingLocationDao_Impl;
import com.sylevio.data.datasource.local.dao.PendingProofDao;
import com.sylevio.data.datasource.local.dao.PendingProofDao_Impl;
import com.sylevio.data.datasource.local.dao.PendingStatusDao;
import com.sylevio.data.datasource.local.dao.PendingStatusDao_Impl;
import com.sylevio.data.status.StatusOperationStateDao;
import com.sylevio.data.status.StatusOperationStateDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete DriverDatabase whose overrides supply the open helper, invalidation tracker, converter
 * requirements, migration lists and DAO instances; the unchecked and deprecation warnings come
 * from the raw callback lists and older Room APIs it calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DriverDatabase_Impl extends DriverDatabase {
  // Each DAO field starts null and is set once by its accessor under the shared monitor; volatile
  // makes the lock-free first read see a fully constructed DAO published by another thread.
  private volatile DeliveryDao _deliveryDao;

  private volatile PendingStatusDao _pendingStatusDao;

  private volatile PendingProofDao _pendingProofDao;

  private volatile PendingLocationDao _pendingLocationDao;

  private volatile DriverNotificationDao _driverNotificationDao;

  private volatile GpsLocalStateDao _gpsLocalStateDao;

  // This DAO lives in the status package rather than the dao package, yet it is cached and built
  // with the same double-checked pattern as the other six.
  private volatile StatusOperationStateDao _statusOperationStateDao;

  // Builds the low-level helper that actually opens the file: the Room callback carries schema
  // version 17 and the create, drop, open and validate steps, and the helper factory from the
  // configuration turns that into a SupportSQLiteOpenHelper.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 17 passed to the delegate is the schema version; when the stored version differs,
    // RoomOpenHelper applies migrations from the configuration, or falls back to dropAllTables
    // plus createAllTables when destructive fallback is allowed. The two hash strings passed after
    // the delegate let it recognise the stored identity; the first must equal the value written
    // into room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(17) {
      // Runs on a brand-new file and after a destructive reset; IF NOT EXISTS keeps a rerun from
      // failing on tables that are already present.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Sixty-one columns keyed by the text id; every name, type, NOT NULL flag and key position
        // here must agree with the expected-column map in onValidateSchema, or the first open
        // after a change reports a mismatch for deliveries_cache.
        db.execSQL("CREATE TABLE IF NOT EXISTS `deliveries_cache` (`id` TEXT NOT NULL, `operationType` TEXT NOT NULL, `deliveryId` TEXT, `pickupId` TEXT, `purchaseId` TEXT, `orderId` TEXT NOT NULL, `folio` TEXT NOT NULL, `documentType` TEXT, `documentNumber` TEXT, `stopOrder` INTEGER NOT NULL, `label` TEXT NOT NULL, `customerName` TEXT NOT NULL, `address` TEXT NOT NULL, `receiverName` TEXT, `receiverPhone` TEXT, `branchName` TEXT, `branchLat` REAL, `branchLng` REAL, `notes` TEXT, `paymentStatus` TEXT NOT NULL, `paymentWarning` TEXT, `amountToCollect` REAL, `paymentCurrency` TEXT, `paymentComments` TEXT, `salesComments` TEXT, `priority` TEXT, `vehicleId` TEXT, `vehicleLabel` TEXT, `driverId` TEXT, `driverName` TEXT, `routeId` TEXT, `status` TEXT NOT NULL, `isActiveStop` INTEGER NOT NULL, `isPartialDelivery` INTEGER NOT NULL, `isFullyDelivered` INTEGER, `partialDeliveryIndex` INTEGER NOT NULL, `shipmentWeightKg` REAL, `logisticsGroupId` TEXT, `logisticsGroupLabel` TEXT, `logisticsGroupMembersCount` INTEGER NOT NULL, `logisticsGroupMemberFolios` TEXT, `logisticsGroupDocuments` TEXT, `logisticsGroupOperationSequenceLabel` TEXT, `logisticsGroupPaymentLabels` TEXT, `logisticsGroupTotalLoadedWeightKg` REAL, `logisticsGroupTotalPendingWeightKg` REAL, `logisticsGroupShippingDocumentAction` TEXT, `etaVisible` INTEGER NOT NULL, `etaMinutes` INTEGER, `etaAt` TEXT, `totalRouteMinutes` INTEGER, `lat` REAL, `lng` REAL, `proofReceiverName` TEXT, `proofPhotoUrl` TEXT, `proofSignatureUrl` TEXT, `proofNotes` TEXT, `proofTimestampIso` TEXT, `proofLat` REAL, `proofLng` REAL, `createdAtIso` TEXT, PRIMARY KEY(`id`))");
        // The item rows point at a delivery only through the NOT NULL deliveryId text; there is no
        // foreign key or index, so deleting a delivery leaves its items unless a DAO removes them
        // too.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shipment_items_cache` (`id` TEXT NOT NULL, `deliveryId` TEXT NOT NULL, `orderItemId` TEXT NOT NULL, `pickupItemId` TEXT, `purchaseOrderItemId` TEXT, `quantity` REAL NOT NULL, `sentQuantity` REAL, `assignedQuantityToPickup` REAL, `pendingQuantity` REAL, `orderedQuantity` REAL, `soldQuantity` REAL, `deliveredQuantity` REAL, `actualCollectedQuantity` REAL, `remainingQuantity` REAL, `customerPickedUpQuantity` REAL, `pendingDeliveryQuantity` REAL, `customerPickedUpNotes` TEXT, `customerPickedUpRegisteredAt` TEXT, `customerPickedUpRegisteredByName` TEXT, `isCustomerPickedUpReference` INTEGER NOT NULL, `weightKg` REAL, `sku` TEXT, `productName` TEXT NOT NULL, `unit` TEXT, `documentOrderId` TEXT, `documentType` TEXT, `documentFolio` TEXT, PRIMARY KEY(`id`))");
        // Queue of status commands with an autoincrement localId, so row ids are never reused
        // after deletes; the DEFAULT clauses on protocolVersion, reconciliationState, leaseUntilMs
        // and nextAttemptAtMs must match the default strings given for those columns during
        // validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_status_updates` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deliveryId` TEXT NOT NULL, `operationType` TEXT NOT NULL, `pickupId` TEXT, `purchaseId` TEXT, `status` TEXT NOT NULL, `reason` TEXT, `actualCollectedItemsJson` TEXT, `paymentCollectionAcknowledged` INTEGER NOT NULL, `collectedAmountExpected` REAL, `collectedPaymentCurrency` TEXT, `paymentAcknowledgedAtIso` TEXT, `syncStatus` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `lastErrorCode` TEXT, `lastHttpStatus` INTEGER, `createdAtIso` TEXT, `updatedAtIso` TEXT, `clientCommandId` TEXT, `protocolVersion` INTEGER NOT NULL DEFAULT 0, `ownerUserId` TEXT, `operationId` TEXT, `expectedRevision` TEXT, `predecessorCommandId` TEXT, `canonicalVersion` INTEGER, `frozenPayload` TEXT, `canonicalPayload` TEXT, `payloadHash` TEXT, `expectedRevisionsJson` TEXT, `proofReceiptId` TEXT, `receiptId` TEXT, `ackJson` TEXT, `reconciliationState` TEXT NOT NULL DEFAULT 'NONE', `leaseToken` TEXT, `leaseUntilMs` INTEGER NOT NULL DEFAULT 0, `nextAttemptAtMs` INTEGER NOT NULL DEFAULT 0)");
        // SQLite treats NULLs as distinct in a unique index, so many rows may lack a
        // clientCommandId, while a second row with the same non-null id fails the insert or
        // follows whatever conflict rule the DAO uses.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_status_updates_clientCommandId` ON `pending_status_updates` (`clientCommandId`)");
        // Proof-upload queue with thirty-nine columns; it shares the lease, retry and
        // reconciliation columns and defaults of the status queue but has its own identity column,
        // clientProofId, and no predecessor or proof-receipt columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_proof_uploads` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deliveryId` TEXT NOT NULL, `operationType` TEXT NOT NULL, `pickupId` TEXT, `purchaseId` TEXT, `orderId` TEXT, `folio` TEXT, `deliveryLabel` TEXT, `driverId` TEXT, `receiverName` TEXT NOT NULL, `photoUris` TEXT NOT NULL, `signatureUri` TEXT, `notes` TEXT, `latitude` REAL, `longitude` REAL, `timestampIso` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `lastError` TEXT, `lastErrorCode` TEXT, `lastHttpStatus` INTEGER, `createdAtIso` TEXT, `updatedAtIso` TEXT, `clientProofId` TEXT, `protocolVersion` INTEGER NOT NULL DEFAULT 0, `ownerUserId` TEXT, `operationId` TEXT, `expectedRevision` TEXT, `canonicalVersion` INTEGER, `frozenPayload` TEXT, `canonicalPayload` TEXT, `payloadHash` TEXT, `expectedRevisionsJson` TEXT, `receiptId` TEXT, `ackJson` TEXT, `reconciliationState` TEXT NOT NULL DEFAULT 'NONE', `leaseToken` TEXT, `leaseUntilMs` INTEGER NOT NULL DEFAULT 0, `nextAttemptAtMs` INTEGER NOT NULL DEFAULT 0)");
        // Same NULL rule as the status queue: unsent proofs without a clientProofId can coexist,
        // while duplicate non-null ids are rejected at the index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_proof_uploads_clientProofId` ON `pending_proof_uploads` (`clientProofId`)");
        // Location queue of eighteen columns; latitude, longitude and timestampIso are the only
        // required data fields, and syncState defaults to LEGACY_UNBOUND for rows inserted without
        // a state.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pending_location_updates` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vehicleId` TEXT, `driverId` TEXT, `routeId` TEXT, `deliveryId` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `speedMetersPerSecond` REAL, `headingDegrees` REAL, `accuracyMeters` REAL, `operationType` TEXT, `pickupId` TEXT, `purchaseId` TEXT, `networkSource` TEXT, `timestampIso` TEXT NOT NULL, `clientLocationId` TEXT, `envelopeJson` TEXT, `syncState` TEXT NOT NULL DEFAULT 'LEGACY_UNBOUND')");
        // Unique on clientLocationId under the same NULL rule, so the index blocks duplicate
        // queuing only for rows that carry an id.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pending_location_updates_clientLocationId` ON `pending_location_updates` (`clientLocationId`)");
        // Notifications keyed by their text id; isRead is a NOT NULL integer holding the boolean
        // flag as 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `driver_notifications` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `severity` TEXT NOT NULL, `deliveryId` TEXT, `operationType` TEXT, `operationId` TEXT, `displayFolio` TEXT, `operationLabel` TEXT, `status` TEXT, `routeId` TEXT, `createdAtIso` TEXT NOT NULL, `isRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by a plain integer id without AUTOINCREMENT, so callers choose the id; dbLineageId
        // is the only required value column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gps_local_state` (`id` INTEGER NOT NULL, `dbLineageId` TEXT NOT NULL, `installationId` TEXT, `highWaterJson` TEXT, `sourceBindingJson` TEXT, PRIMARY KEY(`id`))");
        // The composite primary key orders ownerUserId, operationType, operationId; validation
        // expects exactly positions 1, 2 and 3 in that order, so reordering the key list breaks
        // the check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `status_operation_state` (`ownerUserId` TEXT NOT NULL, `operationType` TEXT NOT NULL, `operationId` TEXT NOT NULL, `protocolVersion` INTEGER NOT NULL, `confirmedRevision` TEXT NOT NULL, `affectedRevisionsJson` TEXT NOT NULL, `refreshRequired` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`ownerUserId`, `operationType`, `operationId`))");
        // Room's own bookkeeping table; it is created here alongside the entity tables but neither
        // dropAllTables nor clearAllTables touches it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed id 42 with INSERT OR REPLACE keeps a single row, overwriting any earlier identity;
        // this literal must stay equal to the identity string handed to RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fdca0b601817705343946a7926686ee7')");
      }

      // Used when an incompatible version is reset instead of migrated: it removes the eight
      // entity tables and then lets every registered callback react before createAllTables
      // rebuilds them.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `deliveries_cache`");
        db.execSQL("DROP TABLE IF EXISTS `shipment_items_cache`");
        db.execSQL("DROP TABLE IF EXISTS `pending_status_updates`");
        db.execSQL("DROP TABLE IF EXISTS `pending_proof_uploads`");
        db.execSQL("DROP TABLE IF EXISTS `pending_location_updates`");
        db.execSQL("DROP TABLE IF EXISTS `driver_notifications`");
        db.execSQL("DROP TABLE IF EXISTS `gps_local_state`");
        db.execSQL("DROP TABLE IF EXISTS `status_operation_state`");
        // Read into a local once so the null check and the loop see the same list; mCallbacks is
        // null when no callbacks were registered, and then nothing is notified.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a fresh file, giving registered callbacks a chance to seed
      // rows once the tables exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Order matters here: mDatabase must be set before the invalidation tracker is initialised
      // against this connection, and callbacks run last so anything they query already has change
      // tracking in place.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration; DBUtil removes Room's full-text sync triggers, of which this
      // schema creates none, so there is normally nothing for it to drop.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing has to be rebuilt after a migration here, since the schema has no views or
      // full-text tables whose triggers would need restoring.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks tables one by one: it builds the expected TableInfo from the entity definition,
      // reads the live one with TableInfo.read, and returns a failed result at the first
      // difference, which RoomOpenHelper treats as a broken migration; only when all eight match
      // is success returned.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The initial capacity equals the 61 columns; each Column gives name, declared type, NOT
        // NULL flag, primary-key position (0 when not part of the key) and expected default text.
        final HashMap<String, TableInfo.Column> _columnsDeliveriesCache = new HashMap<String, TableInfo.Column>(61);
        // Position 1 marks id as the sole primary-key column, matching PRIMARY KEY(`id`) in the
        // create statement.
        _columnsDeliveriesCache.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("operationType", new TableInfo.Column("operationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("pickupId", new TableInfo.Column("pickupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("purchaseId", new TableInfo.Column("purchaseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("folio", new TableInfo.Column("folio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("documentType", new TableInfo.Column("documentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("documentNumber", new TableInfo.Column("documentNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("stopOrder", new TableInfo.Column("stopOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("customerName", new TableInfo.Column("customerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("receiverName", new TableInfo.Column("receiverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("receiverPhone", new TableInfo.Column("receiverPhone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("branchName", new TableInfo.Column("branchName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("branchLat", new TableInfo.Column("branchLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("branchLng", new TableInfo.Column("branchLng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("paymentStatus", new TableInfo.Column("paymentStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("paymentWarning", new TableInfo.Column("paymentWarning", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("amountToCollect", new TableInfo.Column("amountToCollect", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("paymentCurrency", new TableInfo.Column("paymentCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("paymentComments", new TableInfo.Column("paymentComments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("salesComments", new TableInfo.Column("salesComments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("vehicleId", new TableInfo.Column("vehicleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("vehicleLabel", new TableInfo.Column("vehicleLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("driverName", new TableInfo.Column("driverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("routeId", new TableInfo.Column("routeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("isActiveStop", new TableInfo.Column("isActiveStop", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("isPartialDelivery", new TableInfo.Column("isPartialDelivery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("isFullyDelivered", new TableInfo.Column("isFullyDelivered", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("partialDeliveryIndex", new TableInfo.Column("partialDeliveryIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("shipmentWeightKg", new TableInfo.Column("shipmentWeightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupId", new TableInfo.Column("logisticsGroupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupLabel", new TableInfo.Column("logisticsGroupLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupMembersCount", new TableInfo.Column("logisticsGroupMembersCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupMemberFolios", new TableInfo.Column("logisticsGroupMemberFolios", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupDocuments", new TableInfo.Column("logisticsGroupDocuments", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupOperationSequenceLabel", new TableInfo.Column("logisticsGroupOperationSequenceLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupPaymentLabels", new TableInfo.Column("logisticsGroupPaymentLabels", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupTotalLoadedWeightKg", new TableInfo.Column("logisticsGroupTotalLoadedWeightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupTotalPendingWeightKg", new TableInfo.Column("logisticsGroupTotalPendingWeightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("logisticsGroupShippingDocumentAction", new TableInfo.Column("logisticsGroupShippingDocumentAction", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("etaVisible", new TableInfo.Column("etaVisible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("etaMinutes", new TableInfo.Column("etaMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("etaAt", new TableInfo.Column("etaAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("totalRouteMinutes", new TableInfo.Column("totalRouteMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("lng", new TableInfo.Column("lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofReceiverName", new TableInfo.Column("proofReceiverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofPhotoUrl", new TableInfo.Column("proofPhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofSignatureUrl", new TableInfo.Column("proofSignatureUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofNotes", new TableInfo.Column("proofNotes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofTimestampIso", new TableInfo.Column("proofTimestampIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofLat", new TableInfo.Column("proofLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("proofLng", new TableInfo.Column("proofLng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeliveriesCache.put("createdAtIso", new TableInfo.Column("createdAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets state that this table has neither foreign keys nor indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeliveriesCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeliveriesCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeliveriesCache = new TableInfo("deliveries_cache", _columnsDeliveriesCache, _foreignKeysDeliveriesCache, _indicesDeliveriesCache);
        // Reads the table's current columns, foreign keys and indices from the open database;
        // comparing this against the expected TableInfo is what catches a migration that left the
        // table in the wrong shape.
        final TableInfo _existingDeliveriesCache = TableInfo.read(db, "deliveries_cache");
        if (!_infoDeliveriesCache.equals(_existingDeliveriesCache)) {
          // The message names the table and its entity class and prints both descriptions so a
          // failed open shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "deliveries_cache(com.sylevio.data.datasource.local.entity.DeliveryEntity).\n"
                  + " Expected:\n" + _infoDeliveriesCache + "\n"
                  + " Found:\n" + _existingDeliveriesCache);
        }
        // Twenty-seven expected columns for shipment_items_cache, again with no foreign keys or
        // indices.
        final HashMap<String, TableInfo.Column> _columnsShipmentItemsCache = new HashMap<String, TableInfo.Column>(27);
        _columnsShipmentItemsCache.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // deliveryId and orderItemId are required here, so a migration that adds them as nullable
        // would fail this comparison.
        _columnsShipmentItemsCache.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("orderItemId", new TableInfo.Column("orderItemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("pickupItemId", new TableInfo.Column("pickupItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("purchaseOrderItemId", new TableInfo.Column("purchaseOrderItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("sentQuantity", new TableInfo.Column("sentQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("assignedQuantityToPickup", new TableInfo.Column("assignedQuantityToPickup", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("pendingQuantity", new TableInfo.Column("pendingQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("orderedQuantity", new TableInfo.Column("orderedQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("soldQuantity", new TableInfo.Column("soldQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("deliveredQuantity", new TableInfo.Column("deliveredQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("actualCollectedQuantity", new TableInfo.Column("actualCollectedQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("remainingQuantity", new TableInfo.Column("remainingQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("customerPickedUpQuantity", new TableInfo.Column("customerPickedUpQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("pendingDeliveryQuantity", new TableInfo.Column("pendingDeliveryQuantity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("customerPickedUpNotes", new TableInfo.Column("customerPickedUpNotes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("customerPickedUpRegisteredAt", new TableInfo.Column("customerPickedUpRegisteredAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("customerPickedUpRegisteredByName", new TableInfo.Column("customerPickedUpRegisteredByName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A NOT NULL INTEGER, so the flag is stored as 0 or 1 and old rows need a value when a
        // migration adds it.
        _columnsShipmentItemsCache.put("isCustomerPickedUpReference", new TableInfo.Column("isCustomerPickedUpReference", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("weightKg", new TableInfo.Column("weightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("unit", new TableInfo.Column("unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("documentOrderId", new TableInfo.Column("documentOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("documentType", new TableInfo.Column("documentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShipmentItemsCache.put("documentFolio", new TableInfo.Column("documentFolio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShipmentItemsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShipmentItemsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShipmentItemsCache = new TableInfo("shipment_items_cache", _columnsShipmentItemsCache, _foreignKeysShipmentItemsCache, _indicesShipmentItemsCache);
        final TableInfo _existingShipmentItemsCache = TableInfo.read(db, "shipment_items_cache");
        if (!_infoShipmentItemsCache.equals(_existingShipmentItemsCache)) {
          return new RoomOpenHelper.ValidationResult(false, "shipment_items_cache(com.sylevio.data.datasource.local.entity.ShipmentItemEntity).\n"
                  + " Expected:\n" + _infoShipmentItemsCache + "\n"
                  + " Found:\n" + _existingShipmentItemsCache);
        }
        // Thirty-seven expected columns for the status queue.
        final HashMap<String, TableInfo.Column> _columnsPendingStatusUpdates = new HashMap<String, TableInfo.Column>(37);
        // localId is the key at position 1; AUTOINCREMENT is not part of the comparison, only the
        // type, nullability and key position.
        _columnsPendingStatusUpdates.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("operationType", new TableInfo.Column("operationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("pickupId", new TableInfo.Column("pickupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("purchaseId", new TableInfo.Column("purchaseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("actualCollectedItemsJson", new TableInfo.Column("actualCollectedItemsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("paymentCollectionAcknowledged", new TableInfo.Column("paymentCollectionAcknowledged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("collectedAmountExpected", new TableInfo.Column("collectedAmountExpected", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("collectedPaymentCurrency", new TableInfo.Column("collectedPaymentCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("paymentAcknowledgedAtIso", new TableInfo.Column("paymentAcknowledgedAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("lastErrorCode", new TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("lastHttpStatus", new TableInfo.Column("lastHttpStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("createdAtIso", new TableInfo.Column("createdAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("updatedAtIso", new TableInfo.Column("updatedAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("clientCommandId", new TableInfo.Column("clientCommandId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the SQL text 0; when the entity declares a default, the live
        // column must carry the same default, so a migration adding protocolVersion without
        // DEFAULT 0 makes validation fail.
        _columnsPendingStatusUpdates.put("protocolVersion", new TableInfo.Column("protocolVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("ownerUserId", new TableInfo.Column("ownerUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("operationId", new TableInfo.Column("operationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("expectedRevision", new TableInfo.Column("expectedRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable text column that the proof queue does not have; it exists only on
        // pending_status_updates.
        _columnsPendingStatusUpdates.put("predecessorCommandId", new TableInfo.Column("predecessorCommandId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("canonicalVersion", new TableInfo.Column("canonicalVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("frozenPayload", new TableInfo.Column("frozenPayload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("canonicalPayload", new TableInfo.Column("canonicalPayload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("payloadHash", new TableInfo.Column("payloadHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("expectedRevisionsJson", new TableInfo.Column("expectedRevisionsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("proofReceiptId", new TableInfo.Column("proofReceiptId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("receiptId", new TableInfo.Column("receiptId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("ackJson", new TableInfo.Column("ackJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is quoted because it is compared as SQL text: 'NONE' with quotes matches
        // DEFAULT 'NONE' in the create statement.
        _columnsPendingStatusUpdates.put("reconciliationState", new TableInfo.Column("reconciliationState", "TEXT", true, 0, "'NONE'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("leaseToken", new TableInfo.Column("leaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both lease and retry times default to 0, so a row inserted without them has a lease and
        // next attempt time of 0.
        _columnsPendingStatusUpdates.put("leaseUntilMs", new TableInfo.Column("leaseUntilMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingStatusUpdates.put("nextAttemptAtMs", new TableInfo.Column("nextAttemptAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingStatusUpdates = new HashSet<TableInfo.ForeignKey>(0);
        // One expected index for this table.
        final HashSet<TableInfo.Index> _indicesPendingStatusUpdates = new HashSet<TableInfo.Index>(1);
        // Expected index: unique, over clientCommandId alone, ascending; the name must match the
        // created index name too, so renaming either side breaks validation.
        _indicesPendingStatusUpdates.add(new TableInfo.Index("index_pending_status_updates_clientCommandId", true, Arrays.asList("clientCommandId"), Arrays.asList("ASC")));
        final TableInfo _infoPendingStatusUpdates = new TableInfo("pending_status_updates", _columnsPendingStatusUpdates, _foreignKeysPendingStatusUpdates, _indicesPendingStatusUpdates);
        final TableInfo _existingPendingStatusUpdates = TableInfo.read(db, "pending_status_updates");
        if (!_infoPendingStatusUpdates.equals(_existingPendingStatusUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_status_updates(com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity).\n"
                  + " Expected:\n" + _infoPendingStatusUpdates + "\n"
                  + " Found:\n" + _existingPendingStatusUpdates);
        }
        // Thirty-nine expected columns for the proof queue.
        final HashMap<String, TableInfo.Column> _columnsPendingProofUploads = new HashMap<String, TableInfo.Column>(39);
        _columnsPendingProofUploads.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("operationType", new TableInfo.Column("operationType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("pickupId", new TableInfo.Column("pickupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("purchaseId", new TableInfo.Column("purchaseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("folio", new TableInfo.Column("folio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("deliveryLabel", new TableInfo.Column("deliveryLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("receiverName", new TableInfo.Column("receiverName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // photoUris is required text, so a proof row cannot be stored without a value here, even
        // if that value lists no photos.
        _columnsPendingProofUploads.put("photoUris", new TableInfo.Column("photoUris", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("signatureUri", new TableInfo.Column("signatureUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestampIso is required on this queue, unlike the nullable createdAtIso and
        // updatedAtIso bookkeeping columns.
        _columnsPendingProofUploads.put("timestampIso", new TableInfo.Column("timestampIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("attempts", new TableInfo.Column("attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("lastErrorCode", new TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("lastHttpStatus", new TableInfo.Column("lastHttpStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("createdAtIso", new TableInfo.Column("createdAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("updatedAtIso", new TableInfo.Column("updatedAtIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("clientProofId", new TableInfo.Column("clientProofId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("protocolVersion", new TableInfo.Column("protocolVersion", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("ownerUserId", new TableInfo.Column("ownerUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("operationId", new TableInfo.Column("operationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("expectedRevision", new TableInfo.Column("expectedRevision", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("canonicalVersion", new TableInfo.Column("canonicalVersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("frozenPayload", new TableInfo.Column("frozenPayload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("canonicalPayload", new TableInfo.Column("canonicalPayload", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("payloadHash", new TableInfo.Column("payloadHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("expectedRevisionsJson", new TableInfo.Column("expectedRevisionsJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("receiptId", new TableInfo.Column("receiptId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("ackJson", new TableInfo.Column("ackJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Same quoted default text as the status queue; both queues begin reconciliation at NONE
        // when no value is given.
        _columnsPendingProofUploads.put("reconciliationState", new TableInfo.Column("reconciliationState", "TEXT", true, 0, "'NONE'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("leaseToken", new TableInfo.Column("leaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("leaseUntilMs", new TableInfo.Column("leaseUntilMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingProofUploads.put("nextAttemptAtMs", new TableInfo.Column("nextAttemptAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingProofUploads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingProofUploads = new HashSet<TableInfo.Index>(1);
        // Unique ascending index on clientProofId, named to match the create statement.
        _indicesPendingProofUploads.add(new TableInfo.Index("index_pending_proof_uploads_clientProofId", true, Arrays.asList("clientProofId"), Arrays.asList("ASC")));
        final TableInfo _infoPendingProofUploads = new TableInfo("pending_proof_uploads", _columnsPendingProofUploads, _foreignKeysPendingProofUploads, _indicesPendingProofUploads);
        final TableInfo _existingPendingProofUploads = TableInfo.read(db, "pending_proof_uploads");
        if (!_infoPendingProofUploads.equals(_existingPendingProofUploads)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_proof_uploads(com.sylevio.data.datasource.local.entity.PendingProofUploadEntity).\n"
                  + " Expected:\n" + _infoPendingProofUploads + "\n"
                  + " Found:\n" + _existingPendingProofUploads);
        }
        // Eighteen expected columns for the location queue.
        final HashMap<String, TableInfo.Column> _columnsPendingLocationUpdates = new HashMap<String, TableInfo.Column>(18);
        _columnsPendingLocationUpdates.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("vehicleId", new TableInfo.Column("vehicleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("driverId", new TableInfo.Column("driverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("routeId", new TableInfo.Column("routeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Latitude and longitude are required REAL columns here, while speed, heading and accuracy
        // may be null.
        _columnsPendingLocationUpdates.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("speedMetersPerSecond", new TableInfo.Column("speedMetersPerSecond", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("headingDegrees", new TableInfo.Column("headingDegrees", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("accuracyMeters", new TableInfo.Column("accuracyMeters", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("operationType", new TableInfo.Column("operationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("pickupId", new TableInfo.Column("pickupId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("purchaseId", new TableInfo.Column("purchaseId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("networkSource", new TableInfo.Column("networkSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("timestampIso", new TableInfo.Column("timestampIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("clientLocationId", new TableInfo.Column("clientLocationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPendingLocationUpdates.put("envelopeJson", new TableInfo.Column("envelopeJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The quoted default must match DEFAULT 'LEGACY_UNBOUND' exactly, including the quotes,
        // for the comparison to pass.
        _columnsPendingLocationUpdates.put("syncState", new TableInfo.Column("syncState", "TEXT", true, 0, "'LEGACY_UNBOUND'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingLocationUpdates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingLocationUpdates = new HashSet<TableInfo.Index>(1);
        // Unique ascending index on clientLocationId, the same shape as the two other queue
        // indices.
        _indicesPendingLocationUpdates.add(new TableInfo.Index("index_pending_location_updates_clientLocationId", true, Arrays.asList("clientLocationId"), Arrays.asList("ASC")));
        final TableInfo _infoPendingLocationUpdates = new TableInfo("pending_location_updates", _columnsPendingLocationUpdates, _foreignKeysPendingLocationUpdates, _indicesPendingLocationUpdates);
        final TableInfo _existingPendingLocationUpdates = TableInfo.read(db, "pending_location_updates");
        if (!_infoPendingLocationUpdates.equals(_existingPendingLocationUpdates)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_location_updates(com.sylevio.data.datasource.local.entity.PendingLocationEntity).\n"
                  + " Expected:\n" + _infoPendingLocationUpdates + "\n"
                  + " Found:\n" + _existingPendingLocationUpdates);
        }
        // Fourteen expected columns for notifications, with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsDriverNotifications = new HashMap<String, TableInfo.Column>(14);
        _columnsDriverNotifications.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("severity", new TableInfo.Column("severity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("deliveryId", new TableInfo.Column("deliveryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("operationType", new TableInfo.Column("operationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("operationId", new TableInfo.Column("operationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("displayFolio", new TableInfo.Column("displayFolio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("operationLabel", new TableInfo.Column("operationLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("routeId", new TableInfo.Column("routeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDriverNotifications.put("createdAtIso", new TableInfo.Column("createdAtIso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Required INTEGER, matching the NOT NULL flag stored as 0 or 1.
        _columnsDriverNotifications.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDriverNotifications = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDriverNotifications = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDriverNotifications = new TableInfo("driver_notifications", _columnsDriverNotifications, _foreignKeysDriverNotifications, _indicesDriverNotifications);
        final TableInfo _existingDriverNotifications = TableInfo.read(db, "driver_notifications");
        if (!_infoDriverNotifications.equals(_existingDriverNotifications)) {
          return new RoomOpenHelper.ValidationResult(false, "driver_notifications(com.sylevio.data.datasource.local.entity.DriverNotificationEntity).\n"
                  + " Expected:\n" + _infoDriverNotifications + "\n"
                  + " Found:\n" + _existingDriverNotifications);
        }
        // Five expected columns; only id and dbLineageId are required.
        final HashMap<String, TableInfo.Column> _columnsGpsLocalState = new HashMap<String, TableInfo.Column>(5);
        // A single-column integer key at position 1, with no default.
        _columnsGpsLocalState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsLocalState.put("dbLineageId", new TableInfo.Column("dbLineageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsLocalState.put("installationId", new TableInfo.Column("installationId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsLocalState.put("highWaterJson", new TableInfo.Column("highWaterJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsLocalState.put("sourceBindingJson", new TableInfo.Column("sourceBindingJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsLocalState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsLocalState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsLocalState = new TableInfo("gps_local_state", _columnsGpsLocalState, _foreignKeysGpsLocalState, _indicesGpsLocalState);
        final TableInfo _existingGpsLocalState = TableInfo.read(db, "gps_local_state");
        if (!_infoGpsLocalState.equals(_existingGpsLocalState)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_local_state(com.sylevio.data.datasource.local.entity.GpsLocalStateEntity).\n"
                  + " Expected:\n" + _infoGpsLocalState + "\n"
                  + " Found:\n" + _existingGpsLocalState);
        }
        // Seven expected columns for the per-operation status state.
        final HashMap<String, TableInfo.Column> _columnsStatusOperationState = new HashMap<String, TableInfo.Column>(7);
        // Key positions 1, 2 and 3 across ownerUserId, operationType and operationId encode the
        // composite key order checked against the live table.
        _columnsStatusOperationState.put("ownerUserId", new TableInfo.Column("ownerUserId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusOperationState.put("operationType", new TableInfo.Column("operationType", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusOperationState.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike the queue tables, protocolVersion here has no expected default, so a value must
        // be supplied on every insert.
        _columnsStatusOperationState.put("protocolVersion", new TableInfo.Column("protocolVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusOperationState.put("confirmedRevision", new TableInfo.Column("confirmedRevision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatusOperationState.put("affectedRevisionsJson", new TableInfo.Column("affectedRevisionsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // refreshRequired is the only column here with a default; 0 must match the DEFAULT 0
        // clause.
        _columnsStatusOperationState.put("refreshRequired", new TableInfo.Column("refreshRequired", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatusOperationState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatusOperationState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatusOperationState = new TableInfo("status_operation_state", _columnsStatusOperationState, _foreignKeysStatusOperationState, _indicesStatusOperationState);
        final TableInfo _existingStatusOperationState = TableInfo.read(db, "status_operation_state");
        if (!_infoStatusOperationState.equals(_existingStatusOperationState)) {
          return new RoomOpenHelper.ValidationResult(false, "status_operation_state(com.sylevio.data.status.StatusOperationState).\n"
                  + " Expected:\n" + _infoStatusOperationState + "\n"
                  + " Found:\n" + _existingStatusOperationState);
        }
        // Reached only when all eight tables matched; the null message means there is nothing to
        // report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fdca0b601817705343946a7926686ee7", "deaa117358f6d6f25d919522c306144b");
    // The helper configuration carries the context, file name and the Room callback above; when
    // the name is null the helper opens an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory supplied through the configuration decides which SQLite implementation backs the
    // helper; this method returns the helper without opening it.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that tells observers when these tables change; the empty maps mean no
  // full-text shadow tables and no views need mapping onto base tables.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The listed names must match the created table names, since observers subscribe by table name
    // and a missing name would never report changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "deliveries_cache","shipment_items_cache","pending_status_updates","pending_proof_uploads","pending_location_updates","driver_notifications","gps_local_state","status_operation_state");
  }

  // Deletes all rows but keeps the schema and room_master_table, so the next open still finds a
  // valid identity and version.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below can take
    // noticeable time.
    super.assertNotMainThread();
    // Opens, or reuses, the writable connection before the transaction starts.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes run in one transaction, so either every table is emptied or, if one
      // fails, none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `deliveries_cache`");
      _db.execSQL("DELETE FROM `shipment_items_cache`");
      _db.execSQL("DELETE FROM `pending_status_updates`");
      _db.execSQL("DELETE FROM `pending_proof_uploads`");
      _db.execSQL("DELETE FROM `pending_location_updates`");
      _db.execSQL("DELETE FROM `driver_notifications`");
      _db.execSQL("DELETE FROM `gps_local_state`");
      _db.execSQL("DELETE FROM `status_operation_state`");
      // Marked successful only after the last delete; an exception before this line makes
      // endTransaction roll everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, closing the transaction before the file is
      // compacted.
      super.endTransaction();
      // A full checkpoint moves write-ahead-log pages into the main file so the VACUUM that
      // follows can reclaim the space; the returned cursor is closed at once because its rows are
      // not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when this call is nested in a caller's
      // outer transaction the compaction is skipped and only the deletes happen.
      if (!_db.inTransaction()) {
        // Rebuilds the database file to release the pages freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares, so Room can
  // check that every required type converter was supplied before the DAOs are used.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeliveryDao.class, DeliveryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingStatusDao.class, PendingStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingProofDao.class, PendingProofDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PendingLocationDao.class, PendingLocationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriverNotificationDao.class, DriverNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GpsLocalStateDao.class, GpsLocalStateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StatusOperationStateDao.class, StatusOperationStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // The set is empty: this database declares no auto-migration specs.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations exist here, so any upgrade depends on migrations passed in through the
  // configuration or on destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // The first read skips locking once the DAO exists; otherwise the check is repeated under the
  // shared monitor so two threads racing here still end up sharing one DeliveryDao_Impl.
  @Override
  public DeliveryDao deliveryDao() {
    if (_deliveryDao != null) {
      return _deliveryDao;
    } else {
      // Locks on this database object, the same monitor every other DAO accessor uses, so building
      // one DAO briefly blocks the first creation of the others.
      synchronized(this) {
        if(_deliveryDao == null) {
          _deliveryDao = new DeliveryDao_Impl(this);
        }
        return _deliveryDao;
      }
    }
  }

  // Same double-checked creation; every caller gets the one PendingStatusDao_Impl bound to this
  // database.
  @Override
  public PendingStatusDao pendingStatusDao() {
    if (_pendingStatusDao != null) {
      return _pendingStatusDao;
    } else {
      synchronized(this) {
        if(_pendingStatusDao == null) {
          _pendingStatusDao = new PendingStatusDao_Impl(this);
        }
        return _pendingStatusDao;
      }
    }
  }

  // Lazily builds the proof-queue DAO once; after that the volatile read returns it without taking
  // the lock.
  @Override
  public PendingProofDao pendingProofDao() {
    if (_pendingProofDao != null) {
      return _pendingProofDao;
    } else {
      synchronized(this) {
        if(_pendingProofDao == null) {
          _pendingProofDao = new PendingProofDao_Impl(this);
        }
        return _pendingProofDao;
      }
    }
  }

  // Same pattern for the location-queue DAO; the field is never reset, so the instance lasts as
  // long as this database object.
  @Override
  public PendingLocationDao pendingLocationDao() {
    if (_pendingLocationDao != null) {
      return _pendingLocationDao;
    } else {
      synchronized(this) {
        if(_pendingLocationDao == null) {
          _pendingLocationDao = new PendingLocationDao_Impl(this);
        }
        return _pendingLocationDao;
      }
    }
  }

  // Builds the notification DAO on first use under the shared monitor and returns the cached
  // instance on later calls.
  @Override
  public DriverNotificationDao driverNotificationDao() {
    if (_driverNotificationDao != null) {
      return _driverNotificationDao;
    } else {
      synchronized(this) {
        if(_driverNotificationDao == null) {
          _driverNotificationDao = new DriverNotificationDao_Impl(this);
        }
        return _driverNotificationDao;
      }
    }
  }

  // Same lazy, single-instance creation for the GPS state DAO.
  @Override
  public GpsLocalStateDao gpsLocalStateDao() {
    if (_gpsLocalStateDao != null) {
      return _gpsLocalStateDao;
    } else {
      synchronized(this) {
        if(_gpsLocalStateDao == null) {
          _gpsLocalStateDao = new GpsLocalStateDao_Impl(this);
        }
        return _gpsLocalStateDao;
      }
    }
  }

  // Same lazy creation for the status-operation DAO, which is passed this database like the others
  // even though it comes from another package.
  @Override
  public StatusOperationStateDao statusOperationStateDao() {
    if (_statusOperationStateDao != null) {
      return _statusOperationStateDao;
    } else {
      synchronized(this) {
        if(_statusOperationStateDao == null) {
          _statusOperationStateDao = new StatusOperationStateDao_Impl(this);
        }
        return _statusOperationStateDao;
      }
    }
  }
}
