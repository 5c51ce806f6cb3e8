/*
 * Implements the GPS upload queue DAO on Room. Locations are written under one of three conflict
 * rules, read back oldest first and removed one at a time or in bulk. Each write runs as its own
 * transaction through CoroutinesRoom.execute. replaceWithLatest instead wraps an interface default
 * method in withTransaction, so its steps commit together. All three insert adapters share one
 * binder and one column order, and both reads share one row converter, so a column change must be
 * made in the createQuery strings, __bind and __entityCursorConverter together. Both reads are
 * one-shot suspend calls rather than Flows.
 */
package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylevio.data.datasource.local.entity.PendingLocationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for the GPS upload queue. The SQL follows the pending_location_updates table that
 * DriverDatabase_Impl creates and validates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingLocationDao_Impl implements PendingLocationDao {
  // The database that every statement here runs against, and the source of the transaction calls.
  private final RoomDatabase __db;

  // INSERT OR ABORT adapter, used only by insert.
  private final EntityInsertionAdapter<PendingLocationEntity> __insertionAdapterOfPendingLocationEntity;

  // update writes through this INSERT OR REPLACE adapter rather than an UPDATE statement, so every
  // column of the stored row is rewritten from the entity.
  private final EntityInsertionAdapter<PendingLocationEntity> __insertionAdapterOfPendingLocationEntity_1;

  // INSERT OR IGNORE adapter, used only by admit, whose returned id shows whether a row was
  // actually added.
  private final EntityInsertionAdapter<PendingLocationEntity> __insertionAdapterOfPendingLocationEntity_2;

  // Deletes a row only when both its localId and its clientLocationId match, so a row carrying a
  // different clientLocationId under the same localId is left in place.
  private final SharedSQLiteStatement __preparedStmtOfRetire;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllExcept;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only creates the SQL holders, and each statement is compiled on its first use.
  public PendingLocationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingLocationEntity = new EntityInsertionAdapter<PendingLocationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A clash on clientLocationId throws instead of replacing the stored row.
        return "INSERT OR ABORT INTO `pending_location_updates` (`localId`,`vehicleId`,`driverId`,`routeId`,`deliveryId`,`latitude`,`longitude`,`speedMetersPerSecond`,`headingDegrees`,`accuracyMeters`,`operationType`,`pickupId`,`purchaseId`,`networkSource`,`timestampIso`,`clientLocationId`,`envelopeJson`,`syncState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingLocationEntity entity) {
        // Delegates to the shared binder, so all three conflict modes write the same 18 columns in
        // the same order.
        __bind(statement, entity);
      }
    };
    this.__insertionAdapterOfPendingLocationEntity_1 = new EntityInsertionAdapter<PendingLocationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // REPLACE also inserts when the row is missing.
        return "INSERT OR REPLACE INTO `pending_location_updates` (`localId`,`vehicleId`,`driverId`,`routeId`,`deliveryId`,`latitude`,`longitude`,`speedMetersPerSecond`,`headingDegrees`,`accuracyMeters`,`operationType`,`pickupId`,`purchaseId`,`networkSource`,`timestampIso`,`clientLocationId`,`envelopeJson`,`syncState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingLocationEntity entity) {
        __bind(statement, entity);
      }
    };
    this.__insertionAdapterOfPendingLocationEntity_2 = new EntityInsertionAdapter<PendingLocationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A clash on clientLocationId keeps the stored row, and insertAndReturnId gives -1.
        return "INSERT OR IGNORE INTO `pending_location_updates` (`localId`,`vehicleId`,`driverId`,`routeId`,`deliveryId`,`latitude`,`longitude`,`speedMetersPerSecond`,`headingDegrees`,`accuracyMeters`,`operationType`,`pickupId`,`purchaseId`,`networkSource`,`timestampIso`,`clientLocationId`,`envelopeJson`,`syncState`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingLocationEntity entity) {
        __bind(statement, entity);
      }
    };
    this.__preparedStmtOfRetire = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The row leaves the queue, so getPending no longer returns it.
        final String _query = "DELETE FROM pending_location_updates WHERE localId = ? AND clientLocationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A localId that matches no row changes nothing.
        final String _query = "DELETE FROM pending_location_updates WHERE localId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllExcept = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The table is left empty when no row has this localId.
        final String _query = "DELETE FROM pending_location_updates WHERE localId <> ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the whole queue.
        final String _query = "DELETE FROM pending_location_updates";
        return _query;
      }
    };
  }

  // Shared by the three insert adapters. A localId of 0 is written as NULL, so SQLite assigns the
  // next id.
  private static void __bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final PendingLocationEntity entity) {
    // A non-zero localId is written as given, which is how update under REPLACE overwrites the row
    // that has that id.
    statement.bindLong(1, entity.getLocalId());
    if (entity.getVehicleId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getVehicleId());
    }
    if (entity.getDriverId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getDriverId());
    }
    if (entity.getRouteId() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getRouteId());
    }
    if (entity.getDeliveryId() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getDeliveryId());
    }
    // Latitude and longitude are primitives and are always bound, while speed, heading and
    // accuracy are boxed and bound as NULL when unknown.
    statement.bindDouble(6, entity.getLatitude());
    statement.bindDouble(7, entity.getLongitude());
    if (entity.getSpeedMetersPerSecond() == null) {
      statement.bindNull(8);
    } else {
      statement.bindDouble(8, entity.getSpeedMetersPerSecond());
    }
    if (entity.getHeadingDegrees() == null) {
      statement.bindNull(9);
    } else {
      statement.bindDouble(9, entity.getHeadingDegrees());
    }
    if (entity.getAccuracyMeters() == null) {
      statement.bindNull(10);
    } else {
      statement.bindDouble(10, entity.getAccuracyMeters());
    }
    if (entity.getOperationType() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, entity.getOperationType());
    }
    if (entity.getPickupId() == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, entity.getPickupId());
    }
    if (entity.getPurchaseId() == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entity.getPurchaseId());
    }
    if (entity.getNetworkSource() == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, entity.getNetworkSource());
    }
    statement.bindString(15, entity.getTimestampIso());
    // A row stored with a NULL clientLocationId can never be found by byIdentity or removed by
    // retire, because both compare this column with =.
    if (entity.getClientLocationId() == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, entity.getClientLocationId());
    }
    if (entity.getEnvelopeJson() == null) {
      statement.bindNull(17);
    } else {
      statement.bindString(17, entity.getEnvelopeJson());
    }
    // syncState, timestampIso and the two coordinates are the only values with no NULL branch.
    statement.bindString(18, entity.getSyncState());
  }

  // An ABORT conflict throws out of this suspend call, and endTransaction then rolls the
  // transaction back because it was never marked successful.
  @Override
  public Object insert(final PendingLocationEntity item,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingLocationEntity.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // REPLACE first deletes any row that clashes, then inserts the entity, so the result is one row
  // holding exactly the entity's values.
  @Override
  public Object update(final PendingLocationEntity item,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPendingLocationEntity_1.insert(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resolves to the new localId, or -1 when the row was ignored. For example, admitting the same
  // clientLocationId twice gives a positive id the first time and -1 the second.
  @Override
  public Object admit(final PendingLocationEntity item,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPendingLocationEntity_2.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The interface's default body runs inside one transaction, so a failing insert rolls the
  // delete back.
  @Override
  public Object replaceWithLatest(final PendingLocationEntity item,
      final Continuation<? super Unit> $completion) {
    // withTransaction suspends the caller until the default body returns, and the DAO calls made
    // inside it join that same transaction.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PendingLocationDao.DefaultImpls.replaceWithLatest(PendingLocationDao_Impl.this, item, __cont), $completion);
  }

  // Resolves to the number of rows deleted, which is 0 when no row has both this localId and this
  // clientLocationId.
  @Override
  public Object retire(final long localId, @NonNull final String id, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRetire.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRetire.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns Unit, so a caller cannot tell whether a row was actually removed; retire reports a
  // count instead.
  @Override
  public Object delete(final long localId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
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
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Trims the queue to at most the one row with this localId, all in one statement and one
  // transaction.
  @Override
  public Object deleteAllExcept(final long localId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllExcept.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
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
          __preparedStmtOfDeleteAllExcept.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  // A one-shot read: the statement is released in finally after its single run, unlike the
  // notification Flows that keep theirs for reruns.
  @Override
  public Object getPending(final Continuation<? super List<PendingLocationEntity>> $completion) {
    // Oldest localId first, so the queue drains in capture order.
    final String _sql = "SELECT * FROM pending_location_updates ORDER BY localId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets a cancelled coroutine stop the query while it is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingLocationEntity>>() {
      @Override
      @NonNull
      public List<PendingLocationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // An empty queue resolves to an empty list, not null.
          final List<PendingLocationEntity> _result = new ArrayList<PendingLocationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object byIdentity(final String id,
      final Continuation<? super PendingLocationEntity> $completion) {
    // The id is bound on the caller's thread before the query is handed to Room; LIMIT 1 returns
    // only the first matching row.
    final String _sql = "SELECT * FROM pending_location_updates WHERE clientLocationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingLocationEntity>() {
      @Override
      @Nullable
      public PendingLocationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // When moveToFirst finds no row, the call resolves to null, meaning no queued row has
          // this clientLocationId.
          return _cursor.moveToFirst() ? __entityCursorConverter(_cursor) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads the cursor's current row; throws if a column is missing from the table.
  private static PendingLocationEntity __entityCursorConverter(@NonNull final Cursor _cursor) {
    // Column indices are looked up by name on every call, so the helper works for any cursor on
    // this table, whatever order its columns come in.
    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
    final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicleId");
    final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
    final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
    final int _cursorIndexOfSpeedMetersPerSecond = CursorUtil.getColumnIndexOrThrow(_cursor, "speedMetersPerSecond");
    final int _cursorIndexOfHeadingDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "headingDegrees");
    final int _cursorIndexOfAccuracyMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracyMeters");
    final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
    final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
    final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
    final int _cursorIndexOfNetworkSource = CursorUtil.getColumnIndexOrThrow(_cursor, "networkSource");
    final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
    final int _cursorIndexOfClientLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientLocationId");
    final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
    final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
    // localId is read as a plain long; because the binder turns 0 into NULL, every stored row
    // carries an id that SQLite assigned or that a caller gave.
    final long _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
    final String _tmpVehicleId = _cursor.isNull(_cursorIndexOfVehicleId) ? null : _cursor.getString(_cursorIndexOfVehicleId);
    final String _tmpDriverId = _cursor.isNull(_cursorIndexOfDriverId) ? null : _cursor.getString(_cursorIndexOfDriverId);
    final String _tmpRouteId = _cursor.isNull(_cursorIndexOfRouteId) ? null : _cursor.getString(_cursorIndexOfRouteId);
    final String _tmpDeliveryId = _cursor.isNull(_cursorIndexOfDeliveryId) ? null : _cursor.getString(_cursorIndexOfDeliveryId);
    final double _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
    final double _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
    // Speed, heading and accuracy stay boxed, so a stored NULL comes back as null instead of 0.
    final Float _tmpSpeedMetersPerSecond = _cursor.isNull(_cursorIndexOfSpeedMetersPerSecond) ? null : _cursor.getFloat(_cursorIndexOfSpeedMetersPerSecond);
    final Float _tmpHeadingDegrees = _cursor.isNull(_cursorIndexOfHeadingDegrees) ? null : _cursor.getFloat(_cursorIndexOfHeadingDegrees);
    final Float _tmpAccuracyMeters = _cursor.isNull(_cursorIndexOfAccuracyMeters) ? null : _cursor.getFloat(_cursorIndexOfAccuracyMeters);
    final String _tmpOperationType = _cursor.isNull(_cursorIndexOfOperationType) ? null : _cursor.getString(_cursorIndexOfOperationType);
    final String _tmpPickupId = _cursor.isNull(_cursorIndexOfPickupId) ? null : _cursor.getString(_cursorIndexOfPickupId);
    final String _tmpPurchaseId = _cursor.isNull(_cursorIndexOfPurchaseId) ? null : _cursor.getString(_cursorIndexOfPurchaseId);
    final String _tmpNetworkSource = _cursor.isNull(_cursorIndexOfNetworkSource) ? null : _cursor.getString(_cursorIndexOfNetworkSource);
    final String _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
    final String _tmpClientLocationId = _cursor.isNull(_cursorIndexOfClientLocationId) ? null : _cursor.getString(_cursorIndexOfClientLocationId);
    final String _tmpEnvelopeJson = _cursor.isNull(_cursorIndexOfEnvelopeJson) ? null : _cursor.getString(_cursorIndexOfEnvelopeJson);
    final String _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
    return new PendingLocationEntity(_tmpLocalId,_tmpVehicleId,_tmpDriverId,_tmpRouteId,_tmpDeliveryId,_tmpLatitude,_tmpLongitude,_tmpSpeedMetersPerSecond,_tmpHeadingDegrees,_tmpAccuracyMeters,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpNetworkSource,_tmpTimestampIso,_tmpClientLocationId,_tmpEnvelopeJson,_tmpSyncState);
  }

  // None of this table's columns needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
