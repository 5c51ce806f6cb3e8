/*
 * Implements the notification inbox DAO on Room. Each write borrows a compiled statement or the
 * insert adapter and runs it in its own transaction on Room's transaction executor. The reads are
 * Flows that run their query again whenever driver_notifications changes. Writers and readers
 * share nothing but the table, so any upsert, read mark or delete makes observeNotifications and
 * observeUnreadCount emit again. The statements are compiled once per DAO and lent out per call,
 * so one instance can serve every caller.
 */
package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylevio.data.datasource.local.entity.DriverNotificationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Data access for the driver's notification inbox. The SQL follows the driver_notifications table
 * that DriverDatabase_Impl creates and validates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DriverNotificationDao_Impl implements DriverNotificationDao {
  // The database that every statement and query here runs against, and the source of the begin,
  // success and end transaction calls.
  private final RoomDatabase __db;

  // Insert adapter used only by upsert; it compiles its statement on first use and reuses it.
  private final EntityInsertionAdapter<DriverNotificationEntity> __insertionAdapterOfDriverNotificationEntity;

  // Each shared statement is compiled once, taken with acquire and handed back with release; if
  // another call still holds it, acquire builds a separate one.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByOperation;

  private final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsRead;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only creates the SQL holders, and no statement is compiled until its first acquire or insert.
  public DriverNotificationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriverNotificationEntity = new EntityInsertionAdapter<DriverNotificationEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A notification with an existing id overwrites that row instead of adding a second one.
        return "INSERT OR REPLACE INTO `driver_notifications` (`id`,`title`,`message`,`type`,`severity`,`deliveryId`,`operationType`,`operationId`,`displayFolio`,`operationLabel`,`status`,`routeId`,`createdAtIso`,`isRead`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 14 follow the column list in createQuery. The five required text fields and
      // createdAtIso are bound directly, and the seven nullable ones become SQL NULL when they are
      // absent.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DriverNotificationEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getMessage());
        statement.bindString(4, entity.getType());
        statement.bindString(5, entity.getSeverity());
        if (entity.getDeliveryId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDeliveryId());
        }
        if (entity.getOperationType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getOperationType());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOperationId());
        }
        if (entity.getDisplayFolio() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDisplayFolio());
        }
        if (entity.getOperationLabel() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getOperationLabel());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getStatus());
        }
        if (entity.getRouteId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getRouteId());
        }
        statement.bindString(13, entity.getCreatedAtIso());
        // SQLite has no boolean type, so isRead is stored as 1 or 0; observeUnreadCount counts
        // exactly the rows holding 0.
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(14, _tmp);
      }
    };
    this.__preparedStmtOfDeleteByOperation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes the notifications tied to one operation; rows whose operationId is NULL never
        // equal the bound string and stay.
        final String _query = "DELETE FROM driver_notifications WHERE operationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE driver_notifications SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllAsRead = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Has no WHERE clause, so every row is set to read, including rows that already were.
        final String _query = "UPDATE driver_notifications SET isRead = 1";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM driver_notifications";
        return _query;
      }
    };
  }

  // Room runs the callable away from the caller and suspends until it returns. The explicit
  // transaction commits the insert as one unit, and the observing Flows rerun after that commit.
  @Override
  public Object upsert(final DriverNotificationEntity notification,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Under INSERT OR REPLACE, isRead comes from the entity, so upserting an already read
          // notification again with isRead false makes it unread again.
          __insertionAdapterOfDriverNotificationEntity.insert(notification);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resolves to the number of rows deleted, which is 0 when the operation has no notifications.
  @Override
  public Object deleteByOperation(@NonNull final String operationId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Acquire lends out the shared compiled statement, and the outer finally returns it even
        // when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByOperation.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, operationId);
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
          __preparedStmtOfDeleteByOperation.release(_stmt);
        }
      }
    }, $completion);
  }

  // An unknown id updates no rows and still returns normally, because the row count from
  // executeUpdateDelete is discarded.
  @Override
  public Object markAsRead(@NonNull final String notificationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRead.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, notificationId);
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
          __preparedStmtOfMarkAsRead.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markAllAsRead(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllAsRead.acquire();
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
          __preparedStmtOfMarkAllAsRead.release(_stmt);
        }
      }
    }, $completion);
  }

  // After this commits, observers receive an empty list and an unread count of 0.
  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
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
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  // Each change Room records on driver_notifications reruns the query and emits a new list; the
  // false argument means the read is not wrapped in a transaction.
  @Override
  public Flow<List<DriverNotificationEntity>> observeNotifications() {
    // Newest first by the ISO creation time, which sorts as text.
    final String _sql = "SELECT * FROM driver_notifications ORDER BY createdAtIso DESC";
    // The query object lives as long as the flow, because every rerun reuses it; it is released in
    // finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"driver_notifications"}, new Callable<List<DriverNotificationEntity>>() {
      @Override
      @NonNull
      public List<DriverNotificationEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are resolved once per run, before the loop, and getColumnIndexOrThrow
            // fails at once if the table lacks a column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "severity");
            final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
            final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
            final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
            final int _cursorIndexOfDisplayFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "displayFolio");
            final int _cursorIndexOfOperationLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "operationLabel");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
            final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          // The list is sized from the cursor count, and an empty table yields an empty list
          // rather than null.
          final List<DriverNotificationEntity> _result = new ArrayList<DriverNotificationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
              final String _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
              final String _tmpType = _cursor.getString(_cursorIndexOfType);
              final String _tmpSeverity = _cursor.getString(_cursorIndexOfSeverity);
              // For each nullable column, isNull is checked first so that a stored SQL NULL
              // reaches the entity as null.
              final String _tmpDeliveryId = _cursor.isNull(_cursorIndexOfDeliveryId) ? null : _cursor.getString(_cursorIndexOfDeliveryId);
              final String _tmpOperationType = _cursor.isNull(_cursorIndexOfOperationType) ? null : _cursor.getString(_cursorIndexOfOperationType);
              final String _tmpOperationId = _cursor.isNull(_cursorIndexOfOperationId) ? null : _cursor.getString(_cursorIndexOfOperationId);
              final String _tmpDisplayFolio = _cursor.isNull(_cursorIndexOfDisplayFolio) ? null : _cursor.getString(_cursorIndexOfDisplayFolio);
              final String _tmpOperationLabel = _cursor.isNull(_cursorIndexOfOperationLabel) ? null : _cursor.getString(_cursorIndexOfOperationLabel);
              final String _tmpStatus = _cursor.isNull(_cursorIndexOfStatus) ? null : _cursor.getString(_cursorIndexOfStatus);
              final String _tmpRouteId = _cursor.isNull(_cursorIndexOfRouteId) ? null : _cursor.getString(_cursorIndexOfRouteId);
              final String _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
              // Any non-zero value reads as true, so the 1 written by the binder or by markAsRead
              // means read.
              final boolean _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead) != 0;
            _result.add(new DriverNotificationEntity(_tmpId,_tmpTitle,_tmpMessage,_tmpType,_tmpSeverity,_tmpDeliveryId,_tmpOperationType,_tmpOperationId,_tmpDisplayFolio,_tmpOperationLabel,_tmpStatus,_tmpRouteId,_tmpCreatedAtIso,_tmpIsRead));
          }
          return _result;
        } finally {
          // The cursor is closed in finally even when building an entity throws partway through
          // the rows.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> observeUnreadCount() {
    // Re-emits on every table change. Counts only rows still marked isRead = 0.
    final String _sql = "SELECT COUNT(*) FROM driver_notifications WHERE isRead = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"driver_notifications"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row, so the fallback of 0 only covers a cursor that comes back
          // with no rows.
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // None of this table's columns needs a type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
