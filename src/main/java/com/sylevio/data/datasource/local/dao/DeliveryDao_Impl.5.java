package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.sylevio.data.datasource.local.entity.DeliveryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.coroutines.Continuation;

/**
 * Room's implementation of DeliveryDao. It maps every row of deliveries_cache into a
 * DeliveryEntity, column by column.
 */
public final class DeliveryDao_Impl implements DeliveryDao {
  private final RoomDatabase __db;

  @Override
  public Object getDeliveriesSnapshot(final Continuation<? super List<DeliveryEntity>> $completion) {
    // There is no ORDER BY, so rows come back in whatever order SQLite produces. Callers that need
    // stops in route order must sort by stopOrder themselves.
    final String _sql = "SELECT * FROM deliveries_cache";
    // The statement is taken from Room's pool with zero bind arguments, since the query has no
    // placeholders. It must be given back with release() once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal ties the query to the calling coroutine, so cancelling the coroutine can abandon
    // the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The second argument is false, so no transaction is opened. A single SELECT reads one
    // consistent result without one.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DeliveryEntity>>() {
      @Override
      public List<DeliveryEntity> call() throws Exception {
        // The cursor is opened on the worker thread that CoroutinesRoom.execute provides, not on
        // the caller's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column index is resolved once, before the row loop. getColumnIndexOrThrow throws
          // if a column is absent, so renaming or dropping a field without a matching schema
          // change fails the whole read instead of returning partial rows.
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
          // The list is presized from the row count so it does not regrow while rows are added. An
          // empty table gives an empty list, never null.
          final List<DeliveryEntity> _result = new ArrayList<DeliveryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DeliveryEntity _item;
            final String _tmpId;
            // id, operationType, orderId, folio, label, customerName, address, paymentStatus and
            // status are read without an isNull check. They are handled as columns that always
            // hold a value.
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
            // stopOrder is read without an isNull check into a primitive int. A NULL in this
            // column would read back as 0 rather than failing.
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
            // Coordinates are boxed and guarded by isNull because getDouble on NULL yields 0.0.
            // That is a real latitude and longitude, so null is the only way to say "no position".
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
            // amountToCollect stays null when absent. A missing amount is then not confused with
            // an amount of 0.0.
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
            // Booleans are stored as integers, and any nonzero value counts as true. For example,
            // 0 gives false, while 1 or 2 give true. A NULL here reads as 0, so it becomes false.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
            _tmpIsActiveStop = _tmp != 0;
            final boolean _tmpIsPartialDelivery;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
            _tmpIsPartialDelivery = _tmp_1 != 0;
            // The Integer holder is needed because a primitive int cannot carry NULL through to
            // the Boolean conversion below.
            final Boolean _tmpIsFullyDelivered;
            final Integer _tmp_2;
            // isFullyDelivered has three states. NULL maps to null, 0 maps to false, and any other
            // integer maps to true. This keeps "not yet known" apart from "not fully delivered".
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
            // partialDeliveryIndex is a primitive int with no null check, so a NULL arrives as 0.
            // That is indistinguishable from a stored 0.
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
            // logisticsGroupMembersCount is also read straight into an int. A NULL count therefore
            // reads as 0 members.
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
            // etaVisible is a non-null boolean, so a NULL in this column reads as false.
            final boolean _tmpEtaVisible;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
            _tmpEtaVisible = _tmp_3 != 0;
            final Integer _tmpEtaMinutes;
            // etaMinutes and totalRouteMinutes are nullable Integers. No ETA therefore stays
            // distinct from an ETA of 0 minutes.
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
            // Arguments are passed by position and must follow the DeliveryEntity constructor's
            // parameter order exactly. Many neighbours are Strings, so swapping two of them still
            // compiles but silently stores one column's value in another field.
            _item = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
            _result.add(_item);
          }
          // A new list is built on every call, so the caller gets its own snapshot that later
          // writes to the table do not change.
          return _result;
        } finally {
          // Closing the cursor comes before releasing the statement, and both run in finally. They
          // therefore happen even when a column lookup throws or a row fails to convert. Otherwise
          // the cursor would leak and the pooled statement would never return.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

}
