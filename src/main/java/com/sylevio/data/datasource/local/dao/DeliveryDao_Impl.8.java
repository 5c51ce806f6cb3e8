package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Implements DeliveryDao with queries against __db.
 */
public final class DeliveryDao_Impl implements DeliveryDao {
  private final RoomDatabase __db;

  /**
   * This DAO needs no type converters, so the list is always empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Loads the cached shipment items for the given delivery keys and adds each one to its
  // delivery's list; larger key sets are split into batches.
  private void __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(
      final ArrayMap<String, ArrayList<ShipmentItemEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map needs no query, and its lists stay unchanged.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite caps the number of bound parameters per statement. Larger maps are split into chunks
    // under that cap, and each chunk comes back into this method through the callback.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Every row is read by column position below, from 0 for id to 26 for documentFolio, so any
    // change to this column list must be matched in each positional getter.
    _stringBuilder.append("SELECT `id`,`deliveryId`,`orderItemId`,`pickupItemId`,`purchaseOrderItemId`,`quantity`,`sentQuantity`,`assignedQuantityToPickup`,`pendingQuantity`,`orderedQuantity`,`soldQuantity`,`deliveredQuantity`,`actualCollectedQuantity`,`remainingQuantity`,`customerPickedUpQuantity`,`pendingDeliveryQuantity`,`customerPickedUpNotes`,`customerPickedUpRegisteredAt`,`customerPickedUpRegisteredByName`,`isCustomerPickedUpReference`,`weightKg`,`sku`,`productName`,`unit`,`documentOrderId`,`documentType`,`documentFolio` FROM `shipment_items_cache` WHERE `deliveryId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL has one placeholder and one bound argument per delivery key. For example, 3 keys
    // give "IN (?,?,?)" and an argument count of 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indices start at 1, not 0.
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndex(_cursor, "deliveryId");
      // If the result has no deliveryId column, no rows can be matched to a key, so the lists stay
      // as they were. The finally block still closes the cursor.
      if (_cursorIndexOfDeliveryId == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfDeliveryId);
        final ArrayList<ShipmentItemEntity> _collection = _map.get(_tmpKey);
        // Only keys with a non-null list in the map receive items. Rows for any other deliveryId
        // are skipped, so callers must put an empty list under each key beforehand.
        if (_collection != null) {
          final ShipmentItemEntity _item_1;
          final String _tmpId;
          // The id, deliveryId, orderItemId, quantity, isCustomerPickedUpReference and productName
          // columns are read without an isNull check. All other columns map SQL NULL to a Java
          // null.
          _tmpId = _cursor.getString(0);
          final String _tmpDeliveryId;
          _tmpDeliveryId = _cursor.getString(1);
          final String _tmpOrderItemId;
          _tmpOrderItemId = _cursor.getString(2);
          final String _tmpPickupItemId;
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
          _tmpQuantity = _cursor.getDouble(5);
          final Double _tmpSentQuantity;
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
          _tmp = _cursor.getInt(19);
          // The flag is stored as an integer, and any non-zero value counts as true. For example,
          // 1 or 2 becomes true, while 0 becomes false.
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
          _item_1 = new ShipmentItemEntity(_tmpId,_tmpDeliveryId,_tmpOrderItemId,_tmpPickupItemId,_tmpPurchaseOrderItemId,_tmpQuantity,_tmpSentQuantity,_tmpAssignedQuantityToPickup,_tmpPendingQuantity,_tmpOrderedQuantity,_tmpSoldQuantity,_tmpDeliveredQuantity,_tmpActualCollectedQuantity,_tmpRemainingQuantity,_tmpCustomerPickedUpQuantity,_tmpPendingDeliveryQuantity,_tmpCustomerPickedUpNotes,_tmpCustomerPickedUpRegisteredAt,_tmpCustomerPickedUpRegisteredByName,_tmpIsCustomerPickedUpReference,_tmpWeightKg,_tmpSku,_tmpProductName,_tmpUnit,_tmpDocumentOrderId,_tmpDocumentType,_tmpDocumentFolio);
          _collection.add(_item_1);
        }
      }
    } finally {
      // Closing here covers the normal loop end, the early return and any exception thrown while
      // reading rows.
      _cursor.close();
    }
  }
}
