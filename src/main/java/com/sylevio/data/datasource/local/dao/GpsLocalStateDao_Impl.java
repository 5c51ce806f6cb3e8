/*
 * Stores and reads a single GPS local state row in the gps_local_state table through Room, with
 * each call running as a suspending coroutine operation. initialize writes a row only when it
 * causes no constraint conflict, update overwrites it, and get reads back the row whose id is 1
 * and maps its five columns onto a GpsLocalStateEntity. Both writes use insertion adapters built
 * once in the constructor. The adapters bind the same columns in the same order and differ only in
 * how they handle a conflict.
 */
package com.sylevio.data.datasource.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylevio.data.datasource.local.entity.GpsLocalStateEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GpsLocalStateDao_Impl implements GpsLocalStateDao {
  private final RoomDatabase __db;

  // Backs initialize. Its INSERT OR IGNORE skips the row silently when it breaks a uniqueness or
  // key constraint, so an existing row is left untouched and no exception reaches the caller.
  private final EntityInsertionAdapter<GpsLocalStateEntity> __insertionAdapterOfGpsLocalStateEntity;

  // Backs update. It binds the same five columns as the adapter above, in the same order, so both
  // must change together if the entity gains or loses a column.
  private final EntityInsertionAdapter<GpsLocalStateEntity> __insertionAdapterOfGpsLocalStateEntity_1;

  public GpsLocalStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsLocalStateEntity = new EntityInsertionAdapter<GpsLocalStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `gps_local_state` (`id`,`dbLineageId`,`installationId`,`highWaterJson`,`sourceBindingJson`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GpsLocalStateEntity entity) {
        statement.bindLong(1, entity.getId());
        // dbLineageId is bound with no null check, unlike the three columns below, so the entity
        // must always carry a value for it.
        statement.bindString(2, entity.getDbLineageId());
        // Nullable columns are bound as SQL NULL rather than as text, and get maps NULL back to
        // null, so an absent value survives a round trip.
        if (entity.getInstallationId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getInstallationId());
        }
        if (entity.getHighWaterJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHighWaterJson());
        }
        if (entity.getSourceBindingJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSourceBindingJson());
        }
      }
    };
    this.__insertionAdapterOfGpsLocalStateEntity_1 = new EntityInsertionAdapter<GpsLocalStateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE writes the row whether or not initialize has stored one with this id.
        return "INSERT OR REPLACE INTO `gps_local_state` (`id`,`dbLineageId`,`installationId`,`highWaterJson`,`sourceBindingJson`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GpsLocalStateEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDbLineageId());
        if (entity.getInstallationId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getInstallationId());
        }
        if (entity.getHighWaterJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getHighWaterJson());
        }
        if (entity.getSourceBindingJson() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSourceBindingJson());
        }
      }
    };
  }

  @Override
  public Object initialize(final GpsLocalStateEntity state,
      final Continuation<? super Unit> continuation) {
    // The write runs inside its own transaction. If the insert throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls the change back before the exception reaches the
    // coroutine.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfGpsLocalStateEntity.insert(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final GpsLocalStateEntity state,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Because of OR REPLACE, this write replaces a conflicting row instead of skipping it as
          // initialize does.
          __insertionAdapterOfGpsLocalStateEntity_1.insert(state);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object get(final Continuation<? super GpsLocalStateEntity> continuation) {
    // Only the row with id 1 is ever read, so a row written with any other id is stored by the
    // writes above but never returned here.
    final String _sql = "SELECT * FROM gps_local_state WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GpsLocalStateEntity>() {
      @Override
      @Nullable
      public GpsLocalStateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name, so a schema missing any of these five columns
          // fails with an exception instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDbLineageId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbLineageId");
          final int _cursorIndexOfInstallationId = CursorUtil.getColumnIndexOrThrow(_cursor, "installationId");
          final int _cursorIndexOfHighWaterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "highWaterJson");
          final int _cursorIndexOfSourceBindingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceBindingJson");
          final GpsLocalStateEntity _result;
          // Only the first row is mapped, and an empty result is returned as null.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpDbLineageId;
            _tmpDbLineageId = _cursor.getString(_cursorIndexOfDbLineageId);
            final String _tmpInstallationId;
            if (_cursor.isNull(_cursorIndexOfInstallationId)) {
              _tmpInstallationId = null;
            } else {
              _tmpInstallationId = _cursor.getString(_cursorIndexOfInstallationId);
            }
            final String _tmpHighWaterJson;
            if (_cursor.isNull(_cursorIndexOfHighWaterJson)) {
              _tmpHighWaterJson = null;
            } else {
              _tmpHighWaterJson = _cursor.getString(_cursorIndexOfHighWaterJson);
            }
            final String _tmpSourceBindingJson;
            if (_cursor.isNull(_cursorIndexOfSourceBindingJson)) {
              _tmpSourceBindingJson = null;
            } else {
              _tmpSourceBindingJson = _cursor.getString(_cursorIndexOfSourceBindingJson);
            }
            _result = new GpsLocalStateEntity(_tmpId,_tmpDbLineageId,_tmpInstallationId,_tmpHighWaterJson,_tmpSourceBindingJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, on both success and
          // failure, so a mapping error leaks neither.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column maps to an int or a String.
    return Collections.emptyList();
  }
}
