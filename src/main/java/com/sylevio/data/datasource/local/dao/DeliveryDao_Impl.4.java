package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems;
import com.sylevio.data.datasource.local.entity.DeliveryEntity;
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeliveryDao_Impl implements DeliveryDao {
  // The database that owns the transaction and runs every query in this class.
  private final RoomDatabase __db;

  // Loads one cached delivery by id together with its shipment items and suspends the caller until
  // the read finishes. It resumes with null when no row has that id.
  @Override
  public Object getDelivery(final String deliveryId,
      final Continuation<? super CachedDeliveryWithItems> $completion) {
    // Because of LIMIT 1, only the first matching row is ever mapped.
    final String _sql = "SELECT * FROM deliveries_cache WHERE id = ? LIMIT 1";
    // Takes a pooled statement sized for exactly one bind argument. It is given back in the inner
    // finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The parameter is matched against the id column, not the deliveryId column.
    _statement.bindString(_argIndex, deliveryId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The read runs inside a transaction (the second argument) because the delivery row and its
    // shipment items come from two separate queries, and both must see the same database state.
    // The cancellation signal lets a cancelled coroutine abort the query in progress.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<CachedDeliveryWithItems>() {
      @Override
      public CachedDeliveryWithItems call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each lookup throws if its column is absent. Renaming or dropping a column in
            // deliveries_cache therefore makes this query fail at once instead of reading the
            // wrong field.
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
            // Maps each delivery id to its item list. Every id gets an empty list up front, so a
            // delivery with no items ends up with an empty list rather than a missing entry.
            final androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              // LIMIT 1 allows at most one row. The check still keeps a repeated id from replacing
              // a list that was already created.
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // Returns the cursor to before the first row after the key scan. The entity read below
            // starts again with moveToFirst.
            _cursor.moveToPosition(-1);
            // This call receives every key collected above at once. The item lists attached to the
            // result below are whatever it leaves in the map, so it must run before the row is
            // turned into an entity.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            final CachedDeliveryWithItems _result;
            // When no row matches, the result is null rather than an exception, and the
            // transaction is still marked successful.
            if (_cursor.moveToFirst()) {
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              // id, operationType, orderId, folio, label, customerName, address, paymentStatus and
              // status are read with no null check. The entity expects these columns to hold
              // values.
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
              // stopOrder, partialDeliveryIndex and logisticsGroupMembersCount are read as
              // primitive ints with no null check, so these columns are also expected to be
              // present.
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
              // getDouble cannot return null, so nullable numeric columns are checked with isNull
              // first. The boxed Double keeps a missing coordinate distinct from 0.0.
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
              // Booleans are stored as integers, and any nonzero value reads as true. For example,
              // 1 and 2 both give true; only 0 gives false.
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              final Boolean _tmpIsFullyDelivered;
              final Integer _tmp_2;
              // isFullyDelivered has three states: NULL stays null, 0 gives false, and any other
              // value gives true.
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
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              final Integer _tmpEtaMinutes;
              // etaMinutes and totalRouteMinutes use Integer so that a NULL column stays apart
              // from a stored 0.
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
              // Arguments are passed by position, and many neighbours are both String or both
              // Double, so a swapped pair still compiles. This order must match the DeliveryEntity
              // constructor parameter for parameter.
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection;
              final String _tmpKey_1;
              // Reads the same id that was used as a key in the first pass, so the lookup finds
              // the list created there.
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              _result = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
            } else {
              _result = null;
            }
            // Without this call, endTransaction rolls the transaction back. It is reached only
            // when the whole mapping has completed; any exception above skips it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor and the pooled statement are released before the transaction ends, on
            // both the normal and the exception path. The statement must not be used after
            // release.
            _cursor.close();
            _statement.release();
          }
        } finally {
          // Always ends the transaction. It commits only if setTransactionSuccessful was reached.
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
