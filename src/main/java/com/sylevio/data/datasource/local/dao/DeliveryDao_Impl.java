/*
 * Keeps a local cache of deliveries and their shipment items in two SQLite tables through Room,
 * and reads the cache back either as plain delivery rows or as each delivery paired with its
 * items. Writes go through two insert-or-replace adapters and four shared DELETE/UPDATE
 * statements, and each write runs in its own transaction on Room's coroutine path. The reads that
 * return CachedDeliveryWithItems share one sequence: query deliveries_cache, collect the delivery
 * ids, load every matching shipment_items_cache row in one IN query through the private fetch
 * helper, then build each result from the cursor and the item list for its id. The two Flow
 * methods repeat that whole read whenever either table changes, and all instance methods use the
 * one RoomDatabase passed to the constructor.
 */
package com.sylevio.data.datasource.local.dao;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.sylevio.data.datasource.local.entity.DeliveryEntity;
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import android.database.Cursor;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems;
import java.util.ArrayList;
import kotlinx.coroutines.flow.Flow;
import androidx.collection.ArrayMap;
import android.os.CancellationSignal;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import java.util.Collections;
import java.util.Set;

/**
 * Silences unchecked and deprecation warnings for the whole class; nothing at run time depends on
 * it, so removing it only changes build warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeliveryDao_Impl implements DeliveryDao {
  // Every operation goes through this database, and the adapters and shared statements are built
  // against the same instance, so a transaction begun here also covers the statements those
  // holders execute.
  private final RoomDatabase __db;

  // Binds a DeliveryEntity into the 61-column INSERT OR REPLACE for deliveries_cache;
  // upsertDeliveries is its only user.
  private final EntityInsertionAdapter<DeliveryEntity> __insertionAdapterOfDeliveryEntity;

  // Same role for shipment_items_cache, with 27 columns per row; upsertItems is its only user.
  private final EntityInsertionAdapter<ShipmentItemEntity> __insertionAdapterOfShipmentItemEntity;

  // Holder for the statement that empties deliveries_cache; acquire and release in clearDeliveries
  // let later calls reuse one compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfClearDeliveries;

  // Holder for the statement that empties shipment_items_cache, used by clearItems.
  private final SharedSQLiteStatement __preparedStmtOfClearItems;

  // Holder for the DELETE that drops the items of one delivery; deleteItemsByDeliveryId rebinds
  // its single placeholder on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItemsByDeliveryId;

  // Holder for the UPDATE that sets status on one deliveries_cache row; it has two placeholders,
  // status first and id second.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Only stores the database and builds the statement holders; no SQL runs here, because each
  // holder compiles its query from createQuery the first time it is acquired.
  public DeliveryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL, and bind maps each entity getter to its
    // 1-based placeholder. A column added to the table needs a matching entry in both places, at
    // the same position.
    this.__insertionAdapterOfDeliveryEntity = new EntityInsertionAdapter<DeliveryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The statement lists 61 columns and 61 placeholders, and column n receives the value
        // bound at index n below; for example index 10 feeds stopOrder and index 32 feeds status.
        // With OR REPLACE, SQLite deletes a row that clashes on a primary key or unique constraint
        // and inserts the new one. Upserting a delivery whose key already exists therefore
        // overwrites every column instead of failing.
        return "INSERT OR REPLACE INTO `deliveries_cache` (`id`,`operationType`,`deliveryId`,`pickupId`,`purchaseId`,`orderId`,`folio`,`documentType`,`documentNumber`,`stopOrder`,`label`,`customerName`,`address`,`receiverName`,`receiverPhone`,`branchName`,`branchLat`,`branchLng`,`notes`,`paymentStatus`,`paymentWarning`,`amountToCollect`,`paymentCurrency`,`paymentComments`,`salesComments`,`priority`,`vehicleId`,`vehicleLabel`,`driverId`,`driverName`,`routeId`,`status`,`isActiveStop`,`isPartialDelivery`,`isFullyDelivered`,`partialDeliveryIndex`,`shipmentWeightKg`,`logisticsGroupId`,`logisticsGroupLabel`,`logisticsGroupMembersCount`,`logisticsGroupMemberFolios`,`logisticsGroupDocuments`,`logisticsGroupOperationSequenceLabel`,`logisticsGroupPaymentLabels`,`logisticsGroupTotalLoadedWeightKg`,`logisticsGroupTotalPendingWeightKg`,`logisticsGroupShippingDocumentAction`,`etaVisible`,`etaMinutes`,`etaAt`,`totalRouteMinutes`,`lat`,`lng`,`proofReceiverName`,`proofPhotoUrl`,`proofSignatureUrl`,`proofNotes`,`proofTimestampIso`,`proofLat`,`proofLng`,`createdAtIso`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // The adapter calls this once per entity. Each of the 61 indexes is set on every call,
      // either to a value or to NULL, so no value from the previous entity carries over into the
      // next row.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeliveryEntity entity) {
        // Index 1 is the id column. It and operationType are bound with no null check, and
        // bindString rejects null, so the entity must return non-null strings for both.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getOperationType());
        // Nullable text columns all follow this shape: a null getter result is stored as SQL NULL
        // through bindNull, and anything else is bound as text. The check is needed because
        // bindString does not accept null.
        if (entity.getDeliveryId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDeliveryId());
        }
        if (entity.getPickupId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPickupId());
        }
        if (entity.getPurchaseId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPurchaseId());
        }
        // orderId and folio at indexes 6 and 7 are bound directly, so they are treated as
        // required; the readers also fetch them without an isNull check.
        statement.bindString(6, entity.getOrderId());
        statement.bindString(7, entity.getFolio());
        if (entity.getDocumentType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDocumentType());
        }
        if (entity.getDocumentNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDocumentNumber());
        }
        // stopOrder is a primitive int widened to long for bindLong. It is the sort key of
        // observeDeliveries and part of the ordering in both candidate queries.
        statement.bindLong(10, entity.getStopOrder());
        // label, customerName and address, at indexes 11 to 13, are required text bound without a
        // null check.
        statement.bindString(11, entity.getLabel());
        statement.bindString(12, entity.getCustomerName());
        statement.bindString(13, entity.getAddress());
        if (entity.getReceiverName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getReceiverName());
        }
        // receiverPhone is optional; an absent phone is stored as NULL, not as an empty string.
        if (entity.getReceiverPhone() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getReceiverPhone());
        }
        if (entity.getBranchName() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getBranchName());
        }
        // Coordinates are boxed Doubles. Checking for null before bindDouble avoids the
        // NullPointerException that unboxing null would throw, and it keeps a missing coordinate
        // as SQL NULL rather than 0.0.
        if (entity.getBranchLat() == null) {
          statement.bindNull(17);
        } else {
          statement.bindDouble(17, entity.getBranchLat());
        }
        if (entity.getBranchLng() == null) {
          statement.bindNull(18);
        } else {
          statement.bindDouble(18, entity.getBranchLng());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getNotes());
        }
        // paymentStatus at index 20 is required; every payment field after it is optional.
        statement.bindString(20, entity.getPaymentStatus());
        if (entity.getPaymentWarning() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getPaymentWarning());
        }
        // The amount is stored as REAL through bindDouble. A null amount stays NULL, and the
        // readers turn it back into a null Double instead of 0.
        if (entity.getAmountToCollect() == null) {
          statement.bindNull(22);
        } else {
          statement.bindDouble(22, entity.getAmountToCollect());
        }
        if (entity.getPaymentCurrency() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getPaymentCurrency());
        }
        if (entity.getPaymentComments() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getPaymentComments());
        }
        if (entity.getSalesComments() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getSalesComments());
        }
        // priority is stored as free text; nothing in this class reads or compares its value.
        if (entity.getPriority() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPriority());
        }
        // The vehicle and driver fields at indexes 27 to 30 are all optional text, each stored as
        // NULL when absent.
        if (entity.getVehicleId() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getVehicleId());
        }
        if (entity.getVehicleLabel() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getVehicleLabel());
        }
        if (entity.getDriverId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getDriverId());
        }
        if (entity.getDriverName() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getDriverName());
        }
        // routeId at index 31 is the last optional text before the required status column.
        if (entity.getRouteId() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getRouteId());
        }
        // status at index 32 is bound directly and must be non-null. updateStatus rewrites this
        // same column, and the two candidate queries filter on it.
        statement.bindString(32, entity.getStatus());
        // SQLite has no boolean type, so isActiveStop is stored as 1 for true and 0 for false. The
        // candidate queries sort on it with DESC, which puts 1 first.
        final int _tmp = entity.isActiveStop() ? 1 : 0;
        statement.bindLong(33, _tmp);
        // isPartialDelivery uses the same 1/0 encoding, at index 34.
        final int _tmp_1 = entity.isPartialDelivery() ? 1 : 0;
        statement.bindLong(34, _tmp_1);
        // isFullyDelivered is a nullable Boolean with three stored states: null becomes NULL, true
        // becomes 1 and false becomes 0. An unknown value therefore survives a round trip instead
        // of collapsing to false.
        final Integer _tmp_2;
        if (entity.isFullyDelivered() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = entity.isFullyDelivered() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(35);
        } else {
          statement.bindLong(35, _tmp_2);
        }
        // partialDeliveryIndex is a primitive int and is always bound, so this column can never be
        // written as NULL.
        statement.bindLong(36, entity.getPartialDeliveryIndex());
        if (entity.getShipmentWeightKg() == null) {
          statement.bindNull(37);
        } else {
          statement.bindDouble(37, entity.getShipmentWeightKg());
        }
        // The logistics-group id and label are optional; a delivery outside any group stores NULL
        // for both.
        if (entity.getLogisticsGroupId() == null) {
          statement.bindNull(38);
        } else {
          statement.bindString(38, entity.getLogisticsGroupId());
        }
        if (entity.getLogisticsGroupLabel() == null) {
          statement.bindNull(39);
        } else {
          statement.bindString(39, entity.getLogisticsGroupLabel());
        }
        // logisticsGroupMembersCount is primitive and always bound, unlike the logistics-group
        // fields around it, which may be NULL.
        statement.bindLong(40, entity.getLogisticsGroupMembersCount());
        if (entity.getLogisticsGroupMemberFolios() == null) {
          statement.bindNull(41);
        } else {
          statement.bindString(41, entity.getLogisticsGroupMemberFolios());
        }
        if (entity.getLogisticsGroupDocuments() == null) {
          statement.bindNull(42);
        } else {
          statement.bindString(42, entity.getLogisticsGroupDocuments());
        }
        // The group sequence and payment labels are stored as plain text exactly as the entity
        // holds them; no parsing happens here.
        if (entity.getLogisticsGroupOperationSequenceLabel() == null) {
          statement.bindNull(43);
        } else {
          statement.bindString(43, entity.getLogisticsGroupOperationSequenceLabel());
        }
        if (entity.getLogisticsGroupPaymentLabels() == null) {
          statement.bindNull(44);
        } else {
          statement.bindString(44, entity.getLogisticsGroupPaymentLabels());
        }
        // The group weight totals are optional Doubles stored as REAL, and NULL stays distinct
        // from a weight of 0.0.
        if (entity.getLogisticsGroupTotalLoadedWeightKg() == null) {
          statement.bindNull(45);
        } else {
          statement.bindDouble(45, entity.getLogisticsGroupTotalLoadedWeightKg());
        }
        if (entity.getLogisticsGroupTotalPendingWeightKg() == null) {
          statement.bindNull(46);
        } else {
          statement.bindDouble(46, entity.getLogisticsGroupTotalPendingWeightKg());
        }
        // shippingDocumentAction at index 47 is optional text and is stored unchanged.
        if (entity.getLogisticsGroupShippingDocumentAction() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getLogisticsGroupShippingDocumentAction());
        }
        // etaVisible is a primitive boolean read through getEtaVisible rather than an is-prefixed
        // getter, and it is stored as 1 or 0 like the other flags.
        final int _tmp_3 = entity.getEtaVisible() ? 1 : 0;
        statement.bindLong(48, _tmp_3);
        // etaMinutes and totalRouteMinutes are boxed Integers bound with bindLong when present;
        // NULL marks an estimate that is not available.
        if (entity.getEtaMinutes() == null) {
          statement.bindNull(49);
        } else {
          statement.bindLong(49, entity.getEtaMinutes());
        }
        // etaAt is kept as text exactly as supplied, with no date parsing in this class.
        if (entity.getEtaAt() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getEtaAt());
        }
        // totalRouteMinutes at index 51 follows the same rule as etaMinutes: the value is bound
        // when present and NULL is stored otherwise.
        if (entity.getTotalRouteMinutes() == null) {
          statement.bindNull(51);
        } else {
          statement.bindLong(51, entity.getTotalRouteMinutes());
        }
        // lat and lng at indexes 52 and 53 follow the same null-or-double pattern as the branch
        // coordinates.
        if (entity.getLat() == null) {
          statement.bindNull(52);
        } else {
          statement.bindDouble(52, entity.getLat());
        }
        if (entity.getLng() == null) {
          statement.bindNull(53);
        } else {
          statement.bindDouble(53, entity.getLng());
        }
        // The proof fields from index 54 to 60 are all optional and, like every other nullable
        // column, are written as NULL when absent.
        if (entity.getProofReceiverName() == null) {
          statement.bindNull(54);
        } else {
          statement.bindString(54, entity.getProofReceiverName());
        }
        if (entity.getProofPhotoUrl() == null) {
          statement.bindNull(55);
        } else {
          statement.bindString(55, entity.getProofPhotoUrl());
        }
        if (entity.getProofSignatureUrl() == null) {
          // The signature URL is stored as text and is neither checked nor normalized here.
          statement.bindNull(56);
        } else {
          statement.bindString(56, entity.getProofSignatureUrl());
        }
        if (entity.getProofNotes() == null) {
          statement.bindNull(57);
        } else {
          statement.bindString(57, entity.getProofNotes());
        }
        if (entity.getProofTimestampIso() == null) {
          statement.bindNull(58);
        } else {
          statement.bindString(58, entity.getProofTimestampIso());
        }
        // proofLat and proofLng are checked separately, so one can be NULL while the other holds a
        // value.
        if (entity.getProofLat() == null) {
          statement.bindNull(59);
        } else {
          statement.bindDouble(59, entity.getProofLat());
        }
        if (entity.getProofLng() == null) {
          statement.bindNull(60);
        } else {
          statement.bindDouble(60, entity.getProofLng());
        }
        // createdAtIso fills the last placeholder, index 61, matching the last column in the
        // INSERT list; it is stored as text.
        if (entity.getCreatedAtIso() == null) {
          statement.bindNull(61);
        } else {
          statement.bindString(61, entity.getCreatedAtIso());
        }
      }
    };
    // Adapter for shipment item rows. It follows the same contract as the delivery adapter: the
    // column order in createQuery is mirrored by the bind indexes.
    this.__insertionAdapterOfShipmentItemEntity = new EntityInsertionAdapter<ShipmentItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The statement has 27 columns and 27 placeholders. deliveryId at position 2 is the column
        // the relation helper compares with a delivery's id, so an item appears only under a
        // delivery whose id equals this value. OR REPLACE overwrites an item that conflicts on a
        // key instead of failing.
        return "INSERT OR REPLACE INTO `shipment_items_cache` (`id`,`deliveryId`,`orderItemId`,`pickupItemId`,`purchaseOrderItemId`,`quantity`,`sentQuantity`,`assignedQuantityToPickup`,`pendingQuantity`,`orderedQuantity`,`soldQuantity`,`deliveredQuantity`,`actualCollectedQuantity`,`remainingQuantity`,`customerPickedUpQuantity`,`pendingDeliveryQuantity`,`customerPickedUpNotes`,`customerPickedUpRegisteredAt`,`customerPickedUpRegisteredByName`,`isCustomerPickedUpReference`,`weightKg`,`sku`,`productName`,`unit`,`documentOrderId`,`documentType`,`documentFolio`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ShipmentItemEntity entity) {
        // id, deliveryId and orderItemId, at indexes 1 to 3, are bound without null checks and
        // must therefore be non-null.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getDeliveryId());
        statement.bindString(3, entity.getOrderItemId());
        if (entity.getPickupItemId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPickupItemId());
        }
        if (entity.getPurchaseOrderItemId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPurchaseOrderItemId());
        }
        // quantity is a primitive double and is always bound; every other quantity column below is
        // an optional Double that may be NULL.
        statement.bindDouble(6, entity.getQuantity());
        // Each optional quantity keeps NULL distinct from 0.0, so a reader can tell an unknown
        // amount from a zero amount.
        if (entity.getSentQuantity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getSentQuantity());
        }
        // assignedQuantityToPickup at index 8 uses the same null-or-double shape as the other
        // optional quantities.
        if (entity.getAssignedQuantityToPickup() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getAssignedQuantityToPickup());
        }
        if (entity.getPendingQuantity() == null) {
          statement.bindNull(9);
        } else {
          statement.bindDouble(9, entity.getPendingQuantity());
        }
        if (entity.getOrderedQuantity() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getOrderedQuantity());
        }
        if (entity.getSoldQuantity() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getSoldQuantity());
        }
        if (entity.getDeliveredQuantity() == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.getDeliveredQuantity());
        }
        if (entity.getActualCollectedQuantity() == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.getActualCollectedQuantity());
        }
        if (entity.getRemainingQuantity() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getRemainingQuantity());
        }
        if (entity.getCustomerPickedUpQuantity() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getCustomerPickedUpQuantity());
        }
        if (entity.getPendingDeliveryQuantity() == null) {
          statement.bindNull(16);
        } else {
          statement.bindDouble(16, entity.getPendingDeliveryQuantity());
        }
        // The customer-pickup text fields at indexes 17 to 19 are optional and are stored as
        // given.
        if (entity.getCustomerPickedUpNotes() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getCustomerPickedUpNotes());
        }
        if (entity.getCustomerPickedUpRegisteredAt() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCustomerPickedUpRegisteredAt());
        }
        if (entity.getCustomerPickedUpRegisteredByName() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getCustomerPickedUpRegisteredByName());
        }
        // isCustomerPickedUpReference is a primitive boolean stored as 1 or 0 at index 20.
        final int _tmp = entity.isCustomerPickedUpReference() ? 1 : 0;
        statement.bindLong(20, _tmp);
        if (entity.getWeightKg() == null) {
          statement.bindNull(21);
        } else {
          statement.bindDouble(21, entity.getWeightKg());
        }
        if (entity.getSku() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getSku());
        }
        // productName at index 23 is the only required text column after the three ids.
        statement.bindString(23, entity.getProductName());
        if (entity.getUnit() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getUnit());
        }
        // The document reference fields at indexes 25 to 27 are optional, so an item with no
        // document link stores NULL in all three.
        if (entity.getDocumentOrderId() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getDocumentOrderId());
        }
        if (entity.getDocumentType() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getDocumentType());
        }
        // documentFolio fills the last placeholder, index 27, matching the last column listed in
        // the INSERT.
        if (entity.getDocumentFolio() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getDocumentFolio());
        }
      }
    };
    // DELETE with no WHERE clause removes every row of deliveries_cache; the statement itself
    // touches no other table.
    this.__preparedStmtOfClearDeliveries = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM deliveries_cache";
        return _query;
      }
    };
    // Removes every row of shipment_items_cache; the statement itself touches no other table.
    this.__preparedStmtOfClearItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM shipment_items_cache";
        return _query;
      }
    };
    // Removes only the items whose deliveryId equals the bound value; an id with no items deletes
    // nothing and raises no error.
    this.__preparedStmtOfDeleteItemsByDeliveryId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM shipment_items_cache WHERE deliveryId = ?";
        return _query;
      }
    };
    // Sets status on the deliveries_cache row whose id column equals the second argument; an
    // unknown id updates zero rows without an error.
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE deliveries_cache SET status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Writes the whole list in one transaction, so either every entity is stored or, on failure,
  // none is. An empty list opens and commits a transaction that writes nothing.
  @Override
  public Object upsertDeliveries(final List<DeliveryEntity> deliveries,
      final Continuation<? super Unit> $completion) {
    // With true, CoroutinesRoom runs the Callable on Room's transaction dispatcher, or runs it in
    // place if the caller is already inside a database transaction. The suspend result reaches the
    // caller through $completion.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The explicit transaction makes the inserts one unit, so many rows commit together
        // instead of each row getting its own implicit transaction.
        __db.beginTransaction();
        try {
          // insert binds and executes the prepared statement once per list element, in list order.
          // A later element with the same key replaces an earlier one because of OR REPLACE.
          __insertionAdapterOfDeliveryEntity.insert(deliveries);
          // Marking success before leaving is what makes endTransaction commit. If insert throws,
          // this line is skipped and the transaction rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on both the success and failure paths, so the transaction is always closed: it
          // commits when marked successful and rolls back otherwise.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Uses the same transactional pattern for shipment items: the list is stored all at once or not
  // at all.
  @Override
  public Object upsertItems(final List<ShipmentItemEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The item adapter binds and executes each item in order, and one failing row aborts the
          // whole batch.
          __insertionAdapterOfShipmentItemEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empties deliveries_cache inside a transaction on Room's coroutine path.
  @Override
  public Object clearDeliveries(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire returns the holder's cached compiled statement when it is free, or a fresh one
        // while another caller holds it, so concurrent calls never share a bound statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearDeliveries.acquire();
        try {
          // The transaction sits inside the acquire/release try, so the statement is released even
          // if beginning or ending the transaction throws.
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of deleted rows. The count is not used, so
            // clearing an empty table behaves the same as clearing a full one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Returns the statement to its holder so the next call can reuse it. Without this, the
          // holder would stay marked busy and every later call would compile a new statement.
          __preparedStmtOfClearDeliveries.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties shipment_items_cache with the same acquire, transaction and release sequence as
  // clearDeliveries.
  @Override
  public Object clearItems(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Holder statement for the items table; the outer finally below releases it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearItems.acquire();
        try {
          __db.beginTransaction();
          try {
            // The returned row count is ignored, so an empty table is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release comes after endTransaction, leaving the holder free for the next clearItems
          // call.
          __preparedStmtOfClearItems.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the cached items that belong to one delivery, matching on
  // shipment_items_cache.deliveryId.
  @Override
  public Object deleteItemsByDeliveryId(final String deliveryId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The placeholder is bound after acquire and before the transaction. A reused statement is
        // rebound on every call, so the previous delivery id never carries over.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemsByDeliveryId.acquire();
        int _argIndex = 1;
        // deliveryId is bound with bindString, so it must be non-null.
        _stmt.bindString(_argIndex, deliveryId);
        try {
          __db.beginTransaction();
          try {
            // Removes every matching item row in one statement; zero matches is a normal outcome.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releasing frees the holder for the next call with a different delivery id.
          __preparedStmtOfDeleteItemsByDeliveryId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets a delivery's status. The deliveryId argument is compared with the id column of
  // deliveries_cache, not with its deliveryId column.
  @Override
  public Object updateStatus(final String deliveryId, final String status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Reuses the holder's compiled UPDATE when no other call is using it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // Placeholder 1 is the SET value and placeholder 2 is the WHERE id. Swapping the two binds
        // would write the id into status and look up a row by the status text.
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        _stmt.bindString(_argIndex, deliveryId);
        try {
          __db.beginTransaction();
          try {
            // Updates only the row whose id matches; an unknown id changes nothing and raises no
            // error. Both Flow readers watch this table, so a successful update makes them emit
            // again.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in finally, so a failing update still frees the statement.
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits every cached delivery, each paired with its shipment items, and
  // emits again whenever either table changes.
  @Override
  public Flow<List<CachedDeliveryWithItems>> observeDeliveries() {
    // Rows come back in ascending stopOrder. Rows with equal stopOrder have no defined order
    // relative to each other.
    final String _sql = "SELECT * FROM deliveries_cache ORDER BY stopOrder ASC";
    // Takes no bind arguments. This query object is kept for the Flow's lifetime and reused on
    // every re-run, so it is released in finalize rather than after one read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's invalidation tracker watches both listed tables, so a write to either one, even
    // upsertItems alone, re-runs the Callable and emits a new list. The true flag runs each
    // re-read through Room's transaction handling.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"shipment_items_cache",
        "deliveries_cache"}, new Callable<List<CachedDeliveryWithItems>>() {
      @Override
      public List<CachedDeliveryWithItems> call() throws Exception {
        // One transaction spans the delivery query and the item query, so each emission pairs
        // deliveries and items read from the same state of the database.
        __db.beginTransaction();
        try {
          // With maybeCopy true, DBUtil may copy the rows into an in-memory cursor when they do
          // not fit in one cursor window, which suits the two passes made over them below.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each column is looked up by name once, before the loops. getColumnIndexOrThrow
            // throws if a column is missing, so a schema that lacks any of these columns fails
            // here instead of reading wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
            final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
            final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
            final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
            final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
            final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
            final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
            final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
            final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
            final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
            final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
            final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
            final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
            final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
            final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
            final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
            final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
            final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
            final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
            final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
            final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
            final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
            final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
            final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
            final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
            final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
            final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
            final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
            final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
            final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
            final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
            final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
            final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
            final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
            final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
            final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
            final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
            final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
            final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            // Maps each delivery id to the list its items will be appended to. The lists are
            // created here so that every delivery has a list, even one with no items.
            final androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            // First pass: only the id column is read, to gather the keys for the batched item
            // query.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              // A repeated id keeps its first list, so rows sharing an id would also share one
              // item list.
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Rewinds to before the first row so the second pass, driven by moveToNext, starts
            // again at row 0.
            _cursor.moveToPosition(-1);
            // Fills the lists in _collectionItems with matching shipment_items_cache rows. It runs
            // inside this transaction and returns at once when the cursor had no rows.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            // Pre-sized to the row count; the loop builds one result element per row, in cursor
            // order.
            final List<CachedDeliveryWithItems> _result = new ArrayList<CachedDeliveryWithItems>(_cursor.getCount());
            // Second pass: each row becomes one DeliveryEntity together with its already-filled
            // item list.
            while (_cursor.moveToNext()) {
              final CachedDeliveryWithItems _item;
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              // A required text column, read without an isNull check to match the insert side,
              // which binds it without one.
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              // Nullable text: the isNull branch sets the field to null explicitly, and the same
              // shape repeats for every optional column below.
              if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
                _tmpDeliveryId = null;
              } else {
                _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
              }
              final String _tmpPickupId;
              if (_cursor.isNull(_cursorIndexOfPickupId)) {
                _tmpPickupId = null;
              } else {
                _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
              }
              final String _tmpPurchaseId;
              if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
                _tmpPurchaseId = null;
              } else {
                _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
              }
              final String _tmpOrderId;
              // orderId and folio are required and, like the id, are read directly.
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
              final String _tmpFolio;
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
              final String _tmpDocumentType;
              if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
              }
              final String _tmpDocumentNumber;
              if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
              }
              final int _tmpStopOrder;
              // stopOrder is read as an int from the INTEGER column that bindLong wrote.
              _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
              final String _tmpLabel;
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              final String _tmpCustomerName;
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final String _tmpReceiverName;
              if (_cursor.isNull(_cursorIndexOfReceiverName)) {
                _tmpReceiverName = null;
              } else {
                _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
              }
              final String _tmpReceiverPhone;
              if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
                _tmpReceiverPhone = null;
              } else {
                _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
              }
              final String _tmpBranchName;
              if (_cursor.isNull(_cursorIndexOfBranchName)) {
                _tmpBranchName = null;
              } else {
                _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
              }
              // For numeric columns the isNull check matters most: an SQLite cursor reads NULL as
              // 0.0 through getDouble, so without it a missing branch coordinate would become a
              // real point at 0,0.
              final Double _tmpBranchLat;
              if (_cursor.isNull(_cursorIndexOfBranchLat)) {
                _tmpBranchLat = null;
              } else {
                _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
              }
              final Double _tmpBranchLng;
              if (_cursor.isNull(_cursorIndexOfBranchLng)) {
                _tmpBranchLng = null;
              } else {
                _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
              }
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              final String _tmpPaymentStatus;
              _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
              final String _tmpPaymentWarning;
              if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
                _tmpPaymentWarning = null;
              } else {
                _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
              }
              final Double _tmpAmountToCollect;
              if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
                _tmpAmountToCollect = null;
              } else {
                _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
              }
              final String _tmpPaymentCurrency;
              if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
                _tmpPaymentCurrency = null;
              } else {
                _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
              }
              final String _tmpPaymentComments;
              if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
                _tmpPaymentComments = null;
              } else {
                _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
              }
              final String _tmpSalesComments;
              if (_cursor.isNull(_cursorIndexOfSalesComments)) {
                _tmpSalesComments = null;
              } else {
                _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
              }
              final String _tmpPriority;
              if (_cursor.isNull(_cursorIndexOfPriority)) {
                _tmpPriority = null;
              } else {
                _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
              }
              final String _tmpVehicleId;
              if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                _tmpVehicleId = null;
              } else {
                _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
              }
              final String _tmpVehicleLabel;
              if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
                _tmpVehicleLabel = null;
              } else {
                _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
              }
              final String _tmpDriverId;
              if (_cursor.isNull(_cursorIndexOfDriverId)) {
                _tmpDriverId = null;
              } else {
                _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
              }
              final String _tmpDriverName;
              if (_cursor.isNull(_cursorIndexOfDriverName)) {
                _tmpDriverName = null;
              } else {
                _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
              }
              final String _tmpRouteId;
              if (_cursor.isNull(_cursorIndexOfRouteId)) {
                _tmpRouteId = null;
              } else {
                _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
              }
              final String _tmpStatus;
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              final boolean _tmpIsActiveStop;
              final int _tmp;
              // Flags decode any non-zero integer as true, so a stored 1 (or 2) reads back as true
              // and 0 reads back as false.
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              // The nullable flag is decoded in two steps: NULL stays null, and otherwise the
              // integer is compared with 0. This keeps the three states that the adapter writes.
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
              }
              if (_tmp_2 == null) {
                _tmpIsFullyDelivered = null;
              } else {
                _tmpIsFullyDelivered = _tmp_2 != 0;
              }
              final int _tmpPartialDeliveryIndex;
              _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
              final Double _tmpShipmentWeightKg;
              if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
                _tmpShipmentWeightKg = null;
              } else {
                _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
              }
              final String _tmpLogisticsGroupId;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
                _tmpLogisticsGroupId = null;
              } else {
                _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
              }
              final String _tmpLogisticsGroupLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
                _tmpLogisticsGroupLabel = null;
              } else {
                _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
              }
              final int _tmpLogisticsGroupMembersCount;
              _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
              final String _tmpLogisticsGroupMemberFolios;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
                _tmpLogisticsGroupMemberFolios = null;
              } else {
                _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
              }
              final String _tmpLogisticsGroupDocuments;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
                _tmpLogisticsGroupDocuments = null;
              } else {
                _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
              }
              final String _tmpLogisticsGroupOperationSequenceLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
                _tmpLogisticsGroupOperationSequenceLabel = null;
              } else {
                _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
              }
              final String _tmpLogisticsGroupPaymentLabels;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
                _tmpLogisticsGroupPaymentLabels = null;
              } else {
                _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
              }
              final Double _tmpLogisticsGroupTotalLoadedWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
                _tmpLogisticsGroupTotalLoadedWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
              }
              final Double _tmpLogisticsGroupTotalPendingWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
                _tmpLogisticsGroupTotalPendingWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
              }
              final String _tmpLogisticsGroupShippingDocumentAction;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
                _tmpLogisticsGroupShippingDocumentAction = null;
              } else {
                _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
              }
              // etaVisible has no null branch, so a NULL in this column would read as 0 and
              // therefore as false.
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              // etaMinutes is read as a boxed Integer so that NULL stays null instead of becoming
              // 0 minutes.
              final Integer _tmpEtaMinutes;
              if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
                _tmpEtaMinutes = null;
              } else {
                _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
              }
              final String _tmpEtaAt;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmpEtaAt = null;
              } else {
                _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
              }
              final Integer _tmpTotalRouteMinutes;
              if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
                _tmpTotalRouteMinutes = null;
              } else {
                _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
              }
              final Double _tmpLat;
              if (_cursor.isNull(_cursorIndexOfLat)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
              }
              final Double _tmpLng;
              if (_cursor.isNull(_cursorIndexOfLng)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
              }
              final String _tmpProofReceiverName;
              if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
                _tmpProofReceiverName = null;
              } else {
                _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
              }
              final String _tmpProofPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
                _tmpProofPhotoUrl = null;
              } else {
                _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
              }
              final String _tmpProofSignatureUrl;
              if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
                _tmpProofSignatureUrl = null;
              } else {
                _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
              }
              final String _tmpProofNotes;
              if (_cursor.isNull(_cursorIndexOfProofNotes)) {
                _tmpProofNotes = null;
              } else {
                _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
              }
              final String _tmpProofTimestampIso;
              if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
                _tmpProofTimestampIso = null;
              } else {
                _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
              }
              final Double _tmpProofLat;
              if (_cursor.isNull(_cursorIndexOfProofLat)) {
                _tmpProofLat = null;
              } else {
                _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
              }
              final Double _tmpProofLng;
              if (_cursor.isNull(_cursorIndexOfProofLng)) {
                _tmpProofLng = null;
              } else {
                _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
              }
              final String _tmpCreatedAtIso;
              if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
                _tmpCreatedAtIso = null;
              } else {
                _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              }
              // The constructor takes all 61 values positionally, in column order. Adding a column
              // means updating this call in each of the six places in this class that build a
              // DeliveryEntity.
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection;
              // The id is read again to serve as the lookup key into the map filled in the first
              // pass.
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // Never null for an id seen in the first pass, because each such id was given a
              // list; a delivery without items gets an empty list.
              _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              // Pairs the delivery with its item list from the map.
              _item = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
              _result.add(_item);
            }
            // Marks the read transaction successful so endTransaction commits rather than rolls
            // back; for a read this simply closes it normally.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closing in finally frees the cursor even if building an entity throws.
            _cursor.close();
          }
        } finally {
          // Ends the transaction on every path, after the cursor is closed.
          __db.endTransaction();
        }
      }

      // Runs when the Flow's Callable is garbage collected. The query object was reused for every
      // emission, so it can only go back to the pool once nothing can re-run it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Observes a single cached delivery together with its shipment items, re-emitting whenever
   * either table changes. Emits null when no delivery with the given id exists.
   */
  @Override
  public Flow<CachedDeliveryWithItems> observeDelivery(final String deliveryId) {
    // LIMIT 1 caps the result at one row, and the argument is compared with the id column.
    final String _sql = "SELECT * FROM deliveries_cache WHERE id = ? LIMIT 1";
    // Takes one bind argument. As in observeDeliveries, this query object lives as long as the
    // Flow and is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once, when the Flow is created, and every re-run reuses that binding, so
    // watching a different delivery needs a new call. bindString also requires a non-null id.
    _statement.bindString(_argIndex, deliveryId);
    // Both tables are watched, so a change to the delivery row or to any item row re-runs the
    // query. Because invalidation works per table, changes to other deliveries trigger a re-read
    // too.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"shipment_items_cache",
        "deliveries_cache"}, new Callable<CachedDeliveryWithItems>() {
      @Override
      public CachedDeliveryWithItems call() throws Exception {
        // Keeps the delivery read and its item read in one transaction, so each emitted pair is
        // consistent.
        __db.beginTransaction();
        try {
          // maybeCopy is true because the single row is visited in two passes.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are resolved by name, and a missing column throws before any row is
            // read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
            final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
            final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
            final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
            final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
            final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
            final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
            final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
            final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
            final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
            final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
            final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
            final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
            final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
            final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
            final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
            final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
            final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
            final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
            final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
            final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
            final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
            final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
            final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
            final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
            final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
            final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
            final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
            final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
            final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
            final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
            final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
            final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
            final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
            final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
            final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
            final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
            final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
            final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            // Collect delivery ids first so the related shipment items can be loaded in one pass.
            final ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionShipmentItems = new ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            // With LIMIT 1 this loop sees at most one row, so the map ends up with zero or one
            // key.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionShipmentItems.containsKey(_tmpKey)) {
                _collectionShipmentItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Returns the cursor to its start after the id pass; moveToFirst then reaches the row.
            _cursor.moveToPosition(-1);
            // The helper returns at once for an empty map, so a missing delivery costs no item
            // query.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionShipmentItems);
            final CachedDeliveryWithItems _result;
            // false when no row matched, which leads to the null branch at the end.
            if (_cursor.moveToFirst()) {
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              // The required id is read directly, as in every other reader in this class.
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
                _tmpDeliveryId = null;
              } else {
                _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
              }
              final String _tmpPickupId;
              if (_cursor.isNull(_cursorIndexOfPickupId)) {
                _tmpPickupId = null;
              } else {
                _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
              }
              final String _tmpPurchaseId;
              if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
                _tmpPurchaseId = null;
              } else {
                _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
              }
              final String _tmpOrderId;
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
              final String _tmpFolio;
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
              final String _tmpDocumentType;
              if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
              }
              final String _tmpDocumentNumber;
              if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
              }
              final int _tmpStopOrder;
              _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
              final String _tmpLabel;
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              final String _tmpCustomerName;
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final String _tmpReceiverName;
              if (_cursor.isNull(_cursorIndexOfReceiverName)) {
                _tmpReceiverName = null;
              } else {
                _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
              }
              final String _tmpReceiverPhone;
              if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
                _tmpReceiverPhone = null;
              } else {
                _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
              }
              final String _tmpBranchName;
              if (_cursor.isNull(_cursorIndexOfBranchName)) {
                _tmpBranchName = null;
              } else {
                _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
              }
              final Double _tmpBranchLat;
              if (_cursor.isNull(_cursorIndexOfBranchLat)) {
                _tmpBranchLat = null;
              } else {
                _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
              }
              final Double _tmpBranchLng;
              if (_cursor.isNull(_cursorIndexOfBranchLng)) {
                _tmpBranchLng = null;
              } else {
                _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
              }
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              final String _tmpPaymentStatus;
              _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
              final String _tmpPaymentWarning;
              if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
                _tmpPaymentWarning = null;
              } else {
                _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
              }
              final Double _tmpAmountToCollect;
              if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
                _tmpAmountToCollect = null;
              } else {
                _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
              }
              final String _tmpPaymentCurrency;
              if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
                _tmpPaymentCurrency = null;
              } else {
                _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
              }
              final String _tmpPaymentComments;
              if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
                _tmpPaymentComments = null;
              } else {
                _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
              }
              final String _tmpSalesComments;
              if (_cursor.isNull(_cursorIndexOfSalesComments)) {
                _tmpSalesComments = null;
              } else {
                _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
              }
              final String _tmpPriority;
              if (_cursor.isNull(_cursorIndexOfPriority)) {
                _tmpPriority = null;
              } else {
                _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
              }
              final String _tmpVehicleId;
              if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                _tmpVehicleId = null;
              } else {
                _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
              }
              final String _tmpVehicleLabel;
              if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
                _tmpVehicleLabel = null;
              } else {
                _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
              }
              final String _tmpDriverId;
              if (_cursor.isNull(_cursorIndexOfDriverId)) {
                _tmpDriverId = null;
              } else {
                _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
              }
              final String _tmpDriverName;
              if (_cursor.isNull(_cursorIndexOfDriverName)) {
                _tmpDriverName = null;
              } else {
                _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
              }
              final String _tmpRouteId;
              if (_cursor.isNull(_cursorIndexOfRouteId)) {
                _tmpRouteId = null;
              } else {
                _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
              }
              final String _tmpStatus;
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              final boolean _tmpIsActiveStop;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              // isFullyDelivered is decoded to null, true or false, matching the three states that
              // the adapter stores.
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
              }
              if (_tmp_2 == null) {
                _tmpIsFullyDelivered = null;
              } else {
                _tmpIsFullyDelivered = _tmp_2 != 0;
              }
              final int _tmpPartialDeliveryIndex;
              // partialDeliveryIndex has no null branch, which matches the adapter always binding
              // it.
              _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
              final Double _tmpShipmentWeightKg;
              if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
                _tmpShipmentWeightKg = null;
              } else {
                _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
              }
              final String _tmpLogisticsGroupId;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
                _tmpLogisticsGroupId = null;
              } else {
                _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
              }
              final String _tmpLogisticsGroupLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
                _tmpLogisticsGroupLabel = null;
              } else {
                _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
              }
              // The member count is read as a plain int; it is always bound on insert, so no NULL
              // is expected.
              final int _tmpLogisticsGroupMembersCount;
              _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
              final String _tmpLogisticsGroupMemberFolios;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
                _tmpLogisticsGroupMemberFolios = null;
              } else {
                _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
              }
              final String _tmpLogisticsGroupDocuments;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
                _tmpLogisticsGroupDocuments = null;
              } else {
                _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
              }
              final String _tmpLogisticsGroupOperationSequenceLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
                _tmpLogisticsGroupOperationSequenceLabel = null;
              } else {
                _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
              }
              final String _tmpLogisticsGroupPaymentLabels;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
                _tmpLogisticsGroupPaymentLabels = null;
              } else {
                _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
              }
              final Double _tmpLogisticsGroupTotalLoadedWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
                _tmpLogisticsGroupTotalLoadedWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
              }
              final Double _tmpLogisticsGroupTotalPendingWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
                _tmpLogisticsGroupTotalPendingWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
              }
              final String _tmpLogisticsGroupShippingDocumentAction;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
                _tmpLogisticsGroupShippingDocumentAction = null;
              } else {
                _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
              }
              // etaVisible decodes 0 as false and any other integer as true.
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              // Nullable Integer read: the isNull check keeps a missing ETA null instead of 0.
              final Integer _tmpEtaMinutes;
              if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
                _tmpEtaMinutes = null;
              } else {
                _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
              }
              final String _tmpEtaAt;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmpEtaAt = null;
              } else {
                _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
              }
              final Integer _tmpTotalRouteMinutes;
              if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
                _tmpTotalRouteMinutes = null;
              } else {
                _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
              }
              final Double _tmpLat;
              if (_cursor.isNull(_cursorIndexOfLat)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
              }
              final Double _tmpLng;
              if (_cursor.isNull(_cursorIndexOfLng)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
              }
              final String _tmpProofReceiverName;
              if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
                _tmpProofReceiverName = null;
              } else {
                _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
              }
              final String _tmpProofPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
                _tmpProofPhotoUrl = null;
              } else {
                _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
              }
              final String _tmpProofSignatureUrl;
              if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
                _tmpProofSignatureUrl = null;
              } else {
                _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
              }
              final String _tmpProofNotes;
              if (_cursor.isNull(_cursorIndexOfProofNotes)) {
                _tmpProofNotes = null;
              } else {
                _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
              }
              final String _tmpProofTimestampIso;
              if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
                _tmpProofTimestampIso = null;
              } else {
                _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
              }
              final Double _tmpProofLat;
              if (_cursor.isNull(_cursorIndexOfProofLat)) {
                _tmpProofLat = null;
              } else {
                _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
              }
              final Double _tmpProofLng;
              if (_cursor.isNull(_cursorIndexOfProofLng)) {
                _tmpProofLng = null;
              } else {
                _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
              }
              final String _tmpCreatedAtIso;
              if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
                _tmpCreatedAtIso = null;
              } else {
                _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              }
              // Builds the entity from the single row, with arguments in the same column order as
              // the INSERT.
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // Present for the id gathered in the first pass, and empty when the delivery has no
              // cached items.
              final ArrayList<ShipmentItemEntity> _tmpShipmentItemsCollection = _collectionShipmentItems.get(_tmpKey_1);
              _result = new CachedDeliveryWithItems(_tmpDelivery,_tmpShipmentItemsCollection);
            } else {
              // No row for this id: the Flow emits null for this run, and can emit a delivery
              // later once one is inserted with that id.
              _result = null;
            }
            // Successful end of the read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the pooled query once the Flow's Callable is collected, since the query serves
      // every re-run until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspend read of a delivery and its items by id; returns null when the id is not
  // cached.
  @Override
  public Object getDelivery(final String deliveryId,
      final Continuation<? super CachedDeliveryWithItems> $completion) {
    // The same single-row query as observeDelivery, compared against the id column.
    final String _sql = "SELECT * FROM deliveries_cache WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound for this call only; the query object belongs to this call and is released after the
    // read.
    _statement.bindString(_argIndex, deliveryId);
    // The signal is handed to CoroutinesRoom.execute, which cancels it when the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // true runs the Callable through Room's transaction path, matching the explicit
    // beginTransaction inside.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CachedDeliveryWithItems>() {
      @Override
      public CachedDeliveryWithItems call() throws Exception {
        // The delivery row and its items are read in one transaction.
        __db.beginTransaction();
        try {
          // maybeCopy is true because the row is visited twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
            final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
            final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
            final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
            final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
            final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
            final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
            final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
            final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
            final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
            final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
            final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
            final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
            final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
            final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
            final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
            final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
            final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
            final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
            final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
            final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
            final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
            final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
            final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
            final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
            final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
            final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
            final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
            final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
            final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
            final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
            final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
            final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
            final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
            final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
            final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
            final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
            final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
            final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            // Collects the single id, if any, for the item lookup; a missing row leaves the map
            // empty.
            final androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Rewinds after the id pass.
            _cursor.moveToPosition(-1);
            // Loads the item rows for the id, if there is one, into the list prepared above.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            final CachedDeliveryWithItems _result;
            // false when the id is not in deliveries_cache, in which case the method returns null.
            if (_cursor.moveToFirst()) {
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
                _tmpDeliveryId = null;
              } else {
                _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
              }
              final String _tmpPickupId;
              if (_cursor.isNull(_cursorIndexOfPickupId)) {
                _tmpPickupId = null;
              } else {
                _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
              }
              final String _tmpPurchaseId;
              if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
                _tmpPurchaseId = null;
              } else {
                _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
              }
              final String _tmpOrderId;
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
              final String _tmpFolio;
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
              final String _tmpDocumentType;
              if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
              }
              final String _tmpDocumentNumber;
              if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
              }
              final int _tmpStopOrder;
              // stopOrder is read as an int; this method does not sort, because at most one row
              // exists.
              _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
              final String _tmpLabel;
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              final String _tmpCustomerName;
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final String _tmpReceiverName;
              if (_cursor.isNull(_cursorIndexOfReceiverName)) {
                _tmpReceiverName = null;
              } else {
                _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
              }
              final String _tmpReceiverPhone;
              if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
                _tmpReceiverPhone = null;
              } else {
                _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
              }
              final String _tmpBranchName;
              if (_cursor.isNull(_cursorIndexOfBranchName)) {
                _tmpBranchName = null;
              } else {
                _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
              }
              final Double _tmpBranchLat;
              if (_cursor.isNull(_cursorIndexOfBranchLat)) {
                _tmpBranchLat = null;
              } else {
                _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
              }
              final Double _tmpBranchLng;
              if (_cursor.isNull(_cursorIndexOfBranchLng)) {
                _tmpBranchLng = null;
              } else {
                _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
              }
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              final String _tmpPaymentStatus;
              _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
              final String _tmpPaymentWarning;
              if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
                _tmpPaymentWarning = null;
              } else {
                _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
              }
              final Double _tmpAmountToCollect;
              if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
                _tmpAmountToCollect = null;
              } else {
                _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
              }
              final String _tmpPaymentCurrency;
              if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
                _tmpPaymentCurrency = null;
              } else {
                _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
              }
              final String _tmpPaymentComments;
              if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
                _tmpPaymentComments = null;
              } else {
                _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
              }
              final String _tmpSalesComments;
              if (_cursor.isNull(_cursorIndexOfSalesComments)) {
                _tmpSalesComments = null;
              } else {
                _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
              }
              final String _tmpPriority;
              if (_cursor.isNull(_cursorIndexOfPriority)) {
                _tmpPriority = null;
              } else {
                _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
              }
              final String _tmpVehicleId;
              if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                _tmpVehicleId = null;
              } else {
                _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
              }
              final String _tmpVehicleLabel;
              if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
                _tmpVehicleLabel = null;
              } else {
                _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
              }
              final String _tmpDriverId;
              if (_cursor.isNull(_cursorIndexOfDriverId)) {
                _tmpDriverId = null;
              } else {
                _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
              }
              final String _tmpDriverName;
              if (_cursor.isNull(_cursorIndexOfDriverName)) {
                _tmpDriverName = null;
              } else {
                _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
              }
              final String _tmpRouteId;
              if (_cursor.isNull(_cursorIndexOfRouteId)) {
                _tmpRouteId = null;
              } else {
                _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
              }
              final String _tmpStatus;
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              final boolean _tmpIsActiveStop;
              final int _tmp;
              // Flag decoded from 1/0, with any non-zero value read as true.
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
              }
              if (_tmp_2 == null) {
                _tmpIsFullyDelivered = null;
              } else {
                _tmpIsFullyDelivered = _tmp_2 != 0;
              }
              final int _tmpPartialDeliveryIndex;
              _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
              final Double _tmpShipmentWeightKg;
              if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
                _tmpShipmentWeightKg = null;
              } else {
                _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
              }
              final String _tmpLogisticsGroupId;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
                _tmpLogisticsGroupId = null;
              } else {
                _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
              }
              final String _tmpLogisticsGroupLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
                _tmpLogisticsGroupLabel = null;
              } else {
                _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
              }
              final int _tmpLogisticsGroupMembersCount;
              // Always read as an int, since the column is never bound as NULL.
              _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
              final String _tmpLogisticsGroupMemberFolios;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
                _tmpLogisticsGroupMemberFolios = null;
              } else {
                _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
              }
              final String _tmpLogisticsGroupDocuments;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
                _tmpLogisticsGroupDocuments = null;
              } else {
                _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
              }
              final String _tmpLogisticsGroupOperationSequenceLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
                _tmpLogisticsGroupOperationSequenceLabel = null;
              } else {
                _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
              }
              final String _tmpLogisticsGroupPaymentLabels;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
                _tmpLogisticsGroupPaymentLabels = null;
              } else {
                _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
              }
              final Double _tmpLogisticsGroupTotalLoadedWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
                _tmpLogisticsGroupTotalLoadedWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
              }
              final Double _tmpLogisticsGroupTotalPendingWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
                _tmpLogisticsGroupTotalPendingWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
              }
              final String _tmpLogisticsGroupShippingDocumentAction;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
                _tmpLogisticsGroupShippingDocumentAction = null;
              } else {
                _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
              }
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              // etaVisible has no null branch; a stored 0 reads back as false.
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              final Integer _tmpEtaMinutes;
              if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
                _tmpEtaMinutes = null;
              } else {
                _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
              }
              final String _tmpEtaAt;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmpEtaAt = null;
              } else {
                _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
              }
              final Integer _tmpTotalRouteMinutes;
              if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
                _tmpTotalRouteMinutes = null;
              } else {
                _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
              }
              final Double _tmpLat;
              if (_cursor.isNull(_cursorIndexOfLat)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
              }
              final Double _tmpLng;
              if (_cursor.isNull(_cursorIndexOfLng)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
              }
              final String _tmpProofReceiverName;
              if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
                _tmpProofReceiverName = null;
              } else {
                _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
              }
              final String _tmpProofPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
                _tmpProofPhotoUrl = null;
              } else {
                _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
              }
              final String _tmpProofSignatureUrl;
              if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
                _tmpProofSignatureUrl = null;
              } else {
                _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
              }
              final String _tmpProofNotes;
              if (_cursor.isNull(_cursorIndexOfProofNotes)) {
                _tmpProofNotes = null;
              } else {
                _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
              }
              final String _tmpProofTimestampIso;
              if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
                _tmpProofTimestampIso = null;
              } else {
                _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
              }
              final Double _tmpProofLat;
              if (_cursor.isNull(_cursorIndexOfProofLat)) {
                _tmpProofLat = null;
              } else {
                _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
              }
              final Double _tmpProofLng;
              if (_cursor.isNull(_cursorIndexOfProofLng)) {
                _tmpProofLng = null;
              } else {
                _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
              }
              final String _tmpCreatedAtIso;
              if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
                _tmpCreatedAtIso = null;
              } else {
                _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              }
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // Empty, not null, when the delivery has no cached items, because the list was
              // created in the first pass.
              _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              _result = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
            } else {
              // Unknown id: the suspend call completes with null.
              _result = null;
            }
            // Successful end of the read.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Unlike the Flow readers, this query object serves a single call, so it goes back to
            // the pool right after the cursor closes.
            _statement.release();
          }
        } finally {
          // Closes the transaction after the cursor and the query object are released.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // One-shot suspend read of every cached delivery row, without items; an empty table gives an
  // empty list.
  @Override
  public Object getDeliveriesSnapshot(final Continuation<? super List<DeliveryEntity>> $completion) {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns it and callers
    // cannot rely on stop order.
    final String _sql = "SELECT * FROM deliveries_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a single query with no related rows needs no transaction, so it runs on Room's query
    // path.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeliveryEntity>>() {
      @Override
      public List<DeliveryEntity> call() throws Exception {
        // maybeCopy is false because the rows are read in one forward pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved once, and getColumnIndexOrThrow fails fast on a missing
          // column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
          final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
          final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
          final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
          final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
          final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
          final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
          final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
          final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
          final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
          final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
          final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
          final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
          final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
          final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
          final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
          final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
          final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
          final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
          final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
          final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
          final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
          final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
          final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
          final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
          final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
          final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
          final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
          final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
          final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
          final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
          final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
          final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
          final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
          final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
          final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          // Sized to the row count, with one entity per row.
          final List<DeliveryEntity> _result = new ArrayList<DeliveryEntity>(_cursor.getCount());
          // A single pass over the rows; no relation map is built, so items are never loaded here.
          while (_cursor.moveToNext()) {
            final DeliveryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
            final String _tmpDeliveryId;
            if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
              _tmpDeliveryId = null;
            } else {
              _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
            }
            final String _tmpPickupId;
            if (_cursor.isNull(_cursorIndexOfPickupId)) {
              _tmpPickupId = null;
            } else {
              _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
            }
            final String _tmpPurchaseId;
            if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
              _tmpPurchaseId = null;
            } else {
              _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
            }
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpFolio;
            _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            final String _tmpDocumentType;
            if (_cursor.isNull(_cursorIndexOfDocumentType)) {
              _tmpDocumentType = null;
            } else {
              _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
            }
            final String _tmpDocumentNumber;
            if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
              _tmpDocumentNumber = null;
            } else {
              _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
            }
            final int _tmpStopOrder;
            // stopOrder is read as an int even though this query applies no ordering.
            _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
            final String _tmpLabel;
            _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            final String _tmpCustomerName;
            _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            final String _tmpReceiverName;
            if (_cursor.isNull(_cursorIndexOfReceiverName)) {
              _tmpReceiverName = null;
            } else {
              _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            }
            final String _tmpReceiverPhone;
            if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
              _tmpReceiverPhone = null;
            } else {
              _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
            }
            final String _tmpBranchName;
            if (_cursor.isNull(_cursorIndexOfBranchName)) {
              _tmpBranchName = null;
            } else {
              _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
            }
            final Double _tmpBranchLat;
            if (_cursor.isNull(_cursorIndexOfBranchLat)) {
              _tmpBranchLat = null;
            } else {
              _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
            }
            final Double _tmpBranchLng;
            if (_cursor.isNull(_cursorIndexOfBranchLng)) {
              _tmpBranchLng = null;
            } else {
              _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final String _tmpPaymentStatus;
            _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
            final String _tmpPaymentWarning;
            if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
              _tmpPaymentWarning = null;
            } else {
              _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
            }
            final Double _tmpAmountToCollect;
            if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
              _tmpAmountToCollect = null;
            } else {
              _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
            }
            final String _tmpPaymentCurrency;
            if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
              _tmpPaymentCurrency = null;
            } else {
              _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
            }
            final String _tmpPaymentComments;
            if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
              _tmpPaymentComments = null;
            } else {
              _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
            }
            final String _tmpSalesComments;
            if (_cursor.isNull(_cursorIndexOfSalesComments)) {
              _tmpSalesComments = null;
            } else {
              _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
            }
            final String _tmpPriority;
            if (_cursor.isNull(_cursorIndexOfPriority)) {
              _tmpPriority = null;
            } else {
              _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
            }
            final String _tmpVehicleId;
            if (_cursor.isNull(_cursorIndexOfVehicleId)) {
              _tmpVehicleId = null;
            } else {
              _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
            }
            final String _tmpVehicleLabel;
            if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
              _tmpVehicleLabel = null;
            } else {
              _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpDriverName;
            if (_cursor.isNull(_cursorIndexOfDriverName)) {
              _tmpDriverName = null;
            } else {
              _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
            }
            final String _tmpRouteId;
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _tmpRouteId = null;
            } else {
              _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
            }
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final boolean _tmpIsActiveStop;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
            // isActiveStop decodes any non-zero value as true.
            _tmpIsActiveStop = _tmp != 0;
            final boolean _tmpIsPartialDelivery;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
            _tmpIsPartialDelivery = _tmp_1 != 0;
            final Boolean _tmpIsFullyDelivered;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
            }
            if (_tmp_2 == null) {
              _tmpIsFullyDelivered = null;
            } else {
              // NULL stays null; otherwise 0 becomes false and anything else becomes true.
              _tmpIsFullyDelivered = _tmp_2 != 0;
            }
            final int _tmpPartialDeliveryIndex;
            _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
            final Double _tmpShipmentWeightKg;
            if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
              _tmpShipmentWeightKg = null;
            } else {
              _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
            }
            final String _tmpLogisticsGroupId;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
              _tmpLogisticsGroupId = null;
            } else {
              _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
            }
            final String _tmpLogisticsGroupLabel;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
              _tmpLogisticsGroupLabel = null;
            } else {
              _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
            }
            final int _tmpLogisticsGroupMembersCount;
            // Read without a null branch, as for every always-bound primitive column.
            _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
            final String _tmpLogisticsGroupMemberFolios;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
              _tmpLogisticsGroupMemberFolios = null;
            } else {
              _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
            }
            final String _tmpLogisticsGroupDocuments;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
              _tmpLogisticsGroupDocuments = null;
            } else {
              _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
            }
            final String _tmpLogisticsGroupOperationSequenceLabel;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
              _tmpLogisticsGroupOperationSequenceLabel = null;
            } else {
              _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
            }
            final String _tmpLogisticsGroupPaymentLabels;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
              _tmpLogisticsGroupPaymentLabels = null;
            } else {
              _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
            }
            final Double _tmpLogisticsGroupTotalLoadedWeightKg;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
              _tmpLogisticsGroupTotalLoadedWeightKg = null;
            } else {
              _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
            }
            final Double _tmpLogisticsGroupTotalPendingWeightKg;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
              _tmpLogisticsGroupTotalPendingWeightKg = null;
            } else {
              _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
            }
            final String _tmpLogisticsGroupShippingDocumentAction;
            if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
              _tmpLogisticsGroupShippingDocumentAction = null;
            } else {
              _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
            }
            final boolean _tmpEtaVisible;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
            _tmpEtaVisible = _tmp_3 != 0;
            final Integer _tmpEtaMinutes;
            if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
              _tmpEtaMinutes = null;
            } else {
              _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
            }
            final String _tmpEtaAt;
            if (_cursor.isNull(_cursorIndexOfEtaAt)) {
              _tmpEtaAt = null;
            } else {
              _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
            }
            final Integer _tmpTotalRouteMinutes;
            if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
              _tmpTotalRouteMinutes = null;
            } else {
              _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
            }
            final Double _tmpLat;
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _tmpLat = null;
            } else {
              _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            }
            final Double _tmpLng;
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _tmpLng = null;
            } else {
              _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            }
            final String _tmpProofReceiverName;
            if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
              _tmpProofReceiverName = null;
            } else {
              _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
            }
            final String _tmpProofPhotoUrl;
            if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
              _tmpProofPhotoUrl = null;
            } else {
              _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
            }
            final String _tmpProofSignatureUrl;
            if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
              _tmpProofSignatureUrl = null;
            } else {
              _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
            }
            final String _tmpProofNotes;
            if (_cursor.isNull(_cursorIndexOfProofNotes)) {
              _tmpProofNotes = null;
            } else {
              _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
            }
            final String _tmpProofTimestampIso;
            if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
              _tmpProofTimestampIso = null;
            } else {
              _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
            }
            final Double _tmpProofLat;
            if (_cursor.isNull(_cursorIndexOfProofLat)) {
              _tmpProofLat = null;
            } else {
              _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
            }
            final Double _tmpProofLng;
            if (_cursor.isNull(_cursorIndexOfProofLng)) {
              _tmpProofLng = null;
            } else {
              _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
            }
            final String _tmpCreatedAtIso;
            if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
              _tmpCreatedAtIso = null;
            } else {
              _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
            }
            // The same positional constructor call as the other readers, with no item list
            // attached.
            _item = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
            _result.add(_item);
          }
          // The list is returned after the cursor loop; the finally below then closes the cursor
          // and releases the query.
          return _result;
        } finally {
          _cursor.close();
          // This call owns the query object, so it is released as soon as the read ends.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Picks one delivery in one of four statuses, ranked as in the query below, together with its
  // items; returns null when no row has any of those statuses.
  @Override
  public Object getActiveTrackingCandidate(
      final Continuation<? super CachedDeliveryWithItems> completion) {
    // Keeps rows whose status is ASIGNADO, CARGADO_SALIDA, EN_RUTA or LLEGANDO. Ranking gives
    // EN_RUTA and LLEGANDO 0 and the other two 1, then puts isActiveStop 1 before 0, then the
    // lowest stopOrder. Example with A (ASIGNADO, active 1, stop 1), B (EN_RUTA, active 0, stop 3)
    // and C (LLEGANDO, active 1, stop 5): B and C tie at 0, and C wins on isActiveStop, so C is
    // returned even though A has the lowest stop.
    final String _sql = "\n"
            + "        SELECT * FROM deliveries_cache\n"
            + "        WHERE status IN ('ASIGNADO', 'CARGADO_SALIDA', 'EN_RUTA', 'LLEGANDO')\n"
            + "        ORDER BY\n"
            + "            CASE WHEN status IN ('EN_RUTA', 'LLEGANDO') THEN 0 ELSE 1 END,\n"
            + "            isActiveStop DESC,\n"
            + "            stopOrder ASC\n"
            + "        LIMIT 1\n"
            + "        ";
    // Takes no bind arguments, because the statuses are literals in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // true, together with the explicit transaction below, keeps the ranked read and its item read
    // together.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CachedDeliveryWithItems>() {
      @Override
      public CachedDeliveryWithItems call() throws Exception {
        // The delivery query and its item query share this transaction.
        __db.beginTransaction();
        try {
          // maybeCopy is true because the single row is visited twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
            final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
            final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
            final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
            final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
            final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
            final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
            final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
            final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
            final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
            final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
            final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
            final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
            final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
            final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
            final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
            final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
            final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
            final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
            final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
            final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
            final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
            final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
            final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
            final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
            final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
            final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
            final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
            final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
            final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
            final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
            final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
            final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
            final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
            final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
            final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
            final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
            final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
            final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            // Holds at most one key, because of LIMIT 1.
            final ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Rewinds after collecting the id.
            _cursor.moveToPosition(-1);
            // Loads the chosen delivery's items, and does nothing when no delivery matched.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            final CachedDeliveryWithItems _result;
            // false when no row has one of the four statuses, which leads to a null result.
            if (_cursor.moveToFirst()) {
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
                _tmpDeliveryId = null;
              } else {
                _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
              }
              final String _tmpPickupId;
              if (_cursor.isNull(_cursorIndexOfPickupId)) {
                _tmpPickupId = null;
              } else {
                _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
              }
              final String _tmpPurchaseId;
              if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
                _tmpPurchaseId = null;
              } else {
                _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
              }
              final String _tmpOrderId;
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
              final String _tmpFolio;
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
              final String _tmpDocumentType;
              if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
              }
              final String _tmpDocumentNumber;
              if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
              }
              final int _tmpStopOrder;
              // Read as an int; it has already been used by the query's ordering to pick this row.
              _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
              final String _tmpLabel;
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              final String _tmpCustomerName;
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final String _tmpReceiverName;
              if (_cursor.isNull(_cursorIndexOfReceiverName)) {
                _tmpReceiverName = null;
              } else {
                _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
              }
              final String _tmpReceiverPhone;
              if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
                _tmpReceiverPhone = null;
              } else {
                _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
              }
              final String _tmpBranchName;
              if (_cursor.isNull(_cursorIndexOfBranchName)) {
                _tmpBranchName = null;
              } else {
                _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
              }
              final Double _tmpBranchLat;
              if (_cursor.isNull(_cursorIndexOfBranchLat)) {
                _tmpBranchLat = null;
              } else {
                _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
              }
              final Double _tmpBranchLng;
              if (_cursor.isNull(_cursorIndexOfBranchLng)) {
                _tmpBranchLng = null;
              } else {
                _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
              }
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              final String _tmpPaymentStatus;
              _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
              final String _tmpPaymentWarning;
              if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
                _tmpPaymentWarning = null;
              } else {
                _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
              }
              final Double _tmpAmountToCollect;
              if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
                _tmpAmountToCollect = null;
              } else {
                _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
              }
              final String _tmpPaymentCurrency;
              if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
                _tmpPaymentCurrency = null;
              } else {
                _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
              }
              final String _tmpPaymentComments;
              if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
                _tmpPaymentComments = null;
              } else {
                _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
              }
              final String _tmpSalesComments;
              if (_cursor.isNull(_cursorIndexOfSalesComments)) {
                _tmpSalesComments = null;
              } else {
                _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
              }
              final String _tmpPriority;
              if (_cursor.isNull(_cursorIndexOfPriority)) {
                _tmpPriority = null;
              } else {
                _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
              }
              final String _tmpVehicleId;
              if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                _tmpVehicleId = null;
              } else {
                _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
              }
              final String _tmpVehicleLabel;
              if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
                _tmpVehicleLabel = null;
              } else {
                _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
              }
              final String _tmpDriverId;
              if (_cursor.isNull(_cursorIndexOfDriverId)) {
                _tmpDriverId = null;
              } else {
                _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
              }
              final String _tmpDriverName;
              if (_cursor.isNull(_cursorIndexOfDriverName)) {
                _tmpDriverName = null;
              } else {
                _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
              }
              final String _tmpRouteId;
              if (_cursor.isNull(_cursorIndexOfRouteId)) {
                _tmpRouteId = null;
              } else {
                _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
              }
              final String _tmpStatus;
              // status here is always one of the four values in the WHERE clause.
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              final boolean _tmpIsActiveStop;
              final int _tmp;
              // This flag was a sort key in the query, and is decoded here as non-zero meaning
              // true.
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
              }
              if (_tmp_2 == null) {
                _tmpIsFullyDelivered = null;
              } else {
                _tmpIsFullyDelivered = _tmp_2 != 0;
              }
              final int _tmpPartialDeliveryIndex;
              _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
              final Double _tmpShipmentWeightKg;
              if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
                _tmpShipmentWeightKg = null;
              } else {
                _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
              }
              final String _tmpLogisticsGroupId;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
                _tmpLogisticsGroupId = null;
              } else {
                _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
              }
              final String _tmpLogisticsGroupLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
                _tmpLogisticsGroupLabel = null;
              } else {
                _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
              }
              final int _tmpLogisticsGroupMembersCount;
              // Always bound on insert, so it is read without a null branch.
              _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
              final String _tmpLogisticsGroupMemberFolios;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
                _tmpLogisticsGroupMemberFolios = null;
              } else {
                _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
              }
              final String _tmpLogisticsGroupDocuments;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
                _tmpLogisticsGroupDocuments = null;
              } else {
                _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
              }
              final String _tmpLogisticsGroupOperationSequenceLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
                _tmpLogisticsGroupOperationSequenceLabel = null;
              } else {
                _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
              }
              final String _tmpLogisticsGroupPaymentLabels;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
                _tmpLogisticsGroupPaymentLabels = null;
              } else {
                _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
              }
              final Double _tmpLogisticsGroupTotalLoadedWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
                _tmpLogisticsGroupTotalLoadedWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
              }
              final Double _tmpLogisticsGroupTotalPendingWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
                _tmpLogisticsGroupTotalPendingWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
              }
              final String _tmpLogisticsGroupShippingDocumentAction;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
                _tmpLogisticsGroupShippingDocumentAction = null;
              } else {
                _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
              }
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              // A stored 0 gives false, and any other value gives true.
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              final Integer _tmpEtaMinutes;
              if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
                _tmpEtaMinutes = null;
              } else {
                _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
              }
              final String _tmpEtaAt;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmpEtaAt = null;
              } else {
                _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
              }
              final Integer _tmpTotalRouteMinutes;
              if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
                _tmpTotalRouteMinutes = null;
              } else {
                _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
              }
              final Double _tmpLat;
              if (_cursor.isNull(_cursorIndexOfLat)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
              }
              final Double _tmpLng;
              if (_cursor.isNull(_cursorIndexOfLng)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
              }
              final String _tmpProofReceiverName;
              if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
                _tmpProofReceiverName = null;
              } else {
                _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
              }
              final String _tmpProofPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
                _tmpProofPhotoUrl = null;
              } else {
                _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
              }
              final String _tmpProofSignatureUrl;
              if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
                _tmpProofSignatureUrl = null;
              } else {
                _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
              }
              final String _tmpProofNotes;
              if (_cursor.isNull(_cursorIndexOfProofNotes)) {
                _tmpProofNotes = null;
              } else {
                _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
              }
              final String _tmpProofTimestampIso;
              if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
                _tmpProofTimestampIso = null;
              } else {
                _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
              }
              final Double _tmpProofLat;
              if (_cursor.isNull(_cursorIndexOfProofLat)) {
                _tmpProofLat = null;
              } else {
                _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
              }
              final Double _tmpProofLng;
              if (_cursor.isNull(_cursorIndexOfProofLng)) {
                _tmpProofLng = null;
              } else {
                _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
              }
              final String _tmpCreatedAtIso;
              if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
                _tmpCreatedAtIso = null;
              } else {
                _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              }
              // The same positional construction as the other readers.
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              // Pairs the chosen delivery with its items, which form an empty list when it has
              // none.
              _result = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
            } else {
              // No candidate: the suspend call completes with null.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // This call's query object is released after the cursor closes.
            _statement.release();
          }
        } finally {
          // Ends the transaction on every path.
          __db.endTransaction();
        }
      }
    }, completion);
  }

  // Picks one delivery in status EN_RUTA, with its items, or returns null when no delivery has
  // that status.
  @Override
  public Object getAutoArrivalCandidate(final Continuation<? super CachedDeliveryWithItems> $completion) {
    // Only EN_RUTA qualifies, and ties break on isActiveStop 1 first, then the lowest stopOrder.
    // Example: with D (active 0, stop 2) and E (active 1, stop 7), both EN_RUTA, E is returned
    // because the active flag sorts before stop order. Unlike getActiveTrackingCandidate, this
    // query never returns a LLEGANDO row.
    final String _sql = "\n"
            + "        SELECT * FROM deliveries_cache\n"
            + "        WHERE status = 'EN_RUTA'\n"
            + "        ORDER BY isActiveStop DESC, stopOrder ASC\n"
            + "        LIMIT 1\n"
            + "        ";
    // Takes no bind arguments, because the status is a literal.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs through Room's transaction path with a cancellation signal, like the other one-shot
    // relation reads.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CachedDeliveryWithItems>() {
      @Override
      public CachedDeliveryWithItems call() throws Exception {
        // The delivery and item reads share this transaction.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
            final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
            final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
            final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
            final int _cursorIndexOfDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "documentType");
            final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
            final int _cursorIndexOfStopOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "stopOrder");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerName");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
            final int _cursorIndexOfReceiverPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverPhone");
            final int _cursorIndexOfBranchName = CursorUtil.getColumnIndexOrThrow(_cursor, "branchName");
            final int _cursorIndexOfBranchLat = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLat");
            final int _cursorIndexOfBranchLng = CursorUtil.getColumnIndexOrThrow(_cursor, "branchLng");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
            final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentStatus");
            final int _cursorIndexOfPaymentWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentWarning");
            final int _cursorIndexOfAmountToCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "amountToCollect");
            final int _cursorIndexOfPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCurrency");
            final int _cursorIndexOfPaymentComments = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentComments");
            final int _cursorIndexOfSalesComments = CursorUtil.getColumnIndexOrThrow(_cursor, "salesComments");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
            final int _cursorIndexOfVehicleLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleLabel");
            final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
            final int _cursorIndexOfDriverName = CursorUtil.getColumnIndexOrThrow(_cursor, "driverName");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIsActiveStop = CursorUtil.getColumnIndexOrThrow(_cursor, "isActiveStop");
            final int _cursorIndexOfIsPartialDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isPartialDelivery");
            final int _cursorIndexOfIsFullyDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "isFullyDelivered");
            final int _cursorIndexOfPartialDeliveryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "partialDeliveryIndex");
            final int _cursorIndexOfShipmentWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "shipmentWeightKg");
            final int _cursorIndexOfLogisticsGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupId");
            final int _cursorIndexOfLogisticsGroupLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupLabel");
            final int _cursorIndexOfLogisticsGroupMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMembersCount");
            final int _cursorIndexOfLogisticsGroupMemberFolios = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupMemberFolios");
            final int _cursorIndexOfLogisticsGroupDocuments = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupDocuments");
            final int _cursorIndexOfLogisticsGroupOperationSequenceLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupOperationSequenceLabel");
            final int _cursorIndexOfLogisticsGroupPaymentLabels = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupPaymentLabels");
            final int _cursorIndexOfLogisticsGroupTotalLoadedWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalLoadedWeightKg");
            final int _cursorIndexOfLogisticsGroupTotalPendingWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupTotalPendingWeightKg");
            final int _cursorIndexOfLogisticsGroupShippingDocumentAction = CursorUtil.getColumnIndexOrThrow(_cursor, "logisticsGroupShippingDocumentAction");
            final int _cursorIndexOfEtaVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "etaVisible");
            final int _cursorIndexOfEtaMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "etaMinutes");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfTotalRouteMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalRouteMinutes");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            final int _cursorIndexOfProofReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiverName");
            final int _cursorIndexOfProofPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofPhotoUrl");
            final int _cursorIndexOfProofSignatureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "proofSignatureUrl");
            final int _cursorIndexOfProofNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "proofNotes");
            final int _cursorIndexOfProofTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "proofTimestampIso");
            final int _cursorIndexOfProofLat = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLat");
            final int _cursorIndexOfProofLng = CursorUtil.getColumnIndexOrThrow(_cursor, "proofLng");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            // Holds the single id for the item lookup when a row matched.
            final androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Rewinds after the id pass.
            _cursor.moveToPosition(-1);
            // Skipped inside the helper when the map is empty.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            final CachedDeliveryWithItems _result;
            // false when no delivery is EN_RUTA.
            if (_cursor.moveToFirst()) {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              if (_cursor.isNull(_cursorIndexOfDeliveryId)) {
                _tmpDeliveryId = null;
              } else {
                _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
              }
              final String _tmpPickupId;
              if (_cursor.isNull(_cursorIndexOfPickupId)) {
                _tmpPickupId = null;
              } else {
                _tmpPickupId = _cursor.getString(_cursorIndexOfPickupId);
              }
              final String _tmpPurchaseId;
              if (_cursor.isNull(_cursorIndexOfPurchaseId)) {
                _tmpPurchaseId = null;
              } else {
                _tmpPurchaseId = _cursor.getString(_cursorIndexOfPurchaseId);
              }
              final String _tmpOrderId;
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
              final String _tmpFolio;
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
              final String _tmpDocumentType;
              if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                _tmpDocumentType = null;
              } else {
                _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType);
              }
              final String _tmpDocumentNumber;
              if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                _tmpDocumentNumber = null;
              } else {
                _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
              }
              final int _tmpStopOrder;
              // stopOrder has already served as the tiebreaker in the query; here it is only
              // copied into the entity.
              _tmpStopOrder = _cursor.getInt(_cursorIndexOfStopOrder);
              final String _tmpLabel;
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
              final String _tmpCustomerName;
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
              final String _tmpAddress;
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
              final String _tmpReceiverName;
              if (_cursor.isNull(_cursorIndexOfReceiverName)) {
                _tmpReceiverName = null;
              } else {
                _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
              }
              final String _tmpReceiverPhone;
              if (_cursor.isNull(_cursorIndexOfReceiverPhone)) {
                _tmpReceiverPhone = null;
              } else {
                _tmpReceiverPhone = _cursor.getString(_cursorIndexOfReceiverPhone);
              }
              final String _tmpBranchName;
              if (_cursor.isNull(_cursorIndexOfBranchName)) {
                _tmpBranchName = null;
              } else {
                _tmpBranchName = _cursor.getString(_cursorIndexOfBranchName);
              }
              final Double _tmpBranchLat;
              if (_cursor.isNull(_cursorIndexOfBranchLat)) {
                _tmpBranchLat = null;
              } else {
                _tmpBranchLat = _cursor.getDouble(_cursorIndexOfBranchLat);
              }
              final Double _tmpBranchLng;
              if (_cursor.isNull(_cursorIndexOfBranchLng)) {
                _tmpBranchLng = null;
              } else {
                _tmpBranchLng = _cursor.getDouble(_cursorIndexOfBranchLng);
              }
              final String _tmpNotes;
              if (_cursor.isNull(_cursorIndexOfNotes)) {
                _tmpNotes = null;
              } else {
                _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
              }
              final String _tmpPaymentStatus;
              _tmpPaymentStatus = _cursor.getString(_cursorIndexOfPaymentStatus);
              final String _tmpPaymentWarning;
              if (_cursor.isNull(_cursorIndexOfPaymentWarning)) {
                _tmpPaymentWarning = null;
              } else {
                _tmpPaymentWarning = _cursor.getString(_cursorIndexOfPaymentWarning);
              }
              final Double _tmpAmountToCollect;
              if (_cursor.isNull(_cursorIndexOfAmountToCollect)) {
                _tmpAmountToCollect = null;
              } else {
                _tmpAmountToCollect = _cursor.getDouble(_cursorIndexOfAmountToCollect);
              }
              final String _tmpPaymentCurrency;
              if (_cursor.isNull(_cursorIndexOfPaymentCurrency)) {
                _tmpPaymentCurrency = null;
              } else {
                _tmpPaymentCurrency = _cursor.getString(_cursorIndexOfPaymentCurrency);
              }
              final String _tmpPaymentComments;
              if (_cursor.isNull(_cursorIndexOfPaymentComments)) {
                _tmpPaymentComments = null;
              } else {
                _tmpPaymentComments = _cursor.getString(_cursorIndexOfPaymentComments);
              }
              final String _tmpSalesComments;
              if (_cursor.isNull(_cursorIndexOfSalesComments)) {
                _tmpSalesComments = null;
              } else {
                _tmpSalesComments = _cursor.getString(_cursorIndexOfSalesComments);
              }
              final String _tmpPriority;
              if (_cursor.isNull(_cursorIndexOfPriority)) {
                _tmpPriority = null;
              } else {
                _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
              }
              final String _tmpVehicleId;
              if (_cursor.isNull(_cursorIndexOfVehicleId)) {
                _tmpVehicleId = null;
              } else {
                _tmpVehicleId = _cursor.getString(_cursorIndexOfVehicleId);
              }
              final String _tmpVehicleLabel;
              if (_cursor.isNull(_cursorIndexOfVehicleLabel)) {
                _tmpVehicleLabel = null;
              } else {
                _tmpVehicleLabel = _cursor.getString(_cursorIndexOfVehicleLabel);
              }
              final String _tmpDriverId;
              if (_cursor.isNull(_cursorIndexOfDriverId)) {
                _tmpDriverId = null;
              } else {
                _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
              }
              final String _tmpDriverName;
              if (_cursor.isNull(_cursorIndexOfDriverName)) {
                _tmpDriverName = null;
              } else {
                _tmpDriverName = _cursor.getString(_cursorIndexOfDriverName);
              }
              final String _tmpRouteId;
              if (_cursor.isNull(_cursorIndexOfRouteId)) {
                _tmpRouteId = null;
              } else {
                _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
              }
              final String _tmpStatus;
              // Always EN_RUTA here, given the WHERE clause.
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              final boolean _tmpIsActiveStop;
              final int _tmp;
              // isActiveStop was the first sort key in this query; a non-zero value reads as true.
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              if (_cursor.isNull(_cursorIndexOfIsFullyDelivered)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsFullyDelivered);
              }
              if (_tmp_2 == null) {
                _tmpIsFullyDelivered = null;
              } else {
                _tmpIsFullyDelivered = _tmp_2 != 0;
              }
              final int _tmpPartialDeliveryIndex;
              _tmpPartialDeliveryIndex = _cursor.getInt(_cursorIndexOfPartialDeliveryIndex);
              final Double _tmpShipmentWeightKg;
              if (_cursor.isNull(_cursorIndexOfShipmentWeightKg)) {
                _tmpShipmentWeightKg = null;
              } else {
                _tmpShipmentWeightKg = _cursor.getDouble(_cursorIndexOfShipmentWeightKg);
              }
              final String _tmpLogisticsGroupId;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupId)) {
                _tmpLogisticsGroupId = null;
              } else {
                _tmpLogisticsGroupId = _cursor.getString(_cursorIndexOfLogisticsGroupId);
              }
              final String _tmpLogisticsGroupLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupLabel)) {
                _tmpLogisticsGroupLabel = null;
              } else {
                _tmpLogisticsGroupLabel = _cursor.getString(_cursorIndexOfLogisticsGroupLabel);
              }
              final int _tmpLogisticsGroupMembersCount;
              // Read without a null branch, matching the always-bound insert.
              _tmpLogisticsGroupMembersCount = _cursor.getInt(_cursorIndexOfLogisticsGroupMembersCount);
              final String _tmpLogisticsGroupMemberFolios;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupMemberFolios)) {
                _tmpLogisticsGroupMemberFolios = null;
              } else {
                _tmpLogisticsGroupMemberFolios = _cursor.getString(_cursorIndexOfLogisticsGroupMemberFolios);
              }
              final String _tmpLogisticsGroupDocuments;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupDocuments)) {
                _tmpLogisticsGroupDocuments = null;
              } else {
                _tmpLogisticsGroupDocuments = _cursor.getString(_cursorIndexOfLogisticsGroupDocuments);
              }
              final String _tmpLogisticsGroupOperationSequenceLabel;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupOperationSequenceLabel)) {
                _tmpLogisticsGroupOperationSequenceLabel = null;
              } else {
                _tmpLogisticsGroupOperationSequenceLabel = _cursor.getString(_cursorIndexOfLogisticsGroupOperationSequenceLabel);
              }
              final String _tmpLogisticsGroupPaymentLabels;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupPaymentLabels)) {
                _tmpLogisticsGroupPaymentLabels = null;
              } else {
                _tmpLogisticsGroupPaymentLabels = _cursor.getString(_cursorIndexOfLogisticsGroupPaymentLabels);
              }
              final Double _tmpLogisticsGroupTotalLoadedWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg)) {
                _tmpLogisticsGroupTotalLoadedWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalLoadedWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalLoadedWeightKg);
              }
              final Double _tmpLogisticsGroupTotalPendingWeightKg;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupTotalPendingWeightKg)) {
                _tmpLogisticsGroupTotalPendingWeightKg = null;
              } else {
                _tmpLogisticsGroupTotalPendingWeightKg = _cursor.getDouble(_cursorIndexOfLogisticsGroupTotalPendingWeightKg);
              }
              final String _tmpLogisticsGroupShippingDocumentAction;
              if (_cursor.isNull(_cursorIndexOfLogisticsGroupShippingDocumentAction)) {
                _tmpLogisticsGroupShippingDocumentAction = null;
              } else {
                _tmpLogisticsGroupShippingDocumentAction = _cursor.getString(_cursorIndexOfLogisticsGroupShippingDocumentAction);
              }
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              // 0 decodes to false, and any other value to true.
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              final Integer _tmpEtaMinutes;
              if (_cursor.isNull(_cursorIndexOfEtaMinutes)) {
                _tmpEtaMinutes = null;
              } else {
                _tmpEtaMinutes = _cursor.getInt(_cursorIndexOfEtaMinutes);
              }
              final String _tmpEtaAt;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmpEtaAt = null;
              } else {
                _tmpEtaAt = _cursor.getString(_cursorIndexOfEtaAt);
              }
              final Integer _tmpTotalRouteMinutes;
              if (_cursor.isNull(_cursorIndexOfTotalRouteMinutes)) {
                _tmpTotalRouteMinutes = null;
              } else {
                _tmpTotalRouteMinutes = _cursor.getInt(_cursorIndexOfTotalRouteMinutes);
              }
              final Double _tmpLat;
              if (_cursor.isNull(_cursorIndexOfLat)) {
                _tmpLat = null;
              } else {
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
              }
              final Double _tmpLng;
              if (_cursor.isNull(_cursorIndexOfLng)) {
                _tmpLng = null;
              } else {
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
              }
              final String _tmpProofReceiverName;
              if (_cursor.isNull(_cursorIndexOfProofReceiverName)) {
                _tmpProofReceiverName = null;
              } else {
                _tmpProofReceiverName = _cursor.getString(_cursorIndexOfProofReceiverName);
              }
              final String _tmpProofPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfProofPhotoUrl)) {
                _tmpProofPhotoUrl = null;
              } else {
                _tmpProofPhotoUrl = _cursor.getString(_cursorIndexOfProofPhotoUrl);
              }
              final String _tmpProofSignatureUrl;
              if (_cursor.isNull(_cursorIndexOfProofSignatureUrl)) {
                _tmpProofSignatureUrl = null;
              } else {
                _tmpProofSignatureUrl = _cursor.getString(_cursorIndexOfProofSignatureUrl);
              }
              final String _tmpProofNotes;
              if (_cursor.isNull(_cursorIndexOfProofNotes)) {
                _tmpProofNotes = null;
              } else {
                _tmpProofNotes = _cursor.getString(_cursorIndexOfProofNotes);
              }
              final String _tmpProofTimestampIso;
              if (_cursor.isNull(_cursorIndexOfProofTimestampIso)) {
                _tmpProofTimestampIso = null;
              } else {
                _tmpProofTimestampIso = _cursor.getString(_cursorIndexOfProofTimestampIso);
              }
              final Double _tmpProofLat;
              if (_cursor.isNull(_cursorIndexOfProofLat)) {
                _tmpProofLat = null;
              } else {
                _tmpProofLat = _cursor.getDouble(_cursorIndexOfProofLat);
              }
              final Double _tmpProofLng;
              if (_cursor.isNull(_cursorIndexOfProofLng)) {
                _tmpProofLng = null;
              } else {
                _tmpProofLng = _cursor.getDouble(_cursorIndexOfProofLng);
              }
              final String _tmpCreatedAtIso;
              if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
                _tmpCreatedAtIso = null;
              } else {
                _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              }
              // The same positional construction as the other readers.
              final DeliveryEntity _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // Present for the id gathered in the first pass, and an empty list when the delivery
              // has no items.
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              _result = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
            } else {
              // No EN_RUTA delivery: the suspend call completes with null.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Released right after use, since this query object serves only this call.
            _statement.release();
          }
        } finally {
          // The transaction ends after the cursor is closed and the query is released.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Reports that this DAO needs no type converters: every column maps directly to a string, a
  // number or a 0/1 flag.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Loads the cached shipment items for the given delivery keys and adds each one to its
  // delivery's list; larger key sets are split into batches.
  private void __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(
      final ArrayMap<String, ArrayList<ShipmentItemEntity>> _map) {
    // The key set is read once. Its order decides which id goes to which placeholder, and the IN
    // result does not depend on that order.
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, so no SQL is issued.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // The check is strictly greater than MAX_BIND_PARAMETER_CNT (999), so up to 999 ids go into
    // one query. Above that, recursiveFetchArrayMap calls this method again on chunks of at most
    // 999 keys, so 2,500 ids become chunks of 999, 999 and 502. The chunks hold the same list
    // objects as _map, so items added per chunk land in the caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(map);
        return Unit.INSTANCE;
      });
      // Returns after the chunks are handled; the single-query path below is only for maps within
      // the bind limit.
      return;
    }
    // Builds the IN query with one placeholder per key, because the number of keys varies from
    // call to call.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are listed explicitly, which fixes their positions at 0 to 26 in this order; the
    // loop below reads them by those numbers rather than by name.
    _stringBuilder.append("SELECT `id`,`deliveryId`,`orderItemId`,`pickupItemId`,`purchaseOrderItemId`,`quantity`,`sentQuantity`,`assignedQuantityToPickup`,`pendingQuantity`,`orderedQuantity`,`soldQuantity`,`deliveredQuantity`,`actualCollectedQuantity`,`remainingQuantity`,`customerPickedUpQuantity`,`pendingDeliveryQuantity`,`customerPickedUpNotes`,`customerPickedUpRegisteredAt`,`customerPickedUpRegisteredByName`,`isCustomerPickedUpReference`,`weightKg`,`sku`,`productName`,`unit`,`documentOrderId`,`documentType`,`documentFolio` FROM `shipment_items_cache` WHERE `deliveryId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends comma-separated ? marks, so for 3 keys the SQL ends with IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key and no others, so 3 keys give an argument count of 3.
    final int _argCount = 0 + _inputSize;
    // Acquires a pooled query sized for exactly _argCount arguments.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys, in key-set order, to placeholders 1 to n; for example keys d1 and d2 go to
    // the first and second placeholders.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // maybeCopy is false because the item rows are read in one forward pass. No transaction is
    // opened here, since every caller already holds one when it calls this method.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing when the column is absent, and in that case
      // no items are added.
      final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndex(_cursor, "deliveryId");
      if (_cursorIndexOfDeliveryId == -1) {
        // Early return; the finally block still closes the cursor.
        return;
      }
      // Each item row is attached to the list of the delivery whose id equals its deliveryId.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfDeliveryId);
        // The lookup uses the exact string. A null list would mean the deliveryId is not one of
        // this batch's keys, and such a row is skipped.
        final ArrayList<ShipmentItemEntity> _collection = _map.get(_tmpKey);
        if (_collection != null) {
          final ShipmentItemEntity _item_1;
          final String _tmpId;
          // Positional reads: index 0 is id, 1 is deliveryId and 2 is orderItemId, matching the
          // SELECT list above.
          _tmpId = _cursor.getString(0);
          final String _tmpDeliveryId;
          _tmpDeliveryId = _cursor.getString(1);
          final String _tmpOrderItemId;
          _tmpOrderItemId = _cursor.getString(2);
          final String _tmpPickupItemId;
          // Optional columns are checked with isNull, so NULL stays null.
          if (_cursor.isNull(3)) {
            _tmpPickupItemId = null;
          } else {
            _tmpPickupItemId = _cursor.getString(3);
          }
          final String _tmpPurchaseOrderItemId;
          if (_cursor.isNull(4)) {
            _tmpPurchaseOrderItemId = null;
          } else {
            _tmpPurchaseOrderItemId = _cursor.getString(4);
          }
          final double _tmpQuantity;
          // quantity at index 5 is primitive and read without a null check, so a NULL there would
          // read as 0.0 on an SQLite cursor.
          _tmpQuantity = _cursor.getDouble(5);
          final Double _tmpSentQuantity;
          // For the optional quantities at indexes 6 to 15, the isNull check keeps an unknown
          // amount null instead of 0.0.
          if (_cursor.isNull(6)) {
            _tmpSentQuantity = null;
          } else {
            _tmpSentQuantity = _cursor.getDouble(6);
          }
          final Double _tmpAssignedQuantityToPickup;
          if (_cursor.isNull(7)) {
            _tmpAssignedQuantityToPickup = null;
          } else {
            _tmpAssignedQuantityToPickup = _cursor.getDouble(7);
          }
          final Double _tmpPendingQuantity;
          if (_cursor.isNull(8)) {
            _tmpPendingQuantity = null;
          } else {
            _tmpPendingQuantity = _cursor.getDouble(8);
          }
          final Double _tmpOrderedQuantity;
          if (_cursor.isNull(9)) {
            _tmpOrderedQuantity = null;
          } else {
            _tmpOrderedQuantity = _cursor.getDouble(9);
          }
          final Double _tmpSoldQuantity;
          if (_cursor.isNull(10)) {
            _tmpSoldQuantity = null;
          } else {
            _tmpSoldQuantity = _cursor.getDouble(10);
          }
          final Double _tmpDeliveredQuantity;
          if (_cursor.isNull(11)) {
            _tmpDeliveredQuantity = null;
          } else {
            _tmpDeliveredQuantity = _cursor.getDouble(11);
          }
          final Double _tmpActualCollectedQuantity;
          if (_cursor.isNull(12)) {
            _tmpActualCollectedQuantity = null;
          } else {
            _tmpActualCollectedQuantity = _cursor.getDouble(12);
          }
          final Double _tmpRemainingQuantity;
          if (_cursor.isNull(13)) {
            _tmpRemainingQuantity = null;
          } else {
            _tmpRemainingQuantity = _cursor.getDouble(13);
          }
          final Double _tmpCustomerPickedUpQuantity;
          if (_cursor.isNull(14)) {
            _tmpCustomerPickedUpQuantity = null;
          } else {
            _tmpCustomerPickedUpQuantity = _cursor.getDouble(14);
          }
          final Double _tmpPendingDeliveryQuantity;
          if (_cursor.isNull(15)) {
            _tmpPendingDeliveryQuantity = null;
          } else {
            _tmpPendingDeliveryQuantity = _cursor.getDouble(15);
          }
          final String _tmpCustomerPickedUpNotes;
          if (_cursor.isNull(16)) {
            _tmpCustomerPickedUpNotes = null;
          } else {
            _tmpCustomerPickedUpNotes = _cursor.getString(16);
          }
          final String _tmpCustomerPickedUpRegisteredAt;
          if (_cursor.isNull(17)) {
            _tmpCustomerPickedUpRegisteredAt = null;
          } else {
            _tmpCustomerPickedUpRegisteredAt = _cursor.getString(17);
          }
          final String _tmpCustomerPickedUpRegisteredByName;
          if (_cursor.isNull(18)) {
            _tmpCustomerPickedUpRegisteredByName = null;
          } else {
            _tmpCustomerPickedUpRegisteredByName = _cursor.getString(18);
          }
          final boolean _tmpIsCustomerPickedUpReference;
          final int _tmp;
          // Index 19 is a flag, and any non-zero value reads as true.
          _tmp = _cursor.getInt(19);
          _tmpIsCustomerPickedUpReference = _tmp != 0;
          final Double _tmpWeightKg;
          if (_cursor.isNull(20)) {
            _tmpWeightKg = null;
          } else {
            _tmpWeightKg = _cursor.getDouble(20);
          }
          final String _tmpSku;
          if (_cursor.isNull(21)) {
            _tmpSku = null;
          } else {
            _tmpSku = _cursor.getString(21);
          }
          final String _tmpProductName;
          // productName at index 22 is required and read directly.
          _tmpProductName = _cursor.getString(22);
          final String _tmpUnit;
          if (_cursor.isNull(23)) {
            _tmpUnit = null;
          } else {
            _tmpUnit = _cursor.getString(23);
          }
          final String _tmpDocumentOrderId;
          if (_cursor.isNull(24)) {
            _tmpDocumentOrderId = null;
          } else {
            _tmpDocumentOrderId = _cursor.getString(24);
          }
          final String _tmpDocumentType;
          if (_cursor.isNull(25)) {
            _tmpDocumentType = null;
          } else {
            _tmpDocumentType = _cursor.getString(25);
          }
          final String _tmpDocumentFolio;
          if (_cursor.isNull(26)) {
            _tmpDocumentFolio = null;
          } else {
            _tmpDocumentFolio = _cursor.getString(26);
          }
          // The arguments follow the 27-column order of the SELECT and of the item adapter's
          // INSERT.
          _item_1 = new ShipmentItemEntity(_tmpId,_tmpDeliveryId,_tmpOrderItemId,_tmpPickupItemId,_tmpPurchaseOrderItemId,_tmpQuantity,_tmpSentQuantity,_tmpAssignedQuantityToPickup,_tmpPendingQuantity,_tmpOrderedQuantity,_tmpSoldQuantity,_tmpDeliveredQuantity,_tmpActualCollectedQuantity,_tmpRemainingQuantity,_tmpCustomerPickedUpQuantity,_tmpPendingDeliveryQuantity,_tmpCustomerPickedUpNotes,_tmpCustomerPickedUpRegisteredAt,_tmpCustomerPickedUpRegisteredByName,_tmpIsCustomerPickedUpReference,_tmpWeightKg,_tmpSku,_tmpProductName,_tmpUnit,_tmpDocumentOrderId,_tmpDocumentType,_tmpDocumentFolio);
          // Items are appended in cursor order. The item query has no ORDER BY, so SQL defines no
          // order for the items within a delivery.
          _collection.add(_item_1);
        }
      }
    } finally {
      // Closes the item cursor on every path, including the early return when the deliveryId
      // column is missing.
      _cursor.close();
    }
  }
}
