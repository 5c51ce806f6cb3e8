/*
 * Stores and updates queued delivery status changes in the pending_status_updates table through
 * Room, and every method suspends via CoroutinesRoom.execute. Rows split into two families by
 * protocolVersion. Version 0 rows stay active while reconciliationState is 'NONE'; getPending
 * reads them, and they are updated, flagged or deleted by localId or deliveryId. Version 1 rows
 * follow a lease cycle: claimV1 stamps a token and an expiry, acknowledgeV1 or failV1 closes the
 * lease only when the same token is presented, and resumeV1Session reopens an owner's
 * 'AUTH_REQUIRED' rows. Writes run in a transaction on reusable shared statements, and reads map
 * each cursor row into a PendingStatusUpdateEntity.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sylevio.data.datasource.local.entity.PendingStatusUpdateEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements PendingStatusDao against one RoomDatabase. The constructor prepares the insert
 * adapter and one shared statement for each fixed write, while each read builds its
 * RoomSQLiteQuery per call. Every rule that decides whether a row may change sits in a SQL WHERE
 * clause, so a caller that gets a row count learns the outcome from that count: a non-matching row
 * gives 0, not an exception.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingStatusDao_Impl implements PendingStatusDao {
  // Database handle used by the insert adapter, every shared statement and every query; its
  // beginTransaction and endTransaction calls frame each write below.
  private final RoomDatabase __db;

  // Writes a whole entity as a new row; insert returns the value its insertAndReturnId call
  // produces.
  private final EntityInsertionAdapter<PendingStatusUpdateEntity> __insertionAdapterOfPendingStatusUpdateEntity;

  // Each shared statement holds one fixed SQL string and is taken with acquire and given back with
  // release around every call, so the statement is reused across calls rather than built afresh
  // for each write.
  private final SharedSQLiteStatement __preparedStmtOfSupersedeV1;

  // Used only by recordHistoricalReceipt, which writes to rows that supersedeV1 has already moved
  // to 'ADMIN_SUPERSEDED'.
  private final SharedSQLiteStatement __preparedStmtOfRecordHistoricalReceipt;

  // Backs markSyncState, the only statement here that rewrites the sync bookkeeping of version 0
  // rows.
  private final SharedSQLiteStatement __preparedStmtOfMarkSyncState;

  // Backs deleteByDeliveryId; its SQL is an UPDATE that flags rows, so the rows stay in the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeliveryId;

  // Backs delete, the only statement in this class that removes rows.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Backs claimV1; the token and expiry it writes are what acknowledgeV1 and failV1 later match
  // against.
  private final SharedSQLiteStatement __preparedStmtOfClaimV1;

  private final SharedSQLiteStatement __preparedStmtOfAcknowledgeV1;

  // Backs failV1, which ends a lease without recording a receipt.
  private final SharedSQLiteStatement __preparedStmtOfFailV1;

  // Backs resumeV1Session, the one statement that moves version 1 rows from 'AUTH_REQUIRED' back
  // to 'NONE'.
  private final SharedSQLiteStatement __preparedStmtOfResumeV1Session;

  // Builds the insert adapter and all nine shared statements for the given database. Only the SQL
  // text is fixed here; binding and execution happen inside each method.
  public PendingStatusDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingStatusUpdateEntity = new EntityInsertionAdapter<PendingStatusUpdateEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Lists all 37 columns in the same order as the numbered binds below, so adding a column
        // means changing both the list and the bind positions together. nullif(?, 0) writes a
        // localId of 0 as NULL rather than as 0, while any other localId is inserted as given. OR
        // ABORT makes a constraint conflict fail this statement instead of replacing an existing
        // row.
        return "INSERT OR ABORT INTO `pending_status_updates` (`localId`,`deliveryId`,`operationType`,`pickupId`,`purchaseId`,`status`,`reason`,`actualCollectedItemsJson`,`paymentCollectionAcknowledged`,`collectedAmountExpected`,`collectedPaymentCurrency`,`paymentAcknowledgedAtIso`,`syncStatus`,`attempts`,`lastError`,`lastErrorCode`,`lastHttpStatus`,`createdAtIso`,`updatedAtIso`,`clientCommandId`,`protocolVersion`,`ownerUserId`,`operationId`,`expectedRevision`,`predecessorCommandId`,`canonicalVersion`,`frozenPayload`,`canonicalPayload`,`payloadHash`,`expectedRevisionsJson`,`proofReceiptId`,`receiptId`,`ackJson`,`reconciliationState`,`leaseToken`,`leaseUntilMs`,`nextAttemptAtMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingStatusUpdateEntity entity) {
        // Positions are 1-based and follow the column list. localId goes first and passes through
        // the nullif guard, so an entity carrying 0 here is stored with NULL in that slot.
        statement.bindLong(1, entity.getLocalId());
        // deliveryId, operationType, status, syncStatus and reconciliationState are bound with no
        // null branch, so their getters must return non-null strings, since bindString does not
        // accept null.
        statement.bindString(2, entity.getDeliveryId());
        statement.bindString(3, entity.getOperationType());
        // Each nullable column gets an explicit bindNull, so a null property is stored as SQL NULL
        // instead of failing the bind.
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
        statement.bindString(6, entity.getStatus());
        if (entity.getReason() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getReason());
        }
        if (entity.getActualCollectedItemsJson() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getActualCollectedItemsJson());
        }
        // The boolean is stored as an integer, with true as 1 and false as 0. The read paths turn
        // it back with != 0, so any non-zero stored value reads as true.
        final int _tmp = entity.getPaymentCollectionAcknowledged() ? 1 : 0;
        statement.bindLong(9, _tmp);
        // collectedAmountExpected is a nullable Double. A null stays NULL instead of becoming 0.0,
        // which keeps "no amount" apart from an amount of zero.
        if (entity.getCollectedAmountExpected() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getCollectedAmountExpected());
        }
        if (entity.getCollectedPaymentCurrency() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCollectedPaymentCurrency());
        }
        if (entity.getPaymentAcknowledgedAtIso() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getPaymentAcknowledgedAtIso());
        }
        statement.bindString(13, entity.getSyncStatus());
        // attempts is written as given here. Afterwards markSyncState and claimV1 only ever add to
        // the stored value and never set it outright.
        statement.bindLong(14, entity.getAttempts());
        if (entity.getLastError() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getLastError());
        }
        if (entity.getLastErrorCode() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getLastErrorCode());
        }
        // lastHttpStatus is a nullable number. A row with no HTTP status stores NULL and reads
        // back as null, not as 0.
        if (entity.getLastHttpStatus() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getLastHttpStatus());
        }
        if (entity.getCreatedAtIso() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getCreatedAtIso());
        }
        if (entity.getUpdatedAtIso() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getUpdatedAtIso());
        }
        if (entity.getClientCommandId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getClientCommandId());
        }
        // protocolVersion is always bound and decides which family the row joins. Rows with 0 are
        // handled by getPending, markSyncState, delete and deleteByDeliveryId; rows with 1 go
        // through the claim and lease statements. No update in this class matches any other value.
        statement.bindLong(21, entity.getProtocolVersion());
        if (entity.getOwnerUserId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getOwnerUserId());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getOperationId());
        }
        if (entity.getExpectedRevision() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getExpectedRevision());
        }
        if (entity.getPredecessorCommandId() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.getPredecessorCommandId());
        }
        // canonicalVersion is a nullable integer. A null stays NULL rather than being written as
        // 0.
        if (entity.getCanonicalVersion() == null) {
          statement.bindNull(26);
        } else {
          statement.bindLong(26, entity.getCanonicalVersion());
        }
        if (entity.getFrozenPayload() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getFrozenPayload());
        }
        if (entity.getCanonicalPayload() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getCanonicalPayload());
        }
        if (entity.getPayloadHash() == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.getPayloadHash());
        }
        if (entity.getExpectedRevisionsJson() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getExpectedRevisionsJson());
        }
        if (entity.getProofReceiptId() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getProofReceiptId());
        }
        if (entity.getReceiptId() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getReceiptId());
        }
        if (entity.getAckJson() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getAckJson());
        }
        // reconciliationState has no null branch and must always be set. Every version 0 update
        // and claimV1 requires 'NONE', so a row inserted with any other state is never picked up
        // by them.
        statement.bindString(34, entity.getReconciliationState());
        if (entity.getLeaseToken() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getLeaseToken());
        }
        // leaseUntilMs and nextAttemptAtMs are plain longs that claimV1 compares with its now
        // argument. Inserting both as 0 therefore makes a version 1 row claimable at once for any
        // now of 0 or more.
        statement.bindLong(36, entity.getLeaseUntilMs());
        statement.bindLong(37, entity.getNextAttemptAtMs());
      }
    };
    this.__preparedStmtOfSupersedeV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Moves one owner's version 1 row to 'ADMIN_SUPERSEDED' in both state columns and drops
        // any lease. After that, claimV1, acknowledgeV1 and failV1 all require 'NONE', so they no
        // longer match the row. The != guard makes the change happen once: repeating it updates 0
        // rows. Rows of another owner and version 0 rows are left alone, and an 'ACKED' row still
        // qualifies.
        final String _query = "UPDATE pending_status_updates SET reconciliationState = 'ADMIN_SUPERSEDED', syncStatus = 'ADMIN_SUPERSEDED', leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND ownerUserId = ? AND protocolVersion = 1 AND reconciliationState != 'ADMIN_SUPERSEDED'";
        return _query;
      }
    };
    this.__preparedStmtOfRecordHistoricalReceipt = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes the receipt, ack and HTTP status onto a superseded version 1 row only while
        // ackJson is still NULL. The first recorded receipt therefore sticks, and a second call,
        // or a call for a row superseded after acknowledgeV1 had already filled ackJson, matches 0
        // rows.
        final String _query = "UPDATE pending_status_updates SET receiptId = ?, ackJson = ?, lastHttpStatus = ? WHERE localId = ? AND ownerUserId = ? AND protocolVersion = 1 AND reconciliationState = 'ADMIN_SUPERSEDED' AND ackJson IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rewrites the sync bookkeeping of one version 0 row that is still in 'NONE'. attempts
        // grows by the bound increment instead of being set: with attempts at 2 and an increment
        // of 1 it becomes 3, and an increment of 0 leaves it at 2. lastError, lastErrorCode and
        // lastHttpStatus are overwritten every time, so passing null clears an earlier error.
        final String _query = "\n        UPDATE pending_status_updates\n        SET syncStatus = ?,\n            attempts = attempts + ?,\n            lastError = ?,\n            lastErrorCode = ?,\n            lastHttpStatus = ?,\n            updatedAtIso = ?\n        WHERE localId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'\n        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeliveryId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Nothing is removed: every version 0 row of the delivery still in 'NONE' is switched to
        // 'LEGACY_RECONCILIATION_REQUIRED'. That takes the rows out of getPending and out of the
        // delete and markSyncState guards. countByDeliveryId still counts them and
        // legacyReconciliationCount reports them.
        final String _query = "UPDATE pending_status_updates SET reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED' WHERE deliveryId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes a row only when it is version 0 and still in 'NONE'. Version 1 rows and rows
        // already flagged for reconciliation are never deleted by this statement.
        final String _query = "DELETE FROM pending_status_updates WHERE localId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfClaimV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Takes a lease on a version 1 row in 'NONE' only when any earlier lease has run out
        // (leaseUntilMs <= now) and its retry time has arrived (nextAttemptAtMs <= now), and
        // counts the claim as one attempt. Example: with leaseUntilMs 0 and nextAttemptAtMs 0, a
        // claim at now 1000 with until 31000 succeeds. A second claim at now 2000 then sees
        // leaseUntilMs 31000, which is greater than 2000, and updates 0 rows.
        final String _query = "UPDATE pending_status_updates SET leaseToken = ?, leaseUntilMs = ?, attempts = attempts + 1 WHERE localId = ? AND protocolVersion = 1 AND reconciliationState = 'NONE' AND leaseUntilMs <= ? AND nextAttemptAtMs <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfAcknowledgeV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Closes a lease successfully. The row must still be in 'NONE' and carry exactly the token
        // its claim wrote, so a caller whose lease was taken over by a later claim gets 0 rows and
        // its receipt is not written. 'ACKED' goes into both state columns, and the lease is
        // cleared.
        final String _query = "UPDATE pending_status_updates SET receiptId = ?, ackJson = ?, reconciliationState = 'ACKED', syncStatus = 'ACKED', leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND leaseToken = ? AND protocolVersion = 1 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfFailV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Ends a lease without a receipt, storing the caller's state, HTTP status, error code and
        // next retry time under the same token check as acknowledgeV1. If the state passed is
        // 'NONE', the row becomes claimable again once now reaches nextAttemptAtMs. For example,
        // next 61000 refuses a claim at now 60000 and allows one at 61000. Any other state keeps
        // claimV1 away until the row is moved back to 'NONE'.
        final String _query = "UPDATE pending_status_updates SET reconciliationState = ?, lastHttpStatus = ?, lastErrorCode = ?, nextAttemptAtMs = ?, leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND leaseToken = ? AND protocolVersion = 1 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfResumeV1Session = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Returns every 'AUTH_REQUIRED' version 1 row of one owner to 'NONE' and zeroes
        // nextAttemptAtMs. failV1 has already set leaseUntilMs to 0 on rows it parked, so claimV1
        // can take such a row on its next call.
        final String _query = "UPDATE pending_status_updates SET reconciliationState = 'NONE', nextAttemptAtMs = 0 WHERE ownerUserId = ? AND protocolVersion = 1 AND reconciliationState = 'AUTH_REQUIRED'";
        return _query;
      }
    };
  }

  // Inserts inside its own transaction and resolves with the id that insertAndReturnId gives for
  // the new row. If the insert throws, for example on an OR ABORT conflict,
  // setTransactionSuccessful is skipped, endTransaction rolls the work back, and the exception
  // reaches the caller through the continuation.
  @Override
  public Object insert(final PendingStatusUpdateEntity item,
      final Continuation<? super Long> $completion) {
    // The true flag marks this callable as a write to be run in a transaction context, and the
    // explicit begin and end calls inside set the actual boundaries.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // endTransaction sits in finally so the transaction is always closed; it commits only when
        // setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPendingStatusUpdateEntity.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resolves with the number of rows changed. That is 1 when the owner's row was superseded by
  // this call, and 0 when the id is unknown, belongs to another owner, is version 0 or was already
  // superseded.
  @Override
  public Object supersedeV1(final long id, @NonNull final String owner,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Every acquire is paired with the release in the outer finally, so the statement returns
        // to the shared slot whether the update succeeds or throws and the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSupersedeV1.acquire();
        // Values bind in the order their ? marks appear in the SQL: id for localId, then owner for
        // ownerUserId.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindString(_argIndex, owner);
        try {
          // The transaction is opened inside the try whose finally releases the statement, so even
          // a failing beginTransaction still hands the statement back.
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns how many rows the guarded UPDATE changed, which is the
            // only sign of whether the WHERE clause matched.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSupersedeV1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resolves with 1 when the receipt was stored, and with 0 when the row is not a superseded
  // version 1 row of this owner or already holds an ack.
  @Override
  public Object recordHistoricalReceipt(final long id, @NonNull final String owner,
      @NonNull final String receipt, @NonNull final String ack, final int http,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecordHistoricalReceipt.acquire();
        // Binding follows the SQL: first the SET values (receipt, ack, http), then the WHERE keys
        // (id, owner). This is not the order of the method's parameters.
        int _argIndex = 1;
        _stmt.bindString(_argIndex, receipt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, ack);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, http);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 5;
        _stmt.bindString(_argIndex, owner);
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
          __preparedStmtOfRecordHistoricalReceipt.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resolves with Unit and discards the row count. An unknown localId, a version 1 row or a row no
  // longer in 'NONE' is therefore a silent no-op that the caller cannot detect from this method.
  @Override
  public Object markSyncState(final long localId, @NonNull final String syncStatus,
      @Nullable final String lastError, @Nullable final String lastErrorCode,
      @Nullable final Integer lastHttpStatus, @NonNull final String updatedAtIso,
      final int attemptIncrement, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSyncState.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, syncStatus);
        _argIndex = 2;
        // attemptIncrement is the last method parameter but binds to the second ?, because it
        // feeds attempts = attempts + ?.
        _stmt.bindLong(_argIndex, attemptIncrement);
        _argIndex = 3;
        // The three error fields bind NULL when null, which overwrites and so clears whatever an
        // earlier call stored.
        if (lastError == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lastError);
        }
        _argIndex = 4;
        if (lastErrorCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, lastErrorCode);
        }
        _argIndex = 5;
        if (lastHttpStatus == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, lastHttpStatus);
        }
        _argIndex = 6;
        // updatedAtIso is replaced with the caller's value on every matching update; nothing here
        // derives it from the clock.
        _stmt.bindString(_argIndex, updatedAtIso);
        _argIndex = 7;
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
          __preparedStmtOfMarkSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Flags the delivery's active version 0 rows instead of deleting them. A second call changes
  // nothing, because no row of that delivery is left in 'NONE'.
  @Override
  public Object deleteByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeliveryId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, deliveryId);
        try {
          __db.beginTransaction();
          try {
            // The count of flagged rows is dropped; legacyReconciliationCount is the way to see
            // how many rows are waiting in that state.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByDeliveryId.release(_stmt);
        }
      }
    }, $completion);
  }

  // A localId that is missing, belongs to a version 1 row or is no longer in 'NONE' leaves the
  // table unchanged, and the call still completes normally.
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

  // Resolves with 1 when the lease was taken. It resolves with 0 when the row is missing, is not a
  // version 1 row in 'NONE', is still leased or is not yet due. The caller has to keep token,
  // because acknowledgeV1 and failV1 match on it.
  @Override
  public Object claimV1(final long id, @NonNull final String token, final long now,
      final long until, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClaimV1.acquire();
        int _argIndex = 1;
        // token and until fill the SET clause, then id fills the localId key, following the order
        // of the ? marks.
        _stmt.bindString(_argIndex, token);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, until);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 4;
        // now fills two placeholders, one for the lease-expiry test and one for the retry-time
        // test, so both checks use the same instant.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, now);
        try {
          // The test and the write happen in one UPDATE statement inside a transaction, so no
          // other write can change the row between checking leaseUntilMs and setting the new
          // token.
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClaimV1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resolves with 1 when the holder of token recorded the acknowledgement, and 0 when the token no
  // longer matches or the row has left 'NONE'. A 0 means neither receipt nor ack was stored.
  @Override
  public Object acknowledgeV1(final long id, @NonNull final String token,
      @NonNull final String receipt, @NonNull final String ack,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAcknowledgeV1.acquire();
        int _argIndex = 1;
        // receipt and ack fill the SET clause first; id and token follow as the WHERE keys.
        _stmt.bindString(_argIndex, receipt);
        _argIndex = 2;
        _stmt.bindString(_argIndex, ack);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 4;
        _stmt.bindString(_argIndex, token);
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
          __preparedStmtOfAcknowledgeV1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resolves with the row count under the same token rule as acknowledgeV1. A 0 means neither the
  // state, the error fields nor the retry time changed.
  @Override
  public Object failV1(final long id, @NonNull final String token, @NonNull final String state,
      @Nullable final Integer http, @NonNull final String code, final long next,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFailV1.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        // A null http binds NULL to lastHttpStatus, which replaces any status stored earlier.
        if (http == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, http);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, code);
        _argIndex = 4;
        // next becomes nextAttemptAtMs, the earliest now at which claimV1 may take the row again.
        _stmt.bindLong(_argIndex, next);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 6;
        _stmt.bindString(_argIndex, token);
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
          __preparedStmtOfFailV1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Completes with Unit and does not report how many rows were reopened. Rows of other owners, and
  // rows in any state other than 'AUTH_REQUIRED', are untouched.
  @Override
  public Object resumeV1Session(@NonNull final String owner,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResumeV1Session.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, owner);
        try {
          __db.beginTransaction();
          try {
            // The row count is discarded, so an owner with no parked rows finishes the same way as
            // one with many.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfResumeV1Session.release(_stmt);
        }
      }
    }, $completion);
  }

  // Lists the version 0 rows still in 'NONE' whose syncStatus is not one of three excluded values,
  // in ascending localId order. No match gives an empty list, never null. It runs with the
  // transaction flag false and a cancellation signal, so cancelling the calling coroutine can stop
  // the query.
  @Override
  public Object getPending(
      final Continuation<? super List<PendingStatusUpdateEntity>> $completion) {
    // Rows whose syncStatus is 'NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED' or
    // 'MISSING_LOCAL_FILES' stay in the table but drop out of this list. Any other value keeps the
    // row listed as long as its state is 'NONE'.
    final String _sql = "\n        SELECT * FROM pending_status_updates\n        WHERE syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')\n          AND protocolVersion = 0 AND reconciliationState = 'NONE'\n        ORDER BY localId ASC\n        ";
    // The query object is taken from Room's pool before the coroutine starts and handed back in
    // the finally below; 0 is its argument count.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingStatusUpdateEntity>>() {
      @Override
      @NonNull
      public List<PendingStatusUpdateEntity> call() throws Exception {
        // Runs the query on the calling database without copying the cursor; the cursor is read
        // row by row and closed in the finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
          // throws when a column is absent, so a table missing one of these columns fails at once
          // instead of filling the wrong field.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfActualCollectedItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "actualCollectedItemsJson");
          final int _cursorIndexOfPaymentCollectionAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCollectionAcknowledged");
          final int _cursorIndexOfCollectedAmountExpected = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAmountExpected");
          final int _cursorIndexOfCollectedPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedPaymentCurrency");
          final int _cursorIndexOfPaymentAcknowledgedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentAcknowledgedAtIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientCommandId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfPredecessorCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessorCommandId");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfProofReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiptId");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          // getCount sizes the list up front; each moveToNext pass builds and appends one entity.
          final List<PendingStatusUpdateEntity> _result = new ArrayList<PendingStatusUpdateEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingStatusUpdateEntity _item;
            final long _tmpLocalId;
            // Columns that are never null in the insert, such as localId, deliveryId and
            // operationType, are read directly with no isNull check.
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpDeliveryId;
            _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
            final String _tmpPickupId;
            // Nullable columns are tested with isNull first. For strings this keeps null explicit;
            // for the numeric columns further down it stops getDouble or getInt from turning a
            // NULL into 0.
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
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final String _tmpActualCollectedItemsJson;
            if (_cursor.isNull(_cursorIndexOfActualCollectedItemsJson)) {
              _tmpActualCollectedItemsJson = null;
            } else {
              _tmpActualCollectedItemsJson = _cursor.getString(_cursorIndexOfActualCollectedItemsJson);
            }
            final boolean _tmpPaymentCollectionAcknowledged;
            final int _tmp;
            // The stored integer becomes a boolean through != 0, the reverse of the 1 or 0 written
            // by the insert adapter.
            _tmp = _cursor.getInt(_cursorIndexOfPaymentCollectionAcknowledged);
            _tmpPaymentCollectionAcknowledged = _tmp != 0;
            final Double _tmpCollectedAmountExpected;
            if (_cursor.isNull(_cursorIndexOfCollectedAmountExpected)) {
              _tmpCollectedAmountExpected = null;
            } else {
              // The isNull check above means a missing amount comes back as a null Double, not
              // 0.0.
              _tmpCollectedAmountExpected = _cursor.getDouble(_cursorIndexOfCollectedAmountExpected);
            }
            final String _tmpCollectedPaymentCurrency;
            if (_cursor.isNull(_cursorIndexOfCollectedPaymentCurrency)) {
              _tmpCollectedPaymentCurrency = null;
            } else {
              _tmpCollectedPaymentCurrency = _cursor.getString(_cursorIndexOfCollectedPaymentCurrency);
            }
            final String _tmpPaymentAcknowledgedAtIso;
            if (_cursor.isNull(_cursorIndexOfPaymentAcknowledgedAtIso)) {
              _tmpPaymentAcknowledgedAtIso = null;
            } else {
              _tmpPaymentAcknowledgedAtIso = _cursor.getString(_cursorIndexOfPaymentAcknowledgedAtIso);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final int _tmpAttempts;
            _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final String _tmpLastErrorCode;
            if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
              _tmpLastErrorCode = null;
            } else {
              _tmpLastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
            }
            final Integer _tmpLastHttpStatus;
            if (_cursor.isNull(_cursorIndexOfLastHttpStatus)) {
              _tmpLastHttpStatus = null;
            } else {
              // A NULL status stays a null Integer; getInt alone would have returned 0.
              _tmpLastHttpStatus = _cursor.getInt(_cursorIndexOfLastHttpStatus);
            }
            final String _tmpCreatedAtIso;
            if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
              _tmpCreatedAtIso = null;
            } else {
              _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
            }
            final String _tmpUpdatedAtIso;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtIso)) {
              _tmpUpdatedAtIso = null;
            } else {
              _tmpUpdatedAtIso = _cursor.getString(_cursorIndexOfUpdatedAtIso);
            }
            final String _tmpClientCommandId;
            if (_cursor.isNull(_cursorIndexOfClientCommandId)) {
              _tmpClientCommandId = null;
            } else {
              _tmpClientCommandId = _cursor.getString(_cursorIndexOfClientCommandId);
            }
            final int _tmpProtocolVersion;
            _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
            final String _tmpOwnerUserId;
            if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
              _tmpOwnerUserId = null;
            } else {
              _tmpOwnerUserId = _cursor.getString(_cursorIndexOfOwnerUserId);
            }
            final String _tmpOperationId;
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _tmpOperationId = null;
            } else {
              _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            final String _tmpExpectedRevision;
            if (_cursor.isNull(_cursorIndexOfExpectedRevision)) {
              _tmpExpectedRevision = null;
            } else {
              _tmpExpectedRevision = _cursor.getString(_cursorIndexOfExpectedRevision);
            }
            final String _tmpPredecessorCommandId;
            if (_cursor.isNull(_cursorIndexOfPredecessorCommandId)) {
              _tmpPredecessorCommandId = null;
            } else {
              _tmpPredecessorCommandId = _cursor.getString(_cursorIndexOfPredecessorCommandId);
            }
            final Integer _tmpCanonicalVersion;
            if (_cursor.isNull(_cursorIndexOfCanonicalVersion)) {
              _tmpCanonicalVersion = null;
            } else {
              _tmpCanonicalVersion = _cursor.getInt(_cursorIndexOfCanonicalVersion);
            }
            final String _tmpFrozenPayload;
            if (_cursor.isNull(_cursorIndexOfFrozenPayload)) {
              _tmpFrozenPayload = null;
            } else {
              _tmpFrozenPayload = _cursor.getString(_cursorIndexOfFrozenPayload);
            }
            final String _tmpCanonicalPayload;
            if (_cursor.isNull(_cursorIndexOfCanonicalPayload)) {
              _tmpCanonicalPayload = null;
            } else {
              _tmpCanonicalPayload = _cursor.getString(_cursorIndexOfCanonicalPayload);
            }
            final String _tmpPayloadHash;
            if (_cursor.isNull(_cursorIndexOfPayloadHash)) {
              _tmpPayloadHash = null;
            } else {
              _tmpPayloadHash = _cursor.getString(_cursorIndexOfPayloadHash);
            }
            final String _tmpExpectedRevisionsJson;
            if (_cursor.isNull(_cursorIndexOfExpectedRevisionsJson)) {
              _tmpExpectedRevisionsJson = null;
            } else {
              _tmpExpectedRevisionsJson = _cursor.getString(_cursorIndexOfExpectedRevisionsJson);
            }
            final String _tmpProofReceiptId;
            if (_cursor.isNull(_cursorIndexOfProofReceiptId)) {
              _tmpProofReceiptId = null;
            } else {
              _tmpProofReceiptId = _cursor.getString(_cursorIndexOfProofReceiptId);
            }
            final String _tmpReceiptId;
            if (_cursor.isNull(_cursorIndexOfReceiptId)) {
              _tmpReceiptId = null;
            } else {
              _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
            }
            final String _tmpAckJson;
            if (_cursor.isNull(_cursorIndexOfAckJson)) {
              _tmpAckJson = null;
            } else {
              _tmpAckJson = _cursor.getString(_cursorIndexOfAckJson);
            }
            final String _tmpReconciliationState;
            _tmpReconciliationState = _cursor.getString(_cursorIndexOfReconciliationState);
            final String _tmpLeaseToken;
            if (_cursor.isNull(_cursorIndexOfLeaseToken)) {
              _tmpLeaseToken = null;
            } else {
              _tmpLeaseToken = _cursor.getString(_cursorIndexOfLeaseToken);
            }
            final long _tmpLeaseUntilMs;
            // The lease expiry and retry time come back as raw epoch-style longs with no
            // conversion, matching how claimV1 compares them.
            _tmpLeaseUntilMs = _cursor.getLong(_cursorIndexOfLeaseUntilMs);
            final long _tmpNextAttemptAtMs;
            _tmpNextAttemptAtMs = _cursor.getLong(_cursorIndexOfNextAttemptAtMs);
            // Arguments follow the entity constructor's parameter order, which matches the insert
            // column list. Swapping two neighbouring String values here would still compile but
            // would put data in the wrong fields.
            _item = new PendingStatusUpdateEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpStatus,_tmpReason,_tmpActualCollectedItemsJson,_tmpPaymentCollectionAcknowledged,_tmpCollectedAmountExpected,_tmpCollectedPaymentCurrency,_tmpPaymentAcknowledgedAtIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientCommandId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpPredecessorCommandId,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpProofReceiptId,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released even when mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts the delivery's rows of both protocol versions that are neither 'ACKED' nor
  // 'ADMIN_SUPERSEDED'. Example: one version 0 row in 'NONE', one version 0 row in
  // 'LEGACY_RECONCILIATION_REQUIRED' and one version 1 row in 'ACKED' give 2.
  @Override
  public Object countByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_status_updates WHERE deliveryId = ? AND reconciliationState NOT IN ('ACKED', 'ADMIN_SUPERSEDED')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, deliveryId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the fallback to 0 only covers a cursor with no
          // rows.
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
    }, $completion);
  }

  // Returns every version 1 row of the owner in any state, including 'ACKED', 'ADMIN_SUPERSEDED'
  // and rows currently leased, ordered by localId. Rows whose ownerUserId is NULL never equal the
  // bound owner and are never returned.
  @Override
  public Object v1History(@NonNull final String owner,
      final Continuation<? super List<PendingStatusUpdateEntity>> $completion) {
    final String _sql = "SELECT * FROM pending_status_updates WHERE ownerUserId = ? AND protocolVersion = 1 ORDER BY localId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, owner);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingStatusUpdateEntity>>() {
      @Override
      @NonNull
      public List<PendingStatusUpdateEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // This uses the same name-based column lookup as getPending; both mappings and the
          // entity constructor have to stay in step when a column changes.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfActualCollectedItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "actualCollectedItemsJson");
          final int _cursorIndexOfPaymentCollectionAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCollectionAcknowledged");
          final int _cursorIndexOfCollectedAmountExpected = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAmountExpected");
          final int _cursorIndexOfCollectedPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedPaymentCurrency");
          final int _cursorIndexOfPaymentAcknowledgedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentAcknowledgedAtIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientCommandId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfPredecessorCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessorCommandId");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfProofReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiptId");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          final List<PendingStatusUpdateEntity> _result = new ArrayList<PendingStatusUpdateEntity>(_cursor.getCount());
          // Each row becomes one entity in localId order, so the list reflects the order of the
          // SQL ORDER BY.
          while (_cursor.moveToNext()) {
            final PendingStatusUpdateEntity _item;
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpDeliveryId;
            _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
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
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final String _tmpActualCollectedItemsJson;
            if (_cursor.isNull(_cursorIndexOfActualCollectedItemsJson)) {
              _tmpActualCollectedItemsJson = null;
            } else {
              _tmpActualCollectedItemsJson = _cursor.getString(_cursorIndexOfActualCollectedItemsJson);
            }
            final boolean _tmpPaymentCollectionAcknowledged;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPaymentCollectionAcknowledged);
            _tmpPaymentCollectionAcknowledged = _tmp != 0;
            final Double _tmpCollectedAmountExpected;
            if (_cursor.isNull(_cursorIndexOfCollectedAmountExpected)) {
              _tmpCollectedAmountExpected = null;
            } else {
              _tmpCollectedAmountExpected = _cursor.getDouble(_cursorIndexOfCollectedAmountExpected);
            }
            final String _tmpCollectedPaymentCurrency;
            if (_cursor.isNull(_cursorIndexOfCollectedPaymentCurrency)) {
              _tmpCollectedPaymentCurrency = null;
            } else {
              _tmpCollectedPaymentCurrency = _cursor.getString(_cursorIndexOfCollectedPaymentCurrency);
            }
            final String _tmpPaymentAcknowledgedAtIso;
            if (_cursor.isNull(_cursorIndexOfPaymentAcknowledgedAtIso)) {
              _tmpPaymentAcknowledgedAtIso = null;
            } else {
              _tmpPaymentAcknowledgedAtIso = _cursor.getString(_cursorIndexOfPaymentAcknowledgedAtIso);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final int _tmpAttempts;
            _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final String _tmpLastErrorCode;
            if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
              _tmpLastErrorCode = null;
            } else {
              _tmpLastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
            }
            final Integer _tmpLastHttpStatus;
            if (_cursor.isNull(_cursorIndexOfLastHttpStatus)) {
              _tmpLastHttpStatus = null;
            } else {
              _tmpLastHttpStatus = _cursor.getInt(_cursorIndexOfLastHttpStatus);
            }
            final String _tmpCreatedAtIso;
            if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
              _tmpCreatedAtIso = null;
            } else {
              _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
            }
            final String _tmpUpdatedAtIso;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtIso)) {
              _tmpUpdatedAtIso = null;
            } else {
              _tmpUpdatedAtIso = _cursor.getString(_cursorIndexOfUpdatedAtIso);
            }
            final String _tmpClientCommandId;
            if (_cursor.isNull(_cursorIndexOfClientCommandId)) {
              _tmpClientCommandId = null;
            } else {
              _tmpClientCommandId = _cursor.getString(_cursorIndexOfClientCommandId);
            }
            final int _tmpProtocolVersion;
            _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
            final String _tmpOwnerUserId;
            if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
              _tmpOwnerUserId = null;
            } else {
              _tmpOwnerUserId = _cursor.getString(_cursorIndexOfOwnerUserId);
            }
            final String _tmpOperationId;
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _tmpOperationId = null;
            } else {
              _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            final String _tmpExpectedRevision;
            if (_cursor.isNull(_cursorIndexOfExpectedRevision)) {
              _tmpExpectedRevision = null;
            } else {
              _tmpExpectedRevision = _cursor.getString(_cursorIndexOfExpectedRevision);
            }
            final String _tmpPredecessorCommandId;
            if (_cursor.isNull(_cursorIndexOfPredecessorCommandId)) {
              _tmpPredecessorCommandId = null;
            } else {
              _tmpPredecessorCommandId = _cursor.getString(_cursorIndexOfPredecessorCommandId);
            }
            final Integer _tmpCanonicalVersion;
            if (_cursor.isNull(_cursorIndexOfCanonicalVersion)) {
              _tmpCanonicalVersion = null;
            } else {
              _tmpCanonicalVersion = _cursor.getInt(_cursorIndexOfCanonicalVersion);
            }
            final String _tmpFrozenPayload;
            if (_cursor.isNull(_cursorIndexOfFrozenPayload)) {
              _tmpFrozenPayload = null;
            } else {
              _tmpFrozenPayload = _cursor.getString(_cursorIndexOfFrozenPayload);
            }
            final String _tmpCanonicalPayload;
            if (_cursor.isNull(_cursorIndexOfCanonicalPayload)) {
              _tmpCanonicalPayload = null;
            } else {
              _tmpCanonicalPayload = _cursor.getString(_cursorIndexOfCanonicalPayload);
            }
            final String _tmpPayloadHash;
            if (_cursor.isNull(_cursorIndexOfPayloadHash)) {
              _tmpPayloadHash = null;
            } else {
              _tmpPayloadHash = _cursor.getString(_cursorIndexOfPayloadHash);
            }
            final String _tmpExpectedRevisionsJson;
            if (_cursor.isNull(_cursorIndexOfExpectedRevisionsJson)) {
              _tmpExpectedRevisionsJson = null;
            } else {
              _tmpExpectedRevisionsJson = _cursor.getString(_cursorIndexOfExpectedRevisionsJson);
            }
            final String _tmpProofReceiptId;
            if (_cursor.isNull(_cursorIndexOfProofReceiptId)) {
              _tmpProofReceiptId = null;
            } else {
              _tmpProofReceiptId = _cursor.getString(_cursorIndexOfProofReceiptId);
            }
            final String _tmpReceiptId;
            if (_cursor.isNull(_cursorIndexOfReceiptId)) {
              _tmpReceiptId = null;
            } else {
              _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
            }
            final String _tmpAckJson;
            if (_cursor.isNull(_cursorIndexOfAckJson)) {
              _tmpAckJson = null;
            } else {
              _tmpAckJson = _cursor.getString(_cursorIndexOfAckJson);
            }
            final String _tmpReconciliationState;
            _tmpReconciliationState = _cursor.getString(_cursorIndexOfReconciliationState);
            final String _tmpLeaseToken;
            if (_cursor.isNull(_cursorIndexOfLeaseToken)) {
              _tmpLeaseToken = null;
            } else {
              _tmpLeaseToken = _cursor.getString(_cursorIndexOfLeaseToken);
            }
            final long _tmpLeaseUntilMs;
            _tmpLeaseUntilMs = _cursor.getLong(_cursorIndexOfLeaseUntilMs);
            final long _tmpNextAttemptAtMs;
            _tmpNextAttemptAtMs = _cursor.getLong(_cursorIndexOfNextAttemptAtMs);
            // The same 37-argument order as in getPending applies here.
            _item = new PendingStatusUpdateEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpStatus,_tmpReason,_tmpActualCollectedItemsJson,_tmpPaymentCollectionAcknowledged,_tmpCollectedAmountExpected,_tmpCollectedPaymentCurrency,_tmpPaymentAcknowledgedAtIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientCommandId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpPredecessorCommandId,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpProofReceiptId,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released whether or not mapping finished.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one row by localId with no protocol, owner or state filter, and resolves with null
  // when no row has that id.
  @Override
  public Object byLocalId(final long id,
      final Continuation<? super PendingStatusUpdateEntity> $completion) {
    final String _sql = "SELECT * FROM pending_status_updates WHERE localId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingStatusUpdateEntity>() {
      @Override
      @Nullable
      public PendingStatusUpdateEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfActualCollectedItemsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "actualCollectedItemsJson");
          final int _cursorIndexOfPaymentCollectionAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentCollectionAcknowledged");
          final int _cursorIndexOfCollectedAmountExpected = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedAmountExpected");
          final int _cursorIndexOfCollectedPaymentCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "collectedPaymentCurrency");
          final int _cursorIndexOfPaymentAcknowledgedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentAcknowledgedAtIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientCommandId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfPredecessorCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "predecessorCommandId");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfProofReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "proofReceiptId");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          final PendingStatusUpdateEntity _result;
          // Only the first row is mapped; an empty cursor falls through to the null result.
          if (_cursor.moveToFirst()) {
            final long _tmpLocalId;
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpDeliveryId;
            _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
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
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final String _tmpActualCollectedItemsJson;
            if (_cursor.isNull(_cursorIndexOfActualCollectedItemsJson)) {
              _tmpActualCollectedItemsJson = null;
            } else {
              _tmpActualCollectedItemsJson = _cursor.getString(_cursorIndexOfActualCollectedItemsJson);
            }
            final boolean _tmpPaymentCollectionAcknowledged;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPaymentCollectionAcknowledged);
            _tmpPaymentCollectionAcknowledged = _tmp != 0;
            final Double _tmpCollectedAmountExpected;
            if (_cursor.isNull(_cursorIndexOfCollectedAmountExpected)) {
              _tmpCollectedAmountExpected = null;
            } else {
              _tmpCollectedAmountExpected = _cursor.getDouble(_cursorIndexOfCollectedAmountExpected);
            }
            final String _tmpCollectedPaymentCurrency;
            if (_cursor.isNull(_cursorIndexOfCollectedPaymentCurrency)) {
              _tmpCollectedPaymentCurrency = null;
            } else {
              _tmpCollectedPaymentCurrency = _cursor.getString(_cursorIndexOfCollectedPaymentCurrency);
            }
            final String _tmpPaymentAcknowledgedAtIso;
            if (_cursor.isNull(_cursorIndexOfPaymentAcknowledgedAtIso)) {
              _tmpPaymentAcknowledgedAtIso = null;
            } else {
              _tmpPaymentAcknowledgedAtIso = _cursor.getString(_cursorIndexOfPaymentAcknowledgedAtIso);
            }
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final int _tmpAttempts;
            _tmpAttempts = _cursor.getInt(_cursorIndexOfAttempts);
            final String _tmpLastError;
            if (_cursor.isNull(_cursorIndexOfLastError)) {
              _tmpLastError = null;
            } else {
              _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
            }
            final String _tmpLastErrorCode;
            if (_cursor.isNull(_cursorIndexOfLastErrorCode)) {
              _tmpLastErrorCode = null;
            } else {
              _tmpLastErrorCode = _cursor.getString(_cursorIndexOfLastErrorCode);
            }
            final Integer _tmpLastHttpStatus;
            if (_cursor.isNull(_cursorIndexOfLastHttpStatus)) {
              _tmpLastHttpStatus = null;
            } else {
              _tmpLastHttpStatus = _cursor.getInt(_cursorIndexOfLastHttpStatus);
            }
            final String _tmpCreatedAtIso;
            if (_cursor.isNull(_cursorIndexOfCreatedAtIso)) {
              _tmpCreatedAtIso = null;
            } else {
              _tmpCreatedAtIso = _cursor.getString(_cursorIndexOfCreatedAtIso);
            }
            final String _tmpUpdatedAtIso;
            if (_cursor.isNull(_cursorIndexOfUpdatedAtIso)) {
              _tmpUpdatedAtIso = null;
            } else {
              _tmpUpdatedAtIso = _cursor.getString(_cursorIndexOfUpdatedAtIso);
            }
            final String _tmpClientCommandId;
            if (_cursor.isNull(_cursorIndexOfClientCommandId)) {
              _tmpClientCommandId = null;
            } else {
              _tmpClientCommandId = _cursor.getString(_cursorIndexOfClientCommandId);
            }
            final int _tmpProtocolVersion;
            _tmpProtocolVersion = _cursor.getInt(_cursorIndexOfProtocolVersion);
            final String _tmpOwnerUserId;
            if (_cursor.isNull(_cursorIndexOfOwnerUserId)) {
              _tmpOwnerUserId = null;
            } else {
              _tmpOwnerUserId = _cursor.getString(_cursorIndexOfOwnerUserId);
            }
            final String _tmpOperationId;
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _tmpOperationId = null;
            } else {
              _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            final String _tmpExpectedRevision;
            if (_cursor.isNull(_cursorIndexOfExpectedRevision)) {
              _tmpExpectedRevision = null;
            } else {
              _tmpExpectedRevision = _cursor.getString(_cursorIndexOfExpectedRevision);
            }
            final String _tmpPredecessorCommandId;
            if (_cursor.isNull(_cursorIndexOfPredecessorCommandId)) {
              _tmpPredecessorCommandId = null;
            } else {
              _tmpPredecessorCommandId = _cursor.getString(_cursorIndexOfPredecessorCommandId);
            }
            final Integer _tmpCanonicalVersion;
            if (_cursor.isNull(_cursorIndexOfCanonicalVersion)) {
              _tmpCanonicalVersion = null;
            } else {
              _tmpCanonicalVersion = _cursor.getInt(_cursorIndexOfCanonicalVersion);
            }
            final String _tmpFrozenPayload;
            if (_cursor.isNull(_cursorIndexOfFrozenPayload)) {
              _tmpFrozenPayload = null;
            } else {
              _tmpFrozenPayload = _cursor.getString(_cursorIndexOfFrozenPayload);
            }
            final String _tmpCanonicalPayload;
            if (_cursor.isNull(_cursorIndexOfCanonicalPayload)) {
              _tmpCanonicalPayload = null;
            } else {
              _tmpCanonicalPayload = _cursor.getString(_cursorIndexOfCanonicalPayload);
            }
            final String _tmpPayloadHash;
            if (_cursor.isNull(_cursorIndexOfPayloadHash)) {
              _tmpPayloadHash = null;
            } else {
              _tmpPayloadHash = _cursor.getString(_cursorIndexOfPayloadHash);
            }
            final String _tmpExpectedRevisionsJson;
            if (_cursor.isNull(_cursorIndexOfExpectedRevisionsJson)) {
              _tmpExpectedRevisionsJson = null;
            } else {
              _tmpExpectedRevisionsJson = _cursor.getString(_cursorIndexOfExpectedRevisionsJson);
            }
            final String _tmpProofReceiptId;
            if (_cursor.isNull(_cursorIndexOfProofReceiptId)) {
              _tmpProofReceiptId = null;
            } else {
              _tmpProofReceiptId = _cursor.getString(_cursorIndexOfProofReceiptId);
            }
            final String _tmpReceiptId;
            if (_cursor.isNull(_cursorIndexOfReceiptId)) {
              _tmpReceiptId = null;
            } else {
              _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
            }
            final String _tmpAckJson;
            if (_cursor.isNull(_cursorIndexOfAckJson)) {
              _tmpAckJson = null;
            } else {
              _tmpAckJson = _cursor.getString(_cursorIndexOfAckJson);
            }
            final String _tmpReconciliationState;
            _tmpReconciliationState = _cursor.getString(_cursorIndexOfReconciliationState);
            final String _tmpLeaseToken;
            if (_cursor.isNull(_cursorIndexOfLeaseToken)) {
              _tmpLeaseToken = null;
            } else {
              _tmpLeaseToken = _cursor.getString(_cursorIndexOfLeaseToken);
            }
            final long _tmpLeaseUntilMs;
            _tmpLeaseUntilMs = _cursor.getLong(_cursorIndexOfLeaseUntilMs);
            final long _tmpNextAttemptAtMs;
            _tmpNextAttemptAtMs = _cursor.getLong(_cursorIndexOfNextAttemptAtMs);
            _result = new PendingStatusUpdateEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpStatus,_tmpReason,_tmpActualCollectedItemsJson,_tmpPaymentCollectionAcknowledged,_tmpCollectedAmountExpected,_tmpCollectedPaymentCurrency,_tmpPaymentAcknowledgedAtIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientCommandId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpPredecessorCommandId,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpProofReceiptId,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
          } else {
            // null signals "no such row", so callers must handle a missing entity instead of
            // expecting an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts rows in 'LEGACY_RECONCILIATION_REQUIRED' across all deliveries and protocol versions.
  // In this class only deleteByDeliveryId moves rows into that state, though an inserted entity
  // could also carry it.
  @Override
  public Object legacyReconciliationCount(
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_status_updates WHERE reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even for an empty table, so the usual result is read from
          // column 0 and the 0 fallback covers only an empty cursor.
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
    }, $completion);
  }

  // Counts the version 1 rows whose deliveryId equals the argument named id, in any reconciliation
  // state. Unlike countByDeliveryId, acknowledged and superseded rows are included.
  @Override
  public Object v1Count(@NonNull final String id, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_status_updates WHERE protocolVersion = 1 AND deliveryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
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
    }, $completion);
  }

  // Returns an empty list because every column here is written and read with plain string, long,
  // double and integer-as-boolean handling, so no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
