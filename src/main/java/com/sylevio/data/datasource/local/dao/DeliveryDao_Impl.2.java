package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.sylevio.data.datasource.local.entity.CachedDeliveryWithItems;
import com.sylevio.data.datasource.local.entity.DeliveryEntity;
import com.sylevio.data.datasource.local.entity.ShipmentItemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the delivery cache. Each delivery row is joined with its cached shipment
 * items and exposed as a Flow that re-emits whenever either table changes.
 */
public final class DeliveryDao_Impl implements DeliveryDao {

  @Override
  public Flow<List<CachedDeliveryWithItems>> observeDeliveries() {
    // Rows come back in ascending stopOrder. SQLite leaves the relative order of rows with equal
    // stopOrder unspecified.
    final String _sql = "SELECT * FROM deliveries_cache ORDER BY stopOrder ASC";
    // The statement takes no bind arguments. It is acquired once and reused on every re-run of the
    // flow, so it is not released after each query but only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are observed even though the SQL reads only deliveries_cache. A change to
    // shipment items alone must still re-run this query and emit, because the items are attached
    // to each row. The true flag runs each re-run inside a transaction.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"shipment_items_cache",
        "deliveries_cache"}, new Callable<List<CachedDeliveryWithItems>>() {
      @Override
      public List<CachedDeliveryWithItems> call() throws Exception {
        // The delivery rows and their shipment items are read in one transaction, so both see the
        // same database state. Otherwise a write landing between the two reads could pair
        // deliveries with items from a later state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Every column index is resolved by name once, before any row is read. If any of these
            // columns is absent from deliveries_cache, getColumnIndexOrThrow throws and the whole
            // emission fails, rather than producing rows with missing fields.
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
            // This map is keyed by delivery id and holds the item list for each delivery. The
            // relationship fetch below reads and fills it, so it must be fully seeded before that
            // call.
            final androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>> _collectionItems = new androidx.collection.ArrayMap<String, ArrayList<ShipmentItemEntity>>();
            while (_cursor.moveToNext()) {
              // An empty list is seeded for each id, so the key set handed to the relationship
              // fetch covers every delivery row in this result.
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              // Duplicate ids collapse to a single key, so rows sharing an id would also share one
              // item list.
              if (!_collectionItems.containsKey(_tmpKey)) {
                _collectionItems.put(_tmpKey, new ArrayList<ShipmentItemEntity>());
              }
            }
            // The cursor is rewound to before the first row because the key-collecting loop above
            // left it past the last row. Without this, the loop below would read nothing and every
            // emission would be an empty list.
            _cursor.moveToPosition(-1);
            // Items for all collected ids are loaded in one pass, before any delivery row is
            // built, instead of one query per row. This runs inside the same transaction as the
            // delivery query.
            __fetchRelationshipshipmentItemsCacheAscomSylevioDataDatasourceLocalEntityShipmentItemEntity(_collectionItems);
            // The result list is presized to the row count. Its order follows the cursor, which is
            // ascending stopOrder.
            final List<CachedDeliveryWithItems> _result = new ArrayList<CachedDeliveryWithItems>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CachedDeliveryWithItems _item;
              final DeliveryEntity _tmpDelivery;
              final String _tmpId;
              // id, operationType, orderId, folio, label, customerName, address, paymentStatus and
              // status are read without an isNull check. Whatever the cursor returns for them is
              // passed straight to the entity.
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpOperationType;
              _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpDeliveryId;
              // Nullable text columns are checked with isNull first, so SQL NULL becomes Java
              // null.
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
              // stopOrder is read as a primitive int with no null case. The same applies to
              // partialDeliveryIndex and logisticsGroupMembersCount below.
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
              // Coordinates, weights and amounts are boxed Doubles, so a missing value stays null
              // instead of turning into 0.0.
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
              // SQLite has no boolean type, so the flag is stored as an integer and any nonzero
              // value reads as true. For example, 1 or 2 gives true and 0 gives false.
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsActiveStop);
              _tmpIsActiveStop = _tmp != 0;
              final boolean _tmpIsPartialDelivery;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsPartialDelivery);
              _tmpIsPartialDelivery = _tmp_1 != 0;
              // isFullyDelivered is three-state. A NULL column stays null and is kept distinct
              // from false, unlike the two flags above, which have no null case.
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
              final boolean _tmpEtaVisible;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfEtaVisible);
              _tmpEtaVisible = _tmp_3 != 0;
              // etaMinutes and totalRouteMinutes are boxed Integers, so an unknown duration stays
              // null and is kept distinct from zero minutes.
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
              // Arguments are passed by position and must follow DeliveryEntity's constructor
              // order exactly. Swapping two neighbouring values of the same type, such as lat and
              // lng, still compiles and silently stores them in the wrong fields. A new column
              // needs its index lookup, its read and its slot here added together.
              _tmpDelivery = new DeliveryEntity(_tmpId,_tmpOperationType,_tmpDeliveryId,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDocumentType,_tmpDocumentNumber,_tmpStopOrder,_tmpLabel,_tmpCustomerName,_tmpAddress,_tmpReceiverName,_tmpReceiverPhone,_tmpBranchName,_tmpBranchLat,_tmpBranchLng,_tmpNotes,_tmpPaymentStatus,_tmpPaymentWarning,_tmpAmountToCollect,_tmpPaymentCurrency,_tmpPaymentComments,_tmpSalesComments,_tmpPriority,_tmpVehicleId,_tmpVehicleLabel,_tmpDriverId,_tmpDriverName,_tmpRouteId,_tmpStatus,_tmpIsActiveStop,_tmpIsPartialDelivery,_tmpIsFullyDelivered,_tmpPartialDeliveryIndex,_tmpShipmentWeightKg,_tmpLogisticsGroupId,_tmpLogisticsGroupLabel,_tmpLogisticsGroupMembersCount,_tmpLogisticsGroupMemberFolios,_tmpLogisticsGroupDocuments,_tmpLogisticsGroupOperationSequenceLabel,_tmpLogisticsGroupPaymentLabels,_tmpLogisticsGroupTotalLoadedWeightKg,_tmpLogisticsGroupTotalPendingWeightKg,_tmpLogisticsGroupShippingDocumentAction,_tmpEtaVisible,_tmpEtaMinutes,_tmpEtaAt,_tmpTotalRouteMinutes,_tmpLat,_tmpLng,_tmpProofReceiverName,_tmpProofPhotoUrl,_tmpProofSignatureUrl,_tmpProofNotes,_tmpProofTimestampIso,_tmpProofLat,_tmpProofLng,_tmpCreatedAtIso);
              final ArrayList<ShipmentItemEntity> _tmpItemsCollection;
              // The id is read again from the current row to find its items in the map.
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // The list returned here is the one held in the map under this id after the fetch
              // above. Rows with the same id get the same list instance.
              _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              _item = new CachedDeliveryWithItems(_tmpDelivery,_tmpItemsCollection);
              _result.add(_item);
            }
            // Marking the transaction successful lets endTransaction commit. If anything above
            // throws, this line is skipped and endTransaction rolls back instead.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed in an inner finally, so it is released before the transaction
            // ends, whether or not reading succeeded.
            _cursor.close();
          }
        } finally {
          // endTransaction runs on every path, including a thrown exception, so the transaction
          // opened above is never left open.
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this callable is garbage collected, since
        // every invalidation of the flow re-runs call() with the same statement.
        _statement.release();
      }
    });
  }

  /**
   * Every query, transaction and invalidation observer in this class goes through this one
   * database handle.
   */
  private final RoomDatabase __db;
}
