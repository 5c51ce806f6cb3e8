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

/**
 * Data access for the delivery and shipment item cache tables. Every write runs in its own
 * transaction, so each method is atomic on its own but not together with any other call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeliveryDao_Impl implements DeliveryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeliveryEntity> __insertionAdapterOfDeliveryEntity;

  private final EntityInsertionAdapter<ShipmentItemEntity> __insertionAdapterOfShipmentItemEntity;

  // Each shared statement is compiled once and reused. Callers take it with acquire and must hand
  // it back with release.
  private final SharedSQLiteStatement __preparedStmtOfClearDeliveries;

  private final SharedSQLiteStatement __preparedStmtOfClearItems;

  private final SharedSQLiteStatement __preparedStmtOfDeleteItemsByDeliveryId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  public DeliveryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeliveryEntity = new EntityInsertionAdapter<DeliveryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order fixes the bind indexes below: 61 columns, 61 placeholders, and bind
        // index n fills the nth column. Adding or moving a column means shifting every later
        // index. OR REPLACE deletes a conflicting row and writes the new one whole, so a null
        // field clears the stored value instead of keeping it.
        return "INSERT OR REPLACE INTO `deliveries_cache` (`id`,`operationType`,`deliveryId`,`pickupId`,`purchaseId`,`orderId`,`folio`,`documentType`,`documentNumber`,`stopOrder`,`label`,`customerName`,`address`,`receiverName`,`receiverPhone`,`branchName`,`branchLat`,`branchLng`,`notes`,`paymentStatus`,`paymentWarning`,`amountToCollect`,`paymentCurrency`,`paymentComments`,`salesComments`,`priority`,`vehicleId`,`vehicleLabel`,`driverId`,`driverName`,`routeId`,`status`,`isActiveStop`,`isPartialDelivery`,`isFullyDelivered`,`partialDeliveryIndex`,`shipmentWeightKg`,`logisticsGroupId`,`logisticsGroupLabel`,`logisticsGroupMembersCount`,`logisticsGroupMemberFolios`,`logisticsGroupDocuments`,`logisticsGroupOperationSequenceLabel`,`logisticsGroupPaymentLabels`,`logisticsGroupTotalLoadedWeightKg`,`logisticsGroupTotalPendingWeightKg`,`logisticsGroupShippingDocumentAction`,`etaVisible`,`etaMinutes`,`etaAt`,`totalRouteMinutes`,`lat`,`lng`,`proofReceiverName`,`proofPhotoUrl`,`proofSignatureUrl`,`proofNotes`,`proofTimestampIso`,`proofLat`,`proofLng`,`createdAtIso`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DeliveryEntity entity) {
        // Non-null fields are bound without a check. A null reaching bindString fails the insert,
        // and inside upsertDeliveries that rolls back the whole batch.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getOperationType());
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
        statement.bindLong(10, entity.getStopOrder());
        statement.bindString(11, entity.getLabel());
        statement.bindString(12, entity.getCustomerName());
        statement.bindString(13, entity.getAddress());
        if (entity.getReceiverName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getReceiverName());
        }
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
        // Missing coordinates are stored as NULL, not 0.0, so an absent position is never read as
        // the point 0,0.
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
        statement.bindString(20, entity.getPaymentStatus());
        if (entity.getPaymentWarning() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getPaymentWarning());
        }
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
        if (entity.getPriority() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getPriority());
        }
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
        if (entity.getRouteId() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getRouteId());
        }
        statement.bindString(32, entity.getStatus());
        // Booleans are stored as 1 for true and 0 for false, and readers must decode them the same
        // way. isActiveStop and isPartialDelivery never store NULL.
        final int _tmp = entity.isActiveStop() ? 1 : 0;
        statement.bindLong(33, _tmp);
        final int _tmp_1 = entity.isPartialDelivery() ? 1 : 0;
        statement.bindLong(34, _tmp_1);
        // isFullyDelivered has three states. Null stays NULL, so "unknown" stays distinct from
        // false, which is stored as 0.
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
        // partialDeliveryIndex is always written as an integer and has no null case.
        statement.bindLong(36, entity.getPartialDeliveryIndex());
        if (entity.getShipmentWeightKg() == null) {
          statement.bindNull(37);
        } else {
          statement.bindDouble(37, entity.getShipmentWeightKg());
        }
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
        if (entity.getLogisticsGroupShippingDocumentAction() == null) {
          statement.bindNull(47);
        } else {
          statement.bindString(47, entity.getLogisticsGroupShippingDocumentAction());
        }
        // etaVisible is always 0 or 1, while etaMinutes and totalRouteMinutes stay NULL when
        // unknown.
        final int _tmp_3 = entity.getEtaVisible() ? 1 : 0;
        statement.bindLong(48, _tmp_3);
        if (entity.getEtaMinutes() == null) {
          statement.bindNull(49);
        } else {
          statement.bindLong(49, entity.getEtaMinutes());
        }
        if (entity.getEtaAt() == null) {
          statement.bindNull(50);
        } else {
          statement.bindString(50, entity.getEtaAt());
        }
        if (entity.getTotalRouteMinutes() == null) {
          statement.bindNull(51);
        } else {
          statement.bindLong(51, entity.getTotalRouteMinutes());
        }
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
        if (entity.getCreatedAtIso() == null) {
          statement.bindNull(61);
        } else {
          statement.bindString(61, entity.getCreatedAtIso());
        }
      }
    };
    this.__insertionAdapterOfShipmentItemEntity = new EntityInsertionAdapter<ShipmentItemEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same rule as the deliveries insert: 27 columns, 27 placeholders, and bind index n fills
        // the nth column. A conflicting row is replaced whole, so a nullable quantity left null
        // wipes the earlier value.
        return "INSERT OR REPLACE INTO `shipment_items_cache` (`id`,`deliveryId`,`orderItemId`,`pickupItemId`,`purchaseOrderItemId`,`quantity`,`sentQuantity`,`assignedQuantityToPickup`,`pendingQuantity`,`orderedQuantity`,`soldQuantity`,`deliveredQuantity`,`actualCollectedQuantity`,`remainingQuantity`,`customerPickedUpQuantity`,`pendingDeliveryQuantity`,`customerPickedUpNotes`,`customerPickedUpRegisteredAt`,`customerPickedUpRegisteredByName`,`isCustomerPickedUpReference`,`weightKg`,`sku`,`productName`,`unit`,`documentOrderId`,`documentType`,`documentFolio`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ShipmentItemEntity entity) {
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
        // quantity is always written. The other quantities may be NULL, which readers must treat
        // differently from 0.
        statement.bindDouble(6, entity.getQuantity());
        if (entity.getSentQuantity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getSentQuantity());
        }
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
        // isCustomerPickedUpReference is stored as 1 or 0 and never as NULL.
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
        statement.bindString(23, entity.getProductName());
        if (entity.getUnit() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getUnit());
        }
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
        if (entity.getDocumentFolio() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getDocumentFolio());
        }
      }
    };
    this.__preparedStmtOfClearDeliveries = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM deliveries_cache";
        return _query;
      }
    };
    this.__preparedStmtOfClearItems = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM shipment_items_cache";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemsByDeliveryId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM shipment_items_cache WHERE deliveryId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE deliveries_cache SET status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsertDeliveries(final List<DeliveryEntity> deliveries,
      final Continuation<? super Unit> $completion) {
    // Passing true runs the block through Room's transaction path. The result reaches the caller
    // through $completion, as with any suspend function.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // All rows go in one transaction. If any row fails, setTransactionSuccessful is skipped
        // and endTransaction rolls back the whole list. An empty list commits nothing and is not
        // an error.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDeliveryEntity.insert(deliveries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertItems(final List<ShipmentItemEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same all-or-nothing rule as upsertDeliveries: one failing item rolls back the whole
        // list.
        __db.beginTransaction();
        try {
          __insertionAdapterOfShipmentItemEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearDeliveries(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // This statement is shared. It is always released in the outer finally, even when the
        // delete throws, so the next caller can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearDeliveries.acquire();
        try {
          // This empties deliveries_cache only and leaves shipment_items_cache alone. Clearing
          // both needs clearItems as well, and the two calls are not atomic together.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearDeliveries.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clearItems(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearItems.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearItems.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteItemsByDeliveryId(final String deliveryId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemsByDeliveryId.acquire();
        int _argIndex = 1;
        // deliveryId is matched exactly. If no items match, nothing is deleted and no error is
        // raised.
        _stmt.bindString(_argIndex, deliveryId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteItemsByDeliveryId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object updateStatus(final String deliveryId, final String status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // Index 1 holds the status value and index 2 the id, matching the SET-then-WHERE order of
        // the query. Swapping them would silently update nothing or the wrong row.
        _stmt.bindString(_argIndex, status);
        _argIndex = 2;
        _stmt.bindString(_argIndex, deliveryId);
        try {
          __db.beginTransaction();
          try {
            // An id that matches no row changes nothing and raises nothing, so this call cannot
            // tell whether the delivery exists.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

}
