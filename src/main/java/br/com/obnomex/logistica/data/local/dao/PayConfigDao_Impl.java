/*
 * Stores and reads pay configuration rows in the Room table pay_config, looked up by agencyId.
 * Writes go through one insertion adapter, which binds ten entity fields in a fixed order into an
 * INSERT OR REPLACE statement and runs it inside a transaction on a coroutine. Reads come in two
 * forms: a suspend one-shot lookup, and a Flow that reruns the same query whenever pay_config
 * changes. Both read paths map the first cursor row into a PayConfigEntity through its
 * ten-argument constructor, or yield null when no row matches. The database handle passed to the
 * constructor is the only shared state.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.obnomex.logistica.data.local.entity.PayConfigEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PayConfigDao_Impl implements PayConfigDao {
  // Used for every query, for the upsert's transaction, and for the invalidation tracking that
  // drives observeByAgency.
  private final RoomDatabase __db;

  // Built once per DAO instance; it pairs the INSERT statement text with the binding logic below.
  private final EntityInsertionAdapter<PayConfigEntity> __insertionAdapterOfPayConfigEntity;

  public PayConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPayConfigEntity = new EntityInsertionAdapter<PayConfigEntity>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PayConfigEntity entity) {
        // Bind indexes 1 to 10 must follow the column order in createQuery. Swapping two long
        // binds would silently store each value in the other's column, because SQLite does not
        // check column types here.
        statement.bindString(1, entity.getAgencyId());
        statement.bindLong(2, entity.getMlBaseCents());
        statement.bindLong(3, entity.getBonusPerDeliveryCents());
        statement.bindLong(4, entity.getSuccessTargetPermille());
        statement.bindLong(5, entity.getDeliveryEarningCents());
        statement.bindLong(6, entity.getPnrReserveCents());
        statement.bindLong(7, entity.getAnalysisDaysAfterClose());
        statement.bindString(8, entity.getPeriodType());
        statement.bindLong(9, entity.getPeriodStartDay());
        statement.bindLong(10, entity.getUpdatedAtEpochMs());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a conflict on a unique or primary-key constraint makes SQLite delete
        // the old row and insert the new one. A second upsert with the same key therefore
        // overwrites all ten columns instead of failing.
        return "INSERT OR REPLACE INTO `pay_config` (`agencyId`,`mlBaseCents`,`bonusPerDeliveryCents`,`successTargetPermille`,`deliveryEarningCents`,`pnrReserveCents`,`analysisDaysAfterClose`,`periodType`,`periodStartDay`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  @Override
  public Object upsert(final PayConfigEntity config, final Continuation<? super Unit> $completion) {
    // The true flag marks the work as transactional, and the callable runs off the caller's
    // thread. The Object return is the coroutine result, or a suspension marker until the write
    // finishes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The commit happens only if setTransactionSuccessful runs before endTransaction. If
        // insert throws, finally ends the transaction without that mark, so the write is rolled
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPayConfigEntity.insert(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object findByAgency(final String agencyId,
      final Continuation<? super PayConfigEntity> $completion) {
    // LIMIT 1 caps the read at one row. If several rows matched, only the first one SQLite returns
    // would be mapped.
    final String _sql = "SELECT * FROM pay_config WHERE agencyId = ? LIMIT 1";
    // Takes a pooled query object with one argument slot; it is handed back in the finally block
    // once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    // Handed to execute so that cancelling the calling coroutine can abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PayConfigEntity>() {
      @Override
      @Nullable
      public PayConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the column order produced by SELECT * does not matter. A
          // missing column, such as after a schema mismatch, throws instead of reading the wrong
          // index.
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfMlBaseCents = CursorUtil.getColumnIndexOrThrow(_cursor, "mlBaseCents");
          final int _cursorIndexOfBonusPerDeliveryCents = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusPerDeliveryCents");
          final int _cursorIndexOfSuccessTargetPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "successTargetPermille");
          final int _cursorIndexOfDeliveryEarningCents = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryEarningCents");
          final int _cursorIndexOfPnrReserveCents = CursorUtil.getColumnIndexOrThrow(_cursor, "pnrReserveCents");
          final int _cursorIndexOfAnalysisDaysAfterClose = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisDaysAfterClose");
          final int _cursorIndexOfPeriodType = CursorUtil.getColumnIndexOrThrow(_cursor, "periodType");
          final int _cursorIndexOfPeriodStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "periodStartDay");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final PayConfigEntity _result;
          // On an empty cursor moveToFirst returns false. findByAgency then completes with null
          // for an agency that has no stored configuration.
          if (_cursor.moveToFirst()) {
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final long _tmpMlBaseCents;
            _tmpMlBaseCents = _cursor.getLong(_cursorIndexOfMlBaseCents);
            final long _tmpBonusPerDeliveryCents;
            _tmpBonusPerDeliveryCents = _cursor.getLong(_cursorIndexOfBonusPerDeliveryCents);
            final int _tmpSuccessTargetPermille;
            // Read with getInt to match the int parameter of the entity constructor, even though
            // the upsert binds this field as a long.
            _tmpSuccessTargetPermille = _cursor.getInt(_cursorIndexOfSuccessTargetPermille);
            final long _tmpDeliveryEarningCents;
            _tmpDeliveryEarningCents = _cursor.getLong(_cursorIndexOfDeliveryEarningCents);
            final long _tmpPnrReserveCents;
            _tmpPnrReserveCents = _cursor.getLong(_cursorIndexOfPnrReserveCents);
            final int _tmpAnalysisDaysAfterClose;
            _tmpAnalysisDaysAfterClose = _cursor.getInt(_cursorIndexOfAnalysisDaysAfterClose);
            final String _tmpPeriodType;
            _tmpPeriodType = _cursor.getString(_cursorIndexOfPeriodType);
            final int _tmpPeriodStartDay;
            _tmpPeriodStartDay = _cursor.getInt(_cursorIndexOfPeriodStartDay);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new PayConfigEntity(_tmpAgencyId,_tmpMlBaseCents,_tmpBonusPerDeliveryCents,_tmpSuccessTargetPermille,_tmpDeliveryEarningCents,_tmpPnrReserveCents,_tmpAnalysisDaysAfterClose,_tmpPeriodType,_tmpPeriodStartDay,_tmpUpdatedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on both success and exception. The cursor is closed and the statement goes back
          // to the pool, so _statement must not be touched after this point.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<PayConfigEntity> observeByAgency(final String agencyId) {
    // Same query text as findByAgency; only the delivery differs.
    final String _sql = "SELECT * FROM pay_config WHERE agencyId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, agencyId);
    // Only pay_config is listed, so any write to that table, including upsert, reruns the callable
    // and emits a fresh value. Writes to other tables trigger nothing.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pay_config"}, new Callable<PayConfigEntity>() {
      @Override
      @Nullable
      public PayConfigEntity call() throws Exception {
        // Each emission opens a new cursor on the same bound statement, which stays valid across
        // reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfMlBaseCents = CursorUtil.getColumnIndexOrThrow(_cursor, "mlBaseCents");
          final int _cursorIndexOfBonusPerDeliveryCents = CursorUtil.getColumnIndexOrThrow(_cursor, "bonusPerDeliveryCents");
          final int _cursorIndexOfSuccessTargetPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "successTargetPermille");
          final int _cursorIndexOfDeliveryEarningCents = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryEarningCents");
          final int _cursorIndexOfPnrReserveCents = CursorUtil.getColumnIndexOrThrow(_cursor, "pnrReserveCents");
          final int _cursorIndexOfAnalysisDaysAfterClose = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisDaysAfterClose");
          final int _cursorIndexOfPeriodType = CursorUtil.getColumnIndexOrThrow(_cursor, "periodType");
          final int _cursorIndexOfPeriodStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "periodStartDay");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final PayConfigEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpAgencyId;
            _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            final long _tmpMlBaseCents;
            _tmpMlBaseCents = _cursor.getLong(_cursorIndexOfMlBaseCents);
            final long _tmpBonusPerDeliveryCents;
            _tmpBonusPerDeliveryCents = _cursor.getLong(_cursorIndexOfBonusPerDeliveryCents);
            final int _tmpSuccessTargetPermille;
            _tmpSuccessTargetPermille = _cursor.getInt(_cursorIndexOfSuccessTargetPermille);
            final long _tmpDeliveryEarningCents;
            _tmpDeliveryEarningCents = _cursor.getLong(_cursorIndexOfDeliveryEarningCents);
            final long _tmpPnrReserveCents;
            _tmpPnrReserveCents = _cursor.getLong(_cursorIndexOfPnrReserveCents);
            final int _tmpAnalysisDaysAfterClose;
            _tmpAnalysisDaysAfterClose = _cursor.getInt(_cursorIndexOfAnalysisDaysAfterClose);
            final String _tmpPeriodType;
            _tmpPeriodType = _cursor.getString(_cursorIndexOfPeriodType);
            final int _tmpPeriodStartDay;
            _tmpPeriodStartDay = _cursor.getInt(_cursorIndexOfPeriodStartDay);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new PayConfigEntity(_tmpAgencyId,_tmpMlBaseCents,_tmpBonusPerDeliveryCents,_tmpSuccessTargetPermille,_tmpDeliveryEarningCents,_tmpPnrReserveCents,_tmpAnalysisDaysAfterClose,_tmpPeriodType,_tmpPeriodStartDay,_tmpUpdatedAtEpochMs);
          } else {
            _result = null;
          }
          // The Flow emits null while no row exists for this agency, for example before the first
          // upsert, and emits the entity once one is written.
          return _result;
        } finally {
          // Only the cursor is closed here, because the statement is reused on every rerun of the
          // callable.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable object is finalized, since the Flow may
        // query any number of times before then.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list because every column maps straight to String, long or int, so no type
    // converter is needed.
    return Collections.emptyList();
  }
}
