/*
 * Stores and queries rows of pending_proof_uploads, each tracking one proof's upload and
 * reconciliation state, for the PendingProofDao interface, with every method using one shared
 * RoomDatabase. Rows with protocolVersion 0 move through markSyncState, getPending, delete and
 * deleteByDeliveryId. Rows with protocolVersion 1 follow a lease cycle: claimV1 writes a lease
 * token, and acknowledgeV1 or failV1 must present that same token to finish or release the row.
 * supersedeV1, recordHistoricalReceipt and resumeV1Session move v1 rows between other states.
 * Writes run a reusable prepared statement inside a transaction, one-shot reads run as cancellable
 * coroutine calls, and the observe methods return Flows that requery whenever a watched table
 * changes.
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

import com.sylevio.data.datasource.local.entity.PendingProofUploadEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements PendingProofDao over the single RoomDatabase given to the constructor. Every
 * statement object below is bound to that database, so one instance serves all callers for the
 * database's lifetime and holds no other mutable state. Row readers map columns by name into
 * PendingProofUploadEntity, and count readers take the first cell of a one-row result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PendingProofDao_Impl implements PendingProofDao {
  // The database that runs every query and opens every transaction. Its invalidation tracking is
  // what makes the Flow-returning methods requery after a write to a watched table, including
  // writes made through this class.
  private final RoomDatabase __db;

  // Supplies the INSERT text and the per-entity binding that insert() runs through
  // insertAndReturnId. Its column list, its placeholder count and the bind indices must stay in
  // step with the 39 columns that the readers pass to the PendingProofUploadEntity constructor.
  private final EntityInsertionAdapter<PendingProofUploadEntity> __insertionAdapterOfPendingProofUploadEntity;

  // Shared statement for supersedeV1. Each method pairs acquire() with release() in a finally
  // block, so the compiled statement goes back for reuse even when binding or execution throws.
  private final SharedSQLiteStatement __preparedStmtOfSupersedeV1;

  // Statement for recordHistoricalReceipt. It writes receipt data only onto a superseded v1 row
  // that has no ackJson yet.
  private final SharedSQLiteStatement __preparedStmtOfRecordHistoricalReceipt;

  // Statement for markSyncState. It only touches protocol 0 rows that are still in reconciliation
  // state NONE.
  private final SharedSQLiteStatement __preparedStmtOfMarkSyncState;

  // Statement for deleteByDeliveryId. It changes reconciliationState and leaves the rows in the
  // table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeliveryId;

  // Statement for delete(localId). It is the only statement in this class that removes a row from
  // the table.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Statement for claimV1, a conditional update that grants a lease on one v1 row only when no
  // live lease and no pending retry delay block it.
  private final SharedSQLiteStatement __preparedStmtOfClaimV1;

  // Statement for acknowledgeV1. It matches on both localId and the lease token currently stored
  // on the row.
  private final SharedSQLiteStatement __preparedStmtOfAcknowledgeV1;

  // Statement for failV1. It uses the same token match as acknowledgeV1, but writes a
  // reconciliation state and a retry time chosen by the caller.
  private final SharedSQLiteStatement __preparedStmtOfFailV1;

  // Statement for resumeV1Session. It reopens, in one update, every AUTH_REQUIRED v1 row belonging
  // to one owner.
  private final SharedSQLiteStatement __preparedStmtOfResumeV1Session;

  // Creates each statement object against the given database. Each object's SQL is returned by its
  // createQuery override, which the statement object calls when it needs a compiled statement.
  public PendingProofDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies only the SQL text and the binding of one entity.
    // EntityInsertionAdapter drives the acquire, bind, execute and release steps around them.
    this.__insertionAdapterOfPendingProofUploadEntity = new EntityInsertionAdapter<PendingProofUploadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint violation fail this statement with an exception. That
        // exception leaves insert() before setTransactionSuccessful, so the whole transaction is
        // rolled back. nullif(?, 0) turns a localId of 0 into NULL, so 0 acts as "no id yet" and
        // the row is inserted with a NULL localId, while a nonzero id such as 42 is written as 42.
        return "INSERT OR ABORT INTO `pending_proof_uploads` (`localId`,`deliveryId`,`operationType`,`pickupId`,`purchaseId`,`orderId`,`folio`,`deliveryLabel`,`driverId`,`receiverName`,`photoUris`,`signatureUri`,`notes`,`latitude`,`longitude`,`timestampIso`,`syncStatus`,`attempts`,`lastError`,`lastErrorCode`,`lastHttpStatus`,`createdAtIso`,`updatedAtIso`,`clientProofId`,`protocolVersion`,`ownerUserId`,`operationId`,`expectedRevision`,`canonicalVersion`,`frozenPayload`,`canonicalPayload`,`payloadHash`,`expectedRevisionsJson`,`receiptId`,`ackJson`,`reconciliationState`,`leaseToken`,`leaseUntilMs`,`nextAttemptAtMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds in exactly the order of the column list above, with one-based indices: index 1 is
      // localId and index 39 is nextAttemptAtMs. Adding a column means adding a matching ? to the
      // VALUES clause and renumbering every later index here.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PendingProofUploadEntity entity) {
        // Bound even when it is 0. The nullif in the SQL, not this code, is what turns 0 into
        // NULL.
        statement.bindLong(1, entity.getLocalId());
        // deliveryId, operationType, receiverName, photoUris, timestampIso, syncStatus and
        // reconciliationState are bound with no null branch, so the entity is expected to hold a
        // value for each of them.
        statement.bindString(2, entity.getDeliveryId());
        statement.bindString(3, entity.getOperationType());
        // Each nullable field follows this shape: bindNull when the field is absent, otherwise the
        // typed bind. That keeps a missing value as SQL NULL, which the readers then turn back
        // into a Java null.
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
        if (entity.getOrderId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOrderId());
        }
        if (entity.getFolio() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFolio());
        }
        if (entity.getDeliveryLabel() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeliveryLabel());
        }
        if (entity.getDriverId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDriverId());
        }
        statement.bindString(10, entity.getReceiverName());
        // photoUris is written as one string column. This method does no splitting or joining of
        // it, so any packing of several URIs is carried through unchanged.
        statement.bindString(11, entity.getPhotoUris());
        if (entity.getSignatureUri() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSignatureUri());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getNotes());
        }
        // Latitude and longitude are boxed Doubles. A missing coordinate is stored as NULL rather
        // than 0.0, which would be a real position on the map.
        if (entity.getLatitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindDouble(14, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(15);
        } else {
          statement.bindDouble(15, entity.getLongitude());
        }
        statement.bindString(16, entity.getTimestampIso());
        statement.bindString(17, entity.getSyncStatus());
        // attempts starts at whatever value the entity holds. Within this class it later changes
        // only through markSyncState's attempts + ? and claimV1's attempts + 1.
        statement.bindLong(18, entity.getAttempts());
        if (entity.getLastError() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getLastError());
        }
        if (entity.getLastErrorCode() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getLastErrorCode());
        }
        // lastHttpStatus is a boxed Integer unboxed into bindLong. A null becomes NULL, which
        // keeps "no status" apart from every numeric code.
        if (entity.getLastHttpStatus() == null) {
          statement.bindNull(21);
        } else {
          statement.bindLong(21, entity.getLastHttpStatus());
        }
        if (entity.getCreatedAtIso() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getCreatedAtIso());
        }
        if (entity.getUpdatedAtIso() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getUpdatedAtIso());
        }
        if (entity.getClientProofId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getClientProofId());
        }
        // protocolVersion is a primitive int, so it is always written. Every state-changing
        // statement in this class splits rows on 0 versus 1 using this column.
        statement.bindLong(25, entity.getProtocolVersion());
        if (entity.getOwnerUserId() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getOwnerUserId());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getOperationId());
        }
        if (entity.getExpectedRevision() == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.getExpectedRevision());
        }
        if (entity.getCanonicalVersion() == null) {
          statement.bindNull(29);
        } else {
          statement.bindLong(29, entity.getCanonicalVersion());
        }
        if (entity.getFrozenPayload() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, entity.getFrozenPayload());
        }
        if (entity.getCanonicalPayload() == null) {
          statement.bindNull(31);
        } else {
          statement.bindString(31, entity.getCanonicalPayload());
        }
        if (entity.getPayloadHash() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, entity.getPayloadHash());
        }
        if (entity.getExpectedRevisionsJson() == null) {
          statement.bindNull(33);
        } else {
          statement.bindString(33, entity.getExpectedRevisionsJson());
        }
        if (entity.getReceiptId() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getReceiptId());
        }
        if (entity.getAckJson() == null) {
          statement.bindNull(35);
        } else {
          statement.bindString(35, entity.getAckJson());
        }
        // reconciliationState is bound without a null branch. Most queries here compare on it, and
        // a NULL would satisfy neither = 'NONE' nor NOT IN (...), so such a row would drop out of
        // every query that tests this column.
        statement.bindString(36, entity.getReconciliationState());
        // A NULL leaseToken is the shape a row has when no lease is held. acknowledgeV1 and failV1
        // compare leaseToken = ?, and that comparison never matches NULL.
        if (entity.getLeaseToken() == null) {
          statement.bindNull(37);
        } else {
          statement.bindString(37, entity.getLeaseToken());
        }
        // leaseUntilMs and nextAttemptAtMs are primitive longs. When both are 0, claimV1's tests
        // leaseUntilMs <= now and nextAttemptAtMs <= now pass for any now of 0 or more, so a row
        // inserted that way can be claimed at once.
        statement.bindLong(38, entity.getLeaseUntilMs());
        statement.bindLong(39, entity.getNextAttemptAtMs());
      }
    };
    this.__preparedStmtOfSupersedeV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets both reconciliationState and syncStatus to ADMIN_SUPERSEDED and drops any lease. A
        // worker still holding the old token can then neither acknowledge nor fail the row,
        // because both of those need state NONE and a matching token. Rows in any other state,
        // including ACKED, are overwritten. The != 'ADMIN_SUPERSEDED' guard makes a repeat call
        // update 0 rows, and the ownerUserId match means a different owner's id changes nothing.
        final String _query = "UPDATE pending_proof_uploads SET reconciliationState = 'ADMIN_SUPERSEDED', syncStatus = 'ADMIN_SUPERSEDED', leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND ownerUserId = ? AND protocolVersion = 1 AND reconciliationState != 'ADMIN_SUPERSEDED'";
        return _query;
      }
    };
    this.__preparedStmtOfRecordHistoricalReceipt = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Fills the receipt fields only on a superseded v1 row whose ackJson is still NULL. Once
        // ackJson is set, a second call with different values updates 0 rows, so the first receipt
        // recorded is the one kept. Unlike acknowledgeV1, this leaves reconciliationState and
        // syncStatus as they are.
        final String _query = "UPDATE pending_proof_uploads SET receiptId = ?, ackJson = ?, lastHttpStatus = ? WHERE localId = ? AND ownerUserId = ? AND protocolVersion = 1 AND reconciliationState = 'ADMIN_SUPERSEDED' AND ackJson IS NULL";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // attempts is raised by the bound amount rather than set. For example, attempts 2 with an
        // increment of 1 ends at 3, and an increment of 0 records the new status without counting
        // a try. lastError, lastErrorCode and lastHttpStatus are overwritten on every call, so
        // passing null clears the earlier value. The WHERE clause limits the update to protocol 0
        // rows in state NONE, and every other row is skipped without an error.
        final String _query = "\n"
                + "        UPDATE pending_proof_uploads\n"
                + "        SET syncStatus = ?,\n"
                + "            attempts = attempts + ?,\n"
                + "            lastError = ?,\n"
                + "            lastErrorCode = ?,\n"
                + "            lastHttpStatus = ?,\n"
                + "            updatedAtIso = ?\n"
                + "        WHERE localId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeliveryId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Flags rows instead of removing them. Every protocol 0 row for the delivery that is still
        // in state NONE becomes LEGACY_RECONCILIATION_REQUIRED. That takes it out of getPending,
        // markSyncState and delete, which all require NONE, and adds it to
        // legacyReconciliationCount. Rows with protocol 1 or in another state are left unchanged.
        final String _query = "UPDATE pending_proof_uploads SET reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED' WHERE deliveryId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes a row only while it is protocol 0 and still in state NONE. A row already flagged
        // for legacy reconciliation, and every v1 row, survives this call.
        final String _query = "DELETE FROM pending_proof_uploads WHERE localId = ? AND protocolVersion = 0 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfClaimV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The lease is taken only if no live lease exists (leaseUntilMs <= now) and the retry time
        // has been reached (nextAttemptAtMs <= now). Example: with now = 5000, a row at
        // leaseUntilMs 0 and nextAttemptAtMs 4000 is claimed, gets leaseUntilMs = until and
        // attempts + 1, and the call returns 1. A row whose lease runs to 8000, or whose next
        // attempt is at 6000, is left alone and the call returns 0. Check and write happen in one
        // UPDATE, so while until is later than now, a second claim at the same now finds the new
        // lease and gets 0.
        final String _query = "UPDATE pending_proof_uploads SET leaseToken = ?, leaseUntilMs = ?, attempts = attempts + 1 WHERE localId = ? AND protocolVersion = 1 AND reconciliationState = 'NONE' AND leaseUntilMs <= ? AND nextAttemptAtMs <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfAcknowledgeV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Succeeds only for the worker whose token is still on the row, and only while the row is
        // in state NONE. If a lease expired and another worker re-claimed the row, the token
        // differs, so the stale worker's acknowledgement updates 0 rows. On success both state
        // columns become ACKED and the lease is cleared. That removes the row from claimV1,
        // observePendingPreviews and the pending counts.
        final String _query = "UPDATE pending_proof_uploads SET receiptId = ?, ackJson = ?, reconciliationState = 'ACKED', syncStatus = 'ACKED', leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND leaseToken = ? AND protocolVersion = 1 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfFailV1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same token and state guard as acknowledgement, but the new reconciliationState
        // comes from the caller. Passing 'NONE' keeps the row in the retry cycle, and
        // nextAttemptAtMs then holds off claimV1: with next = 9000, a claim at now = 8000 gets 0
        // and one at now = 9000 gets 1. Any other state, such as AUTH_REQUIRED, keeps the row out
        // of claimV1 until another update sets it back to NONE. Clearing leaseUntilMs to 0 means
        // the released lease never blocks a later claim.
        final String _query = "UPDATE pending_proof_uploads SET reconciliationState = ?, lastHttpStatus = ?, lastErrorCode = ?, nextAttemptAtMs = ?, leaseToken = NULL, leaseUntilMs = 0 WHERE localId = ? AND leaseToken = ? AND protocolVersion = 1 AND reconciliationState = 'NONE'";
        return _query;
      }
    };
    this.__preparedStmtOfResumeV1Session = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Moves every one of the owner's v1 rows from AUTH_REQUIRED back to NONE and sets
        // nextAttemptAtMs to 0. Each of those rows can then be claimed by the next claimV1 call,
        // whatever retry time failV1 had stored. Rows in other states and rows of other owners are
        // untouched.
        final String _query = "UPDATE pending_proof_uploads SET reconciliationState = 'NONE', nextAttemptAtMs = 0 WHERE ownerUserId = ? AND protocolVersion = 1 AND reconciliationState = 'AUTH_REQUIRED'";
        return _query;
      }
    };
  }

  // Inserts one entity inside an explicit transaction and returns the new row's id from
  // insertAndReturnId. If the INSERT aborts, the exception reaches the suspended caller, and
  // endTransaction rolls back because setTransactionSuccessful was never reached.
  @Override
  public Object insert(final PendingProofUploadEntity item,
      final Continuation<? super Long> $completion) {
    // CoroutinesRoom.execute suspends the caller until the callable finishes, then resumes it with
    // the result or the exception. The true flag marks this as transactional work.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfPendingProofUploadEntity.insertAndReturnId(item);
          // Marking success has to come after the insert and before endTransaction. Without it,
          // endTransaction would roll the insert back even though an id had been returned.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns how many rows changed. The result is 0 when the id is unknown, the row belongs to
  // another owner, the row is not v1, or the row was already superseded. Callers can use a nonzero
  // result to know this call did the superseding.
  @Override
  public Object supersedeV1(final long id, @NonNull final String owner,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The statement is bound before the transaction starts. The outer try/finally releases it
        // even if beginTransaction itself throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSupersedeV1.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindString(_argIndex, owner);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of affected rows, and that count is passed
            // back unchanged as the method's result.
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

  // Returns how many rows changed. The result is 0 if the row is not superseded, not owned by
  // owner, not v1, or already has an ackJson. Call supersedeV1 first, because on a row still in
  // state NONE this writes nothing.
  @Override
  public Object recordHistoricalReceipt(final long id, @NonNull final String owner,
      @NonNull final String receipt, @NonNull final String ack, final int http,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecordHistoricalReceipt.acquire();
        int _argIndex = 1;
        // Binding follows the SET list first (receipt, ack, http) and then the WHERE list (id,
        // owner). That is why indices 1 to 5 do not follow the order of the method's parameters.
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

  // Returns Unit, so the caller cannot tell whether the row matched. A v1 row, or a row that has
  // left state NONE, is left as it was without any error.
  @Override
  public Object markSyncState(final long localId, @NonNull final String syncStatus,
      final String lastError, final String lastErrorCode, final Integer lastHttpStatus,
      @NonNull final String updatedAtIso, final int attemptIncrement,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSyncState.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, syncStatus);
        _argIndex = 2;
        // attemptIncrement is bound at index 2 because attempts + ? is the second placeholder in
        // the SQL. Indices follow the SQL text, not the Java parameter list, where the increment
        // comes last.
        _stmt.bindLong(_argIndex, attemptIncrement);
        _argIndex = 3;
        // A null lastError binds NULL and so erases any earlier message. The same holds for
        // lastErrorCode and lastHttpStatus below; there is no option to keep the previous value.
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
        _stmt.bindString(_argIndex, updatedAtIso);
        _argIndex = 7;
        // localId fills the last placeholder, the only one in the WHERE clause.
        _stmt.bindLong(_argIndex, localId);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is discarded here, unlike in the v1 methods, which is why
            // this method cannot report a miss.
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

  // Returns Unit, so a delivery with no qualifying rows is a silent no-op. How many rows carry the
  // flag across all deliveries can be read afterwards with legacyReconciliationCount.
  @Override
  public Object deleteByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeliveryId.acquire();
        int _argIndex = 1;
        // deliveryId is the statement's only placeholder, so every qualifying row of that delivery
        // is flagged in the one update.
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
          __preparedStmtOfDeleteByDeliveryId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes one row by localId under the protocol 0 and NONE guard. A row outside that guard is
  // kept without an error, and because the result is Unit the caller cannot tell a removal from a
  // skip.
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

  // Returns the number of rows claimed: nonzero when this caller now holds the lease, 0 otherwise.
  // Only the caller that got a nonzero result holds the lease. It must keep token, because
  // acknowledgeV1 and failV1 match on it.
  @Override
  public Object claimV1(final long id, @NonNull final String token, final long now,
      final long until, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClaimV1.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, token);
        _argIndex = 2;
        // until is bound second because leaseUntilMs = ? is the second placeholder. It should lie
        // after now, or the new lease is already expired and another claim at the same now would
        // succeed.
        _stmt.bindLong(_argIndex, until);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        _argIndex = 4;
        // now fills placeholders 4 and 5, so a single clock reading gates both the lease check and
        // the retry check.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, now);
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
          __preparedStmtOfClaimV1.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 if the caller's lease was still current and the receipt was stored. It returns 0 if
  // the token no longer matches, the row left state NONE (for example through supersedeV1), or the
  // id is unknown. In every 0 case receipt and ack are not written.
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
        // receipt and ack fill the two SET placeholders, and id and token fill the two WHERE
        // placeholders. Swapping id and token here would make every call match nothing.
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

  // Returns the number of rows changed, under the same token guard as acknowledgeV1. A result of 0
  // means the lease was lost, and none of state, http, code or next were written.
  @Override
  public Object failV1(final long id, @NonNull final String token, @NonNull final String state,
      final Integer http, @NonNull final String code, final long next,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfFailV1.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        // http may be null, which stores NULL in lastHttpStatus. code is non-null and is always
        // written into lastErrorCode.
        if (http == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, http);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, code);
        _argIndex = 4;
        // next is stored as nextAttemptAtMs. It only matters if state is 'NONE', because no other
        // state is ever claimed.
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

  // Has no token or lease check, unlike acknowledgeV1 and failV1. Rows that reached AUTH_REQUIRED
  // through failV1 already had their lease cleared by that call. Returns Unit, so the number of
  // reopened rows is not reported.
  @Override
  public Object resumeV1Session(@NonNull final String owner,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfResumeV1Session.acquire();
        int _argIndex = 1;
        // owner is the only placeholder, so this reopens all of that owner's AUTH_REQUIRED v1 rows
        // at once.
        _stmt.bindString(_argIndex, owner);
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
          __preparedStmtOfResumeV1Session.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the full list of rows that are neither ACKED nor ADMIN_SUPERSEDED, for both protocol
  // versions and every owner, oldest localId first. The list is rebuilt from scratch after each
  // change to pending_proof_uploads.
  @Override
  public Flow<List<PendingProofUploadEntity>> observePendingPreviews() {
    final String _sql = "SELECT * FROM pending_proof_uploads WHERE reconciliationState NOT IN ('ACKED', 'ADMIN_SUPERSEDED') ORDER BY localId ASC";
    // With zero arguments, the same query object serves every re-emission of the flow. It is
    // released only when the callable is finalized, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the read outside a transaction. The table array names what Room's invalidation
    // tracker watches to trigger a requery.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_proof_uploads"}, new Callable<List<PendingProofUploadEntity>>() {
      @Override
      @NonNull
      public List<PendingProofUploadEntity> call() throws Exception {
        // No cancellation signal is passed here, unlike the one-shot reads further down.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * leaves their position to the table
          // definition. A missing column throws here, before any row is mapped.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDeliveryLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfPhotoUris = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUris");
          final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientProofId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientProofId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          // getCount sizes the list up front. An empty table yields an empty list, never null.
          final List<PendingProofUploadEntity> _result = new ArrayList<PendingProofUploadEntity>(_cursor.getCount());
          // Each pass builds one entity, and rows arrive in localId order as the SQL requests.
          while (_cursor.moveToNext()) {
            final PendingProofUploadEntity _item;
            final long _tmpLocalId;
            // localId is read as a primitive long with no null check, because every write method
            // in this class finds rows by it.
            _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
            final String _tmpDeliveryId;
            _tmpDeliveryId = _cursor.getString(_cursorIndexOfDeliveryId);
            final String _tmpOperationType;
            _tmpOperationType = _cursor.getString(_cursorIndexOfOperationType);
            final String _tmpPickupId;
            // Nullable columns check isNull first, matching the nullable bindings in the insert
            // adapter. Non-null columns are read directly.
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
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpFolio;
            if (_cursor.isNull(_cursorIndexOfFolio)) {
              _tmpFolio = null;
            } else {
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            }
            final String _tmpDeliveryLabel;
            if (_cursor.isNull(_cursorIndexOfDeliveryLabel)) {
              _tmpDeliveryLabel = null;
            } else {
              _tmpDeliveryLabel = _cursor.getString(_cursorIndexOfDeliveryLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpReceiverName;
            _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpPhotoUris;
            _tmpPhotoUris = _cursor.getString(_cursorIndexOfPhotoUris);
            final String _tmpSignatureUri;
            if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
              _tmpSignatureUri = null;
            } else {
              _tmpSignatureUri = _cursor.getString(_cursorIndexOfSignatureUri);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            // getDouble would return 0.0 for a NULL column. The isNull test keeps a missing
            // coordinate as null rather than a position at zero.
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final String _tmpTimestampIso;
            _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
            final String _tmpSyncStatus;
            _tmpSyncStatus = _cursor.getString(_cursorIndexOfSyncStatus);
            final int _tmpAttempts;
            // attempts and protocolVersion are read as primitive ints with no null case, matching
            // their primitive bindings on insert.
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
            // Integer columns such as lastHttpStatus and canonicalVersion also need the isNull
            // test, since getInt would otherwise give 0 for NULL.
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
            final String _tmpClientProofId;
            if (_cursor.isNull(_cursorIndexOfClientProofId)) {
              _tmpClientProofId = null;
            } else {
              _tmpClientProofId = _cursor.getString(_cursorIndexOfClientProofId);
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
            // leaseUntilMs and nextAttemptAtMs come back as longs. Here 0 is an ordinary stored
            // value meaning "no wait", not a missing one.
            final long _tmpLeaseUntilMs;
            _tmpLeaseUntilMs = _cursor.getLong(_cursorIndexOfLeaseUntilMs);
            final long _tmpNextAttemptAtMs;
            _tmpNextAttemptAtMs = _cursor.getLong(_cursorIndexOfNextAttemptAtMs);
            // Arguments follow the same order as the INSERT column list. The constructor is
            // positional, so any change to the entity's fields must be applied here and in every
            // other row reader of this class.
            _item = new PendingProofUploadEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDeliveryLabel,_tmpDriverId,_tmpReceiverName,_tmpPhotoUris,_tmpSignatureUri,_tmpNotes,_tmpLatitude,_tmpLongitude,_tmpTimestampIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientProofId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, but the query object is kept for the next
          // emission.
          _cursor.close();
        }
      }

      // Releases the shared query only when this callable is finalized, which happens after the
      // flow and its collectors no longer reference it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the protocol 0 work queue: rows in state NONE whose syncStatus is not one of the three
  // excluded statuses, oldest first. v1 rows never appear here, since they are picked up through
  // claimV1 instead.
  @Override
  public Object getPending(final Continuation<? super List<PendingProofUploadEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM pending_proof_uploads\n"
            + "        WHERE syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')\n"
            + "          AND protocolVersion = 0 AND reconciliationState = 'NONE'\n"
            + "        ORDER BY localId ASC\n"
            + "        ";
    // Acquired for each call and released in the finally below, since this query runs exactly
    // once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets cancelling the calling coroutine interrupt the query while it
    // runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingProofUploadEntity>>() {
      @Override
      @NonNull
      public List<PendingProofUploadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Uses the same name-based lookup as observePendingPreviews. A change to the entity's
          // columns has to be made in every row reader of this class.
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDeliveryLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfPhotoUris = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUris");
          final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientProofId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientProofId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          // An empty queue gives an empty list, so callers can iterate without a null check.
          final List<PendingProofUploadEntity> _result = new ArrayList<PendingProofUploadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingProofUploadEntity _item;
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
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpFolio;
            if (_cursor.isNull(_cursorIndexOfFolio)) {
              _tmpFolio = null;
            } else {
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            }
            final String _tmpDeliveryLabel;
            if (_cursor.isNull(_cursorIndexOfDeliveryLabel)) {
              _tmpDeliveryLabel = null;
            } else {
              _tmpDeliveryLabel = _cursor.getString(_cursorIndexOfDeliveryLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpReceiverName;
            _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpPhotoUris;
            _tmpPhotoUris = _cursor.getString(_cursorIndexOfPhotoUris);
            final String _tmpSignatureUri;
            if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
              _tmpSignatureUri = null;
            } else {
              _tmpSignatureUri = _cursor.getString(_cursorIndexOfSignatureUri);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final String _tmpTimestampIso;
            _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
            final String _tmpSyncStatus;
            // syncStatus is read as stored. The SQL has already dropped the three excluded values,
            // so none of them reaches the caller from this method.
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
            final String _tmpClientProofId;
            if (_cursor.isNull(_cursorIndexOfClientProofId)) {
              _tmpClientProofId = null;
            } else {
              _tmpClientProofId = _cursor.getString(_cursorIndexOfClientProofId);
            }
            final int _tmpProtocolVersion;
            // protocolVersion is 0 on every row returned here, because of the WHERE clause.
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
            // reconciliationState is 'NONE' on every row returned here, for the same reason.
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
            _item = new PendingProofUploadEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDeliveryLabel,_tmpDriverId,_tmpReceiverName,_tmpPhotoUris,_tmpSignatureUri,_tmpNotes,_tmpLatitude,_tmpLongitude,_tmpTimestampIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientProofId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in one finally block means an exception
          // during mapping still frees both.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts every row for the delivery in any state and either protocol, including acknowledged and
  // superseded rows. Compare observeCountByDeliveryId, which looks only at the newest row.
  @Override
  public Object countByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_proof_uploads WHERE deliveryId = ?";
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
          // COUNT(*) always yields exactly one row, so the 0 fallback is a guard. An unknown
          // delivery already returns 0 from the query itself.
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

  // Emits 0 or 1. The subquery picks the row with the highest localId for the delivery, and the
  // outer filters decide whether that single row counts.
  @Override
  public Flow<Integer> observeCountByDeliveryId(@NonNull final String deliveryId) {
    // Example: a delivery with rows 5 (ACKED, with receipt and ack stored) and 8 (NONE, PENDING)
    // looks only at row 8 and emits 1. If row 8 were NEEDS_ATTENTION instead, the result is 0 even
    // though row 5 was acknowledged. An ACKED newest row counts only when both receiptId and
    // ackJson are set, and states outside NONE, AUTH_REQUIRED and ACKED never count. With no rows,
    // MAX is NULL, nothing matches localId = NULL, and 0 is emitted.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM pending_proof_uploads\n"
            + "        WHERE localId = (SELECT MAX(localId) FROM pending_proof_uploads WHERE deliveryId = ?)\n"
            + "          AND syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')\n"
            + "          AND reconciliationState IN ('NONE', 'AUTH_REQUIRED', 'ACKED')\n"
            + "          AND (reconciliationState != 'ACKED' OR (receiptId IS NOT NULL AND ackJson IS NOT NULL))\n"
            + "        ";
    // The bound delivery id stays on the shared query object, so every re-emission counts the same
    // delivery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, deliveryId);
    // The whole table is watched, so any write, even one for another delivery, re-runs this count
    // and may emit the same value again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_proof_uploads"}, new Callable<Integer>() {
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
        }
      }

      @Override
      protected void finalize() {
        // Released at finalization, as for the other flows, because the bound query is reused on
        // every emission.
        _statement.release();
      }
    });
  }

  // Counts the delivery's rows that are neither ACKED nor ADMIN_SUPERSEDED and that either carry
  // one of the three excluded sync statuses or sit in any reconciliation state other than NONE.
  @Override
  public Object countAttentionByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super Integer> $completion) {
    // Example: rows in (NONE, NEEDS_ATTENTION), (AUTH_REQUIRED, PENDING), (NONE, PENDING) and
    // (ACKED, NEEDS_ATTENTION) give a count of 2. The first counts by status and the second by
    // state. The third matches neither test, and the last is excluded outright. Rows flagged
    // LEGACY_RECONCILIATION_REQUIRED by deleteByDeliveryId are counted here.
    final String _sql = "\n"
            + "        SELECT COUNT(*) FROM pending_proof_uploads\n"
            + "        WHERE deliveryId = ?\n"
            + "          AND reconciliationState NOT IN ('ACKED', 'ADMIN_SUPERSEDED')\n"
            + "          AND (syncStatus IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES') OR reconciliationState != 'NONE')\n"
            + "        ";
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

  // Returns the row with the highest localId for the delivery, in any state or protocol, or null
  // when the delivery has no rows.
  @Override
  public Object getLatestByDeliveryId(@NonNull final String deliveryId,
      final Continuation<? super PendingProofUploadEntity> $completion) {
    // ORDER BY localId DESC with LIMIT 1 picks the same row as the MAX(localId) subquery in
    // observeCountByDeliveryId, so the two agree on which row is the latest.
    final String _sql = "\n"
            + "        SELECT * FROM pending_proof_uploads\n"
            + "        WHERE deliveryId = ?\n"
            + "        ORDER BY localId DESC\n"
            + "        LIMIT 1\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, deliveryId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingProofUploadEntity>() {
      @Override
      @Nullable
      public PendingProofUploadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDeliveryLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfPhotoUris = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUris");
          final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientProofId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientProofId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          final PendingProofUploadEntity _result;
          // moveToFirst is false only for an empty result, and that is the only way this method
          // returns null.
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
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpFolio;
            if (_cursor.isNull(_cursorIndexOfFolio)) {
              _tmpFolio = null;
            } else {
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            }
            final String _tmpDeliveryLabel;
            if (_cursor.isNull(_cursorIndexOfDeliveryLabel)) {
              _tmpDeliveryLabel = null;
            } else {
              _tmpDeliveryLabel = _cursor.getString(_cursorIndexOfDeliveryLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpReceiverName;
            _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpPhotoUris;
            _tmpPhotoUris = _cursor.getString(_cursorIndexOfPhotoUris);
            final String _tmpSignatureUri;
            if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
              _tmpSignatureUri = null;
            } else {
              _tmpSignatureUri = _cursor.getString(_cursorIndexOfSignatureUri);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final String _tmpTimestampIso;
            _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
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
            final String _tmpClientProofId;
            if (_cursor.isNull(_cursorIndexOfClientProofId)) {
              _tmpClientProofId = null;
            } else {
              _tmpClientProofId = _cursor.getString(_cursorIndexOfClientProofId);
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
            _result = new PendingProofUploadEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDeliveryLabel,_tmpDriverId,_tmpReceiverName,_tmpPhotoUris,_tmpSignatureUri,_tmpNotes,_tmpLatitude,_tmpLongitude,_tmpTimestampIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientProofId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The query was bound for one delivery only, so it is released as soon as this single
          // read ends.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits how many rows are in state NONE and outside the three excluded statuses, summed over
  // this table and pending_status_updates. For example, 3 proof rows and 2 status rows give 5.
  @Override
  public Flow<Integer> observePendingSyncCount() {
    // Both subqueries use the same filter as the pendingCount column of observePendingSyncSummary,
    // so the two flows report the same number for the same data.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            (SELECT COUNT(*) FROM pending_proof_uploads WHERE reconciliationState = 'NONE' AND syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')) +\n"
            + "            (SELECT COUNT(*) FROM pending_status_updates WHERE reconciliationState = 'NONE' AND syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES'))\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both table names are listed so that a write to either table triggers a new count. With one
    // of them missing, the flow would not update after changes to that table.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_proof_uploads",
        "pending_status_updates"}, new Callable<Integer>() {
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
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits three totals, each summed over both tables, from one query so all three numbers come
  // from the same read.
  @Override
  public Flow<PendingSyncSummaryRow> observePendingSyncSummary() {
    // Example: two proof rows (NONE, PENDING), one status row (NONE, FAILED_RETRYABLE) and one
    // proof row (AUTH_REQUIRED, PENDING) give pendingCount 3, needsAttentionCount 1 and
    // retryableCount 3. pendingCount and needsAttentionCount never share a row, because one
    // requires NONE with a non-excluded status and the other the reverse. retryableCount is never
    // larger than pendingCount. The proof table counts PROOF_SYNCING as retryable and the status
    // table counts CLOSE_SYNCING.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            ((SELECT COUNT(*) FROM pending_proof_uploads WHERE reconciliationState = 'NONE' AND syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')) +\n"
            + "             (SELECT COUNT(*) FROM pending_status_updates WHERE reconciliationState = 'NONE' AND syncStatus NOT IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES'))) AS pendingCount,\n"
            + "            ((SELECT COUNT(*) FROM pending_proof_uploads WHERE reconciliationState NOT IN ('ACKED', 'ADMIN_SUPERSEDED') AND (reconciliationState != 'NONE' OR syncStatus IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES'))) +\n"
            + "             (SELECT COUNT(*) FROM pending_status_updates WHERE reconciliationState NOT IN ('ACKED', 'ADMIN_SUPERSEDED') AND (reconciliationState != 'NONE' OR syncStatus IN ('NEEDS_ATTENTION', 'OBSOLETE_ALREADY_CLOSED', 'MISSING_LOCAL_FILES')))) AS needsAttentionCount,\n"
            + "            ((SELECT COUNT(*) FROM pending_proof_uploads WHERE reconciliationState = 'NONE' AND syncStatus IN ('PENDING', 'PROOF_SYNCING', 'FAILED_RETRYABLE')) +\n"
            + "             (SELECT COUNT(*) FROM pending_status_updates WHERE reconciliationState = 'NONE' AND syncStatus IN ('PENDING', 'CLOSE_SYNCING', 'FAILED_RETRYABLE'))) AS retryableCount\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pending_proof_uploads",
        "pending_status_updates"}, new Callable<PendingSyncSummaryRow>() {
      @Override
      @Nullable
      public PendingSyncSummaryRow call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final PendingSyncSummaryRow _result;
          // A SELECT made only of scalar subqueries yields exactly one row, so this SQL does not
          // reach the null branch.
          if (_cursor.moveToFirst()) {
            final int _tmpPendingCount;
            // Columns are read by position, 0 to 2, in the SELECT's order pendingCount,
            // needsAttentionCount, retryableCount. Reordering the SQL without changing these
            // indices would swap the fields.
            _tmpPendingCount = _cursor.getInt(0);
            final int _tmpNeedsAttentionCount;
            _tmpNeedsAttentionCount = _cursor.getInt(1);
            final int _tmpRetryableCount;
            _tmpRetryableCount = _cursor.getInt(2);
            _result = new PendingSyncSummaryRow(_tmpPendingCount,_tmpNeedsAttentionCount,_tmpRetryableCount);
          } else {
            _result = null;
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

  // Returns all of one owner's v1 rows in every state, including ACKED and ADMIN_SUPERSEDED. owner
  // must match exactly, so rows with a NULL ownerUserId never appear here.
  @Override
  public Object v1History(@NonNull final String owner,
      final Continuation<? super List<PendingProofUploadEntity>> $completion) {
    // ORDER BY localId gives no direction, and SQLite then sorts ascending, so the oldest row
    // comes first.
    final String _sql = "SELECT * FROM pending_proof_uploads WHERE ownerUserId = ? AND protocolVersion = 1 ORDER BY localId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, owner);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PendingProofUploadEntity>>() {
      @Override
      @NonNull
      public List<PendingProofUploadEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDeliveryLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfPhotoUris = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUris");
          final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientProofId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientProofId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          // An owner with no v1 rows gets an empty list rather than null.
          final List<PendingProofUploadEntity> _result = new ArrayList<PendingProofUploadEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PendingProofUploadEntity _item;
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
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpFolio;
            if (_cursor.isNull(_cursorIndexOfFolio)) {
              _tmpFolio = null;
            } else {
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            }
            final String _tmpDeliveryLabel;
            if (_cursor.isNull(_cursorIndexOfDeliveryLabel)) {
              _tmpDeliveryLabel = null;
            } else {
              _tmpDeliveryLabel = _cursor.getString(_cursorIndexOfDeliveryLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpReceiverName;
            _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpPhotoUris;
            _tmpPhotoUris = _cursor.getString(_cursorIndexOfPhotoUris);
            final String _tmpSignatureUri;
            if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
              _tmpSignatureUri = null;
            } else {
              _tmpSignatureUri = _cursor.getString(_cursorIndexOfSignatureUri);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final String _tmpTimestampIso;
            _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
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
            final String _tmpClientProofId;
            if (_cursor.isNull(_cursorIndexOfClientProofId)) {
              _tmpClientProofId = null;
            } else {
              _tmpClientProofId = _cursor.getString(_cursorIndexOfClientProofId);
            }
            final int _tmpProtocolVersion;
            // protocolVersion is 1 and ownerUserId equals owner on every row read here, because of
            // the WHERE clause.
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
            _item = new PendingProofUploadEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDeliveryLabel,_tmpDriverId,_tmpReceiverName,_tmpPhotoUris,_tmpSignatureUri,_tmpNotes,_tmpLatitude,_tmpLongitude,_tmpTimestampIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientProofId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one row by localId with no protocol, owner or state filter, and returns null when it
  // is absent. It can therefore read back a row written by any method in this class.
  @Override
  public Object byLocalId(final long id,
      final Continuation<? super PendingProofUploadEntity> $completion) {
    final String _sql = "SELECT * FROM pending_proof_uploads WHERE localId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as a long to match the localId column that insert() and every write method
    // use.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PendingProofUploadEntity>() {
      @Override
      @Nullable
      public PendingProofUploadEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
          final int _cursorIndexOfDeliveryId = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryId");
          final int _cursorIndexOfOperationType = CursorUtil.getColumnIndexOrThrow(_cursor, "operationType");
          final int _cursorIndexOfPickupId = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupId");
          final int _cursorIndexOfPurchaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfFolio = CursorUtil.getColumnIndexOrThrow(_cursor, "folio");
          final int _cursorIndexOfDeliveryLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryLabel");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfReceiverName = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverName");
          final int _cursorIndexOfPhotoUris = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUris");
          final int _cursorIndexOfSignatureUri = CursorUtil.getColumnIndexOrThrow(_cursor, "signatureUri");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfTimestampIso = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampIso");
          final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
          final int _cursorIndexOfAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "attempts");
          final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(_cursor, "lastError");
          final int _cursorIndexOfLastErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "lastErrorCode");
          final int _cursorIndexOfLastHttpStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "lastHttpStatus");
          final int _cursorIndexOfCreatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtIso");
          final int _cursorIndexOfUpdatedAtIso = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtIso");
          final int _cursorIndexOfClientProofId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientProofId");
          final int _cursorIndexOfProtocolVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "protocolVersion");
          final int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfExpectedRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevision");
          final int _cursorIndexOfCanonicalVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalVersion");
          final int _cursorIndexOfFrozenPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "frozenPayload");
          final int _cursorIndexOfCanonicalPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "canonicalPayload");
          final int _cursorIndexOfPayloadHash = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadHash");
          final int _cursorIndexOfExpectedRevisionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRevisionsJson");
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfAckJson = CursorUtil.getColumnIndexOrThrow(_cursor, "ackJson");
          final int _cursorIndexOfReconciliationState = CursorUtil.getColumnIndexOrThrow(_cursor, "reconciliationState");
          final int _cursorIndexOfLeaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseToken");
          final int _cursorIndexOfLeaseUntilMs = CursorUtil.getColumnIndexOrThrow(_cursor, "leaseUntilMs");
          final int _cursorIndexOfNextAttemptAtMs = CursorUtil.getColumnIndexOrThrow(_cursor, "nextAttemptAtMs");
          final PendingProofUploadEntity _result;
          // Only the first row of the cursor is mapped. Any further rows with the same localId
          // would be ignored.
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
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpFolio;
            if (_cursor.isNull(_cursorIndexOfFolio)) {
              _tmpFolio = null;
            } else {
              _tmpFolio = _cursor.getString(_cursorIndexOfFolio);
            }
            final String _tmpDeliveryLabel;
            if (_cursor.isNull(_cursorIndexOfDeliveryLabel)) {
              _tmpDeliveryLabel = null;
            } else {
              _tmpDeliveryLabel = _cursor.getString(_cursorIndexOfDeliveryLabel);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpReceiverName;
            _tmpReceiverName = _cursor.getString(_cursorIndexOfReceiverName);
            final String _tmpPhotoUris;
            _tmpPhotoUris = _cursor.getString(_cursorIndexOfPhotoUris);
            final String _tmpSignatureUri;
            if (_cursor.isNull(_cursorIndexOfSignatureUri)) {
              _tmpSignatureUri = null;
            } else {
              _tmpSignatureUri = _cursor.getString(_cursorIndexOfSignatureUri);
            }
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final String _tmpTimestampIso;
            _tmpTimestampIso = _cursor.getString(_cursorIndexOfTimestampIso);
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
            final String _tmpClientProofId;
            if (_cursor.isNull(_cursorIndexOfClientProofId)) {
              _tmpClientProofId = null;
            } else {
              _tmpClientProofId = _cursor.getString(_cursorIndexOfClientProofId);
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
            _result = new PendingProofUploadEntity(_tmpLocalId,_tmpDeliveryId,_tmpOperationType,_tmpPickupId,_tmpPurchaseId,_tmpOrderId,_tmpFolio,_tmpDeliveryLabel,_tmpDriverId,_tmpReceiverName,_tmpPhotoUris,_tmpSignatureUri,_tmpNotes,_tmpLatitude,_tmpLongitude,_tmpTimestampIso,_tmpSyncStatus,_tmpAttempts,_tmpLastError,_tmpLastErrorCode,_tmpLastHttpStatus,_tmpCreatedAtIso,_tmpUpdatedAtIso,_tmpClientProofId,_tmpProtocolVersion,_tmpOwnerUserId,_tmpOperationId,_tmpExpectedRevision,_tmpCanonicalVersion,_tmpFrozenPayload,_tmpCanonicalPayload,_tmpPayloadHash,_tmpExpectedRevisionsJson,_tmpReceiptId,_tmpAckJson,_tmpReconciliationState,_tmpLeaseToken,_tmpLeaseUntilMs,_tmpNextAttemptAtMs);
          } else {
            _result = null;
          }
          // A null result means no row has this localId, whatever its protocol or state.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts rows across all deliveries and owners that are in state LEGACY_RECONCILIATION_REQUIRED.
  // For protocol 0 rows, no method in this class moves them out of that state, since markSyncState
  // and delete both require NONE.
  @Override
  public Object legacyReconciliationCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pending_proof_uploads WHERE reconciliationState = 'LEGACY_RECONCILIATION_REQUIRED'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns one row, so the result is the count and the 0 fallback is only
          // a guard.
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

  // Returns an empty list because every column is bound and read as a plain string, number or
  // NULL. No TypeConverter takes part in the bindings or readers above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
