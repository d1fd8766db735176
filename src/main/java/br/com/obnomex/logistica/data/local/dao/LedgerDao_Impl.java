/*
 * Reads and writes rows of the ledger_entries table, turning each row into a LedgerEntryEntity of
 * nine columns or into small summary objects. Writes are suspend calls run through
 * CoroutinesRoom.execute inside an explicit transaction. Inserts and upserts use two insertion
 * adapters, and deletes use four shared prepared statements that each call borrows, binds, runs
 * and hands back. One-shot reads bind a RoomSQLiteQuery up front and release it after a single
 * cursor pass. The observe methods return Flows that re-run a query bound once whenever
 * ledger_entries changes, and release that query only in finalize.
 */
package br.com.obnomex.logistica.data.local.dao;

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

import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every field is final and set once in the constructor, so no method keeps state between calls;
 * each call carries its own bound query or borrows a shared statement for its duration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LedgerDao_Impl implements LedgerDao {
  // The one database that all statements, transactions and table-change tracking run against; the
  // adapters and shared statements below are tied to this same instance.
  private final RoomDatabase __db;

  // Uses INSERT OR ABORT, so a row that collides with an existing key fails with an exception
  // instead of overwriting, and the surrounding transaction in insert writes nothing.
  private final EntityInsertionAdapter<LedgerEntryEntity> __insertionAdapterOfLedgerEntryEntity;

  // Binds the same nine columns as the insert adapter but with INSERT OR REPLACE, so a colliding
  // row is swapped for the new values instead of raising an error.
  private final EntityInsertionAdapter<LedgerEntryEntity> __upsertionAdapterOfLedgerEntryEntity;

  // Each shared delete statement is borrowed with acquire and must be given back with release; the
  // delete methods release in an outer finally that runs once the transaction has ended.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDriverId;

  // Used only by deleteById; it matches the id column exactly, so an unknown id removes nothing.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Removes only the DELIVERY_EARNING and PNR_RESERVE rows of one package; rows of that package
  // with any other entryType stay in the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDeliveryEntriesByPackageId;

  // Removes every entry of one agency, whatever its driver or entry type.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAgency;

  // Builds the two adapters and four shared statements against the given database; each anonymous
  // subclass supplies only its SQL and, for the adapters, how an entity fills the placeholders.
  public LedgerDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLedgerEntryEntity = new EntityInsertionAdapter<LedgerEntryEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LedgerEntryEntity entity) {
        // Placeholder indexes start at 1 and must follow the column list in createQuery: id is 1
        // and createdAtEpochMs is 9. Swapping two string binds would store values in the wrong
        // columns with no error.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getAgencyId());
        statement.bindString(3, entity.getDriverId());
        statement.bindString(4, entity.getPackageId());
        statement.bindString(5, entity.getPackageCode());
        statement.bindString(6, entity.getEntryType());
        // amountCents is bound as a whole integer; every sum in this class adds these integers
        // directly, with no rounding inside SQL.
        statement.bindLong(7, entity.getAmountCents());
        statement.bindString(8, entity.getOperationId());
        statement.bindLong(9, entity.getCreatedAtEpochMs());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The column order in this list is what gives each bind index its meaning. Adding a column
        // means extending this list, the placeholders and bind together, or the counts no longer
        // match.
        return "INSERT OR ABORT INTO `ledger_entries` (`id`,`agencyId`,`driverId`,`packageId`,`packageCode`,`entryType`,`amountCents`,`operationId`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__upsertionAdapterOfLedgerEntryEntity = new EntityInsertionAdapter<LedgerEntryEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LedgerEntryEntity entity) {
        // Binding is identical to the insert adapter; only the conflict clause in createQuery
        // differs, so a change to the columns has to be made in both adapters.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getAgencyId());
        statement.bindString(3, entity.getDriverId());
        statement.bindString(4, entity.getPackageId());
        statement.bindString(5, entity.getPackageCode());
        statement.bindString(6, entity.getEntryType());
        statement.bindLong(7, entity.getAmountCents());
        statement.bindString(8, entity.getOperationId());
        statement.bindLong(9, entity.getCreatedAtEpochMs());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // On a unique-constraint collision SQLite deletes the old row and inserts the new one.
        // Calling upsert twice with the same key therefore leaves one row holding the second
        // call's values.
        return "INSERT OR REPLACE INTO `ledger_entries` (`id`,`agencyId`,`driverId`,`packageId`,`packageCode`,`entryType`,`amountCents`,`operationId`,`createdAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteByDriverId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The condition has no agencyId, so this removes the driver's entries in every agency.
        final String _query = "DELETE FROM ledger_entries WHERE driverId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ledger_entries WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDeliveryEntriesByPackageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The IN list names the same two entry types that the totals query and
        // listZeroAmountByAgency look at. The leading and trailing newlines and spaces are only
        // whitespace in the SQL text.
        final String _query = "\n"
                + "        DELETE FROM ledger_entries\n"
                + "        WHERE packageId = ?\n"
                + "          AND entryType IN ('DELIVERY_EARNING', 'PNR_RESERVE')\n"
                + "        ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAgency = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Used by deleteByAgency to clear an agency's whole ledger in one statement.
        final String _query = "DELETE FROM ledger_entries WHERE agencyId = ?";
        return _query;
      }
    };
  }

  // Runs on the write path (the true flag) and reports completion through $completion. A key
  // collision raised by the ABORT clause reaches the caller as an exception.
  @Override
  public Object insert(final LedgerEntryEntity entry, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // With the explicit transaction, a failing insert leaves nothing behind: endTransaction in
        // the finally rolls back unless setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          __insertionAdapterOfLedgerEntryEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction shape as insert but through the REPLACE adapter, so a colliding key
  // overwrites instead of failing.
  @Override
  public Object upsert(final LedgerEntryEntity entry, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfLedgerEntryEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspend delete of all entries of one driver in every agency, run inside a transaction on the
  // write path.
  @Override
  public Object deleteByDriverId(final String driverId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Borrows the shared compiled statement instead of compiling new SQL on each call; the
        // outer finally gives it back after the transaction ends, whether the delete succeeded or
        // threw.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDriverId.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, driverId);
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows is discarded, so to the caller deleting zero rows looks
            // the same as deleting many.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteByDriverId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes the single entry with this id through the shared statement, following the same
  // acquire, transaction and release pattern as deleteByDriverId.
  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears the DELIVERY_EARNING and PNR_RESERVE entries of one package. A package with none of
  // those types is left unchanged and the call still completes normally.
  @Override
  public Object deleteDeliveryEntriesByPackageId(final String packageId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDeliveryEntriesByPackageId.acquire();
        int _argIndex = 1;
        // The package id is the only parameter; the entry-type filter is fixed in the SQL text, so
        // it cannot be changed per call.
        _stmt.bindString(_argIndex, packageId);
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
          __preparedStmtOfDeleteDeliveryEntriesByPackageId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Removes an agency's whole ledger in one statement and one transaction, so observers see a
  // single change rather than one per row.
  @Override
  public Object deleteByAgency(final String agencyId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAgency.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, agencyId);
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
          __preparedStmtOfDeleteByAgency.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the entity whose operationId matches, or null through $completion when no row has it.
  @Override
  public Object findByOperationId(final String operationId,
      final Continuation<? super LedgerEntryEntity> $completion) {
    // LIMIT 1 with no ORDER BY: if several rows share an operationId, the query does not define
    // which one comes back.
    final String _sql = "SELECT * FROM ledger_entries WHERE operationId = ? LIMIT 1";
    // The query is acquired and bound here, outside the callable, and released in its finally
    // after one pass, so each call uses its query exactly once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, operationId);
    // The signal lets cancelling the calling coroutine interrupt a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no wrapping transaction; a single SELECT needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LedgerEntryEntity>() {
      @Override
      @Nullable
      public LedgerEntryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * returns columns in table order, so each position is looked up by name; a
          // missing column throws here instead of silently reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final LedgerEntryEntity _result;
          // Only the first row is mapped; an empty cursor makes the result null.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _result = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the query in finally frees both even when mapping a
          // row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Lists an agency's DELIVERY_EARNING and PNR_RESERVE entries whose amount is not positive.
  @Override
  public Object listZeroAmountByAgency(final String agencyId,
      final Continuation<? super List<LedgerEntryEntity>> $completion) {
    // The <= 0 test matches negative amounts as well as zero: entries of -50, 0 and 120 cents give
    // the first two. Entries of other types are left out whatever their amount.
    final String _sql = "SELECT * FROM ledger_entries WHERE agencyId = ? AND amountCents <= 0 AND entryType IN ('DELIVERY_EARNING', 'PNR_RESERVE')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LedgerEntryEntity>>() {
      @Override
      @NonNull
      public List<LedgerEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          // The list is sized from the row count, so no matches give an empty list, never null.
          final List<LedgerEntryEntity> _result = new ArrayList<LedgerEntryEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once. With no
          // ORDER BY, the order of the list is whatever SQLite returns.
          while (_cursor.moveToNext()) {
            final LedgerEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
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

  // Returns a cold Flow that runs the query when collected and again each time ledger_entries
  // changes through this database, emitting a new list each time.
  @Override
  public Flow<List<LedgerEntryEntity>> observeByAgency(final String agencyId) {
    final String _sql = "SELECT * FROM ledger_entries WHERE agencyId = ?";
    // The query is bound once and reused for every re-run of the callable, which is why it is not
    // released after each pass.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    // This table-name array is what triggers the re-runs; a query that also read another table
    // would need that name listed here, or changes to it would not re-emit.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ledger_entries"}, new Callable<List<LedgerEntryEntity>>() {
      @Override
      @NonNull
      public List<LedgerEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final List<LedgerEntryEntity> _result = new ArrayList<LedgerEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LedgerEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed, because the bound query must survive for the next emission.
          _cursor.close();
        }
      }

      // Releases the reused query when the garbage collector reclaims this callable, so the
      // release has no fixed moment tied to the end of collection.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot version of observeByAgency with the same SQL and mapping; here the query is released
  // in the finally after its single pass.
  @Override
  public Object listByAgency(final String agencyId,
      final Continuation<? super List<LedgerEntryEntity>> $completion) {
    final String _sql = "SELECT * FROM ledger_entries WHERE agencyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LedgerEntryEntity>>() {
      @Override
      @NonNull
      public List<LedgerEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final List<LedgerEntryEntity> _result = new ArrayList<LedgerEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LedgerEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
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

  // Emits one DriverLedgerAggregate per driver that has at least one entry in the agency,
  // recomputed after every change to ledger_entries.
  @Override
  public Flow<List<DriverLedgerAggregate>> observeAgencyDriverTotals(final String agencyId) {
    // Each CASE keeps the amounts of one type and zeroes the rest, so one scan yields both sums.
    // For a driver with DELIVERY_EARNING 500 and 300 on package A, 200 on package B, and
    // PNR_RESERVE 150 on A: grossCents is 1000, reserveCents is 150 and deliveredCount is 2, since
    // A counts once. Other types give NULL inside COUNT, and COUNT skips NULLs.
    final String _sql = "\n"
            + "        SELECT driverId AS driverId,\n"
            + "               COALESCE(SUM(CASE WHEN entryType='DELIVERY_EARNING' THEN amountCents ELSE 0 END), 0) AS grossCents,\n"
            + "               COALESCE(SUM(CASE WHEN entryType='PNR_RESERVE' THEN amountCents ELSE 0 END), 0) AS reserveCents,\n"
            + "               COUNT(DISTINCT CASE WHEN entryType='DELIVERY_EARNING' THEN packageId END) AS deliveredCount\n"
            + "        FROM ledger_entries\n"
            + "        WHERE agencyId = ?\n"
            + "        GROUP BY driverId\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ledger_entries"}, new Callable<List<DriverLedgerAggregate>>() {
      @Override
      @NonNull
      public List<DriverLedgerAggregate> call() throws Exception {
        // A driver with no entries in the agency forms no group, so it is missing from the list
        // rather than listed with zero totals.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions follow the SELECT list order
          final int _cursorIndexOfDriverId = 0;
          final int _cursorIndexOfGrossCents = 1;
          final int _cursorIndexOfReserveCents = 2;
          final int _cursorIndexOfDeliveredCount = 3;
          final List<DriverLedgerAggregate> _result = new ArrayList<DriverLedgerAggregate>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DriverLedgerAggregate _item;
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final long _tmpGrossCents;
            _tmpGrossCents = _cursor.getLong(_cursorIndexOfGrossCents);
            final long _tmpReserveCents;
            _tmpReserveCents = _cursor.getLong(_cursorIndexOfReserveCents);
            final int _tmpDeliveredCount;
            // Sums are read with getLong and the count with getInt, matching the long and int
            // values passed to the DriverLedgerAggregate constructor.
            _tmpDeliveredCount = _cursor.getInt(_cursorIndexOfDeliveredCount);
            _item = new DriverLedgerAggregate(_tmpDriverId,_tmpGrossCents,_tmpReserveCents,_tmpDeliveredCount);
            _result.add(_item);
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

  // Counts distinct packages with a DELIVERY_EARNING entry for a driver across all agencies; three
  // earning rows spread over two packages emit 2.
  @Override
  public Flow<Integer> observeDeliveredCount(final String driverId) {
    final String _sql = "\n"
            + "        SELECT COUNT(DISTINCT packageId) FROM ledger_entries\n"
            + "        WHERE driverId = ? AND entryType = 'DELIVERY_EARNING'\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, driverId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ledger_entries"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate with no GROUP BY returns one row even when nothing matches, and COUNT
          // then yields 0. The else branch only covers an empty cursor.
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

  // The type is bound as a parameter and compared exactly, so any entryType string can be summed.
  // A type with no rows for this driver emits 0.
  @Override
  public Flow<Long> observeSumByType(final String driverId, final String type) {
    // SUM over no rows is NULL in SQL, and COALESCE turns that into 0 so getLong reads a real
    // number. Rows of 200 and -50 give 150.
    final String _sql = "\n"
            + "        SELECT COALESCE(SUM(amountCents), 0) FROM ledger_entries\n"
            + "        WHERE driverId = ? AND entryType = ?\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, driverId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"ledger_entries"}, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final long _tmp;
            _tmp = _cursor.getLong(0);
            _result = _tmp;
          } else {
            _result = 0L;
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

  // Emits the earliest and latest createdAtEpochMs among a driver's DELIVERY_EARNING entries; with
  // a single entry both bounds are equal.
  @Override
  public Flow<LedgerDeliveryDateRange> observeDeliveryDateRange(final String driverId) {
    final String _sql = "\n"
            + "        SELECT MIN(createdAtEpochMs) AS minEpochMs, MAX(createdAtEpochMs) AS maxEpochMs\n"
            + "        FROM ledger_entries\n"
            + "        WHERE driverId = ? AND entryType = 'DELIVERY_EARNING'\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, driverId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ledger_entries"}, new Callable<LedgerDeliveryDateRange>() {
      @Override
      @Nullable
      public LedgerDeliveryDateRange call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final LedgerDeliveryDateRange _result;
          // The aggregate row exists even when nothing matches. In that case the Flow emits a
          // range whose two bounds are null, not a null range.
          if (_cursor.moveToFirst()) {
            final Long _tmpMinEpochMs;
            // isNull is checked first so that a missing bound stays null instead of being read as
            // a number.
            if (_cursor.isNull(0)) {
              _tmpMinEpochMs = null;
            } else {
              _tmpMinEpochMs = _cursor.getLong(0);
            }
            final Long _tmpMaxEpochMs;
            if (_cursor.isNull(1)) {
              _tmpMaxEpochMs = null;
            } else {
              _tmpMaxEpochMs = _cursor.getLong(1);
            }
            _result = new LedgerDeliveryDateRange(_tmpMinEpochMs,_tmpMaxEpochMs);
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

  // Like observeByAgency but filtered by driver, so entries from every agency of that driver are
  // included.
  @Override
  public Flow<List<LedgerEntryEntity>> observeByDriver(final String driverId) {
    final String _sql = "SELECT * FROM ledger_entries WHERE driverId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, driverId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ledger_entries"}, new Callable<List<LedgerEntryEntity>>() {
      @Override
      @NonNull
      public List<LedgerEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final List<LedgerEntryEntity> _result = new ArrayList<LedgerEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LedgerEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
            _result.add(_item);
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

  // Returns every entry of a package, of any type, including those that
  // deleteDeliveryEntriesByPackageId would leave in place.
  @Override
  public Object listByPackageId(final String packageId,
      final Continuation<? super List<LedgerEntryEntity>> $completion) {
    final String _sql = "SELECT * FROM ledger_entries WHERE packageId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, packageId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LedgerEntryEntity>>() {
      @Override
      @NonNull
      public List<LedgerEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEntryType = CursorUtil.getColumnIndexOrThrow(_cursor, "entryType");
          final int _cursorIndexOfAmountCents = CursorUtil.getColumnIndexOrThrow(_cursor, "amountCents");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final List<LedgerEntryEntity> _result = new ArrayList<LedgerEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LedgerEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final String _tmpDriverId;
            _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPackageCode;
            _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            final String _tmpEntryType;
            _tmpEntryType = _cursor.getString(_cursorIndexOfEntryType);
            final long _tmpAmountCents;
            _tmpAmountCents = _cursor.getLong(_cursorIndexOfAmountCents);
            final String _tmpOperationId;
            _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            _item = new LedgerEntryEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpEntryType,_tmpAmountCents,_tmpOperationId,_tmpCreatedAtEpochMs);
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

  // Empty because every column maps straight to a String or long that SQLite binds directly, so no
  // type converter is needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
