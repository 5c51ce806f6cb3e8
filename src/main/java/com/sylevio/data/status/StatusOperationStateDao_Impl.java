/*
 * Persists per-operation status records in the status_operation_state table through Room, each
 * identified by the triple of ownerUserId, operationType and operationId. insert adds a new record
 * and fails on conflict, and update rewrites the record matching the entity's own triple.
 * requireRefresh sets the refreshRequired flag on every record of one owner at once. get fetches a
 * single record by the full triple, while requiresV1 counts the records for an operation, across
 * all owners, whose protocolVersion is not 0. Every method suspends through CoroutinesRoom, and
 * each write runs in a transaction that rolls back if the statement throws.
 */
package com.sylevio.data.status;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatusOperationStateDao_Impl implements StatusOperationStateDao {
  private final RoomDatabase __db;

  // INSERT OR ABORT makes a conflicting insert throw instead of replacing. The transaction in
  // insert is then rolled back and the exception reaches the caller, so insert never overwrites an
  // existing record.
  private final EntityInsertionAdapter<StatusOperationState> __insertionAdapterOfStatusOperationState;

  // Rows are located by the three identifying columns of the entity that is passed in, so update
  // cannot move a record to a different key.
  private final EntityDeletionOrUpdateAdapter<StatusOperationState> __updateAdapterOfStatusOperationState;

  private final SharedSQLiteStatement __preparedStmtOfRequireRefresh;

  public StatusOperationStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatusOperationState = new EntityInsertionAdapter<StatusOperationState>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `status_operation_state` (`ownerUserId`,`operationType`,`operationId`,`protocolVersion`,`confirmedRevision`,`affectedRevisionsJson`,`refreshRequired`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StatusOperationState entity) {
        statement.bindString(1, entity.getOwnerUserId());
        statement.bindString(2, entity.getOperationType());
        statement.bindString(3, entity.getOperationId());
        statement.bindLong(4, entity.getProtocolVersion());
        statement.bindString(5, entity.getConfirmedRevision());
        statement.bindString(6, entity.getAffectedRevisionsJson());
        // The boolean is stored as 1 or 0.
        final int _tmp = entity.getRefreshRequired() ? 1 : 0;
        statement.bindLong(7, _tmp);
      }
    };
    this.__updateAdapterOfStatusOperationState = new EntityDeletionOrUpdateAdapter<StatusOperationState>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `status_operation_state` SET `ownerUserId` = ?,`operationType` = ?,`operationId` = ?,`protocolVersion` = ?,`confirmedRevision` = ?,`affectedRevisionsJson` = ?,`refreshRequired` = ? WHERE `ownerUserId` = ? AND `operationType` = ? AND `operationId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StatusOperationState entity) {
        statement.bindString(1, entity.getOwnerUserId());
        statement.bindString(2, entity.getOperationType());
        statement.bindString(3, entity.getOperationId());
        statement.bindLong(4, entity.getProtocolVersion());
        statement.bindString(5, entity.getConfirmedRevision());
        statement.bindString(6, entity.getAffectedRevisionsJson());
        final int _tmp = entity.getRefreshRequired() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // Parameters 8 to 10 repeat the key from the same entity. The SET clause therefore writes
        // the key columns back with their current values, and only the other four columns actually
        // change.
        statement.bindString(8, entity.getOwnerUserId());
        statement.bindString(9, entity.getOperationType());
        statement.bindString(10, entity.getOperationId());
      }
    };
    this.__preparedStmtOfRequireRefresh = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches every record of the owner regardless of operationType or operationId, and leaves
        // records that are already flagged at 1.
        final String _query = "UPDATE status_operation_state SET refreshRequired = 1 WHERE ownerUserId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final StatusOperationState state, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the update throws, setTransactionSuccessful is skipped and endTransaction undoes any
        // partial write before the exception propagates.
        __db.beginTransaction();
        try {
          __insertionAdapterOfStatusOperationState.insert(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final StatusOperationState state, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of affected rows, which is ignored here. Updating a record
          // that does not exist therefore changes nothing and raises no error.
          __updateAdapterOfStatusOperationState.handle(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object requireRefresh(final String ownerUserId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is reused across calls. It is acquired and bound before the
        // transaction, and the outer finally always hands it back with release so the next call
        // can take it again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRequireRefresh.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, ownerUserId);
        try {
          __db.beginTransaction();
          try {
            // Runs once for all matching rows, and an owner with no records leaves the table
            // unchanged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRequireRefresh.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object requiresV1(final String operationType, final String operationId,
      final Continuation<? super Integer> continuation) {
    // The owner is not part of the filter, so records from every user count. For example, three
    // records for one operationType and operationId with protocolVersion 0, 1 and 2 give a count
    // of 2.
    final String _sql = "SELECT COUNT(*) FROM status_operation_state WHERE operationType = ? AND operationId = ? AND protocolVersion != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, operationType);
    _argIndex = 2;
    _statement.bindString(_argIndex, operationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row, whose only column, index 0, holds the count, so the 0
          // fallback only covers a cursor with no rows at all.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object get(final String ownerUserId, final String operationType,
      final String operationId, final Continuation<? super StatusOperationState> continuation) {
    // All three key parts must match exactly, and a match on only some of them returns nothing.
    final String _sql = "SELECT * FROM status_operation_state WHERE ownerUserId = ? AND operationType = ? AND operationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, ownerUserId);
    _argIndex = 2;
    _statement.bindString(_argIndex, operationType);
    _argIndex = 3;
    _statement.bindString(_argIndex, operationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StatusOperationState>() {
      @Override
      @Nullable
      public StatusOperationState call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfConfirmedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedRevision");
          final int _cursorIndexOfAffectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "affectedRevisionsJson");
          final int _cursorIndexOfRefreshRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshRequired");
          final StatusOperationState _result;
          // Only the first row is mapped, and no match returns null rather than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpOwnerUserId;
            _tmpOwnerUserId = _cursor.getString(_cursorIndexOfOwnerUserId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final int _tmpProtocolVersion;
            _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
            final String _tmpConfirmedRevision;
            _tmpConfirmedRevision = _cursor.getString(_cursorIndexOfConfirmedRevision);
            final String _tmpAffectedRevisionsJson;
            _tmpAffectedRevisionsJson = _cursor.getString(_cursorIndexOfAffectedRevisionsJson);
            final boolean _tmpRefreshRequired;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRefreshRequired);
            // Any non-zero stored value reads back as true, matching the 1 or 0 written by the
            // adapters above.
            _tmpRefreshRequired = _tmp != 0;
            _result = new StatusOperationState(_tmpOwnerUserId,_tmpOperationType,_tmpOperationId,_tmpProtocolVersion,_tmpConfirmedRevision,_tmpAffectedRevisionsJson,_tmpRefreshRequired);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled query are freed in finally, whether mapping succeeds or
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because the boolean flag is handled inline as 1 or 0 and
    // every other column is a String or an int.
    return Collections.emptyList();
  }
}
