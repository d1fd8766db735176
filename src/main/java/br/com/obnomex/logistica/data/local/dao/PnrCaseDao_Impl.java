package br.com.obnomex.logistica.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
import java.lang.Long;
import java.lang.Object;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import javax.annotation.processing.Generated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class PnrCaseDao_Impl implements PnrCaseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PnrCaseEntity> __insertionAdapterOfPnrCaseEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByDriver;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAgency;

  public PnrCaseDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPnrCaseEntity = new EntityInsertionAdapter<PnrCaseEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `pnr_cases` (`id`,`agencyId`,`driverId`,`packageId`,`packageCode`,`status`,`reason`,`productValueCents`,`deliverySnapshotJson`,`faultDriverId`,`openedAtEpochMs`,`confirmedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PnrCaseEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getAgencyId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAgencyId());
        }
        if (entity.getDriverId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDriverId());
        }
        if (entity.getPackageId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPackageId());
        }
        if (entity.getPackageCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPackageCode());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getStatus());
        }
        if (entity.getReason() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getReason());
        }
        statement.bindLong(8, entity.getProductValueCents());
        if (entity.getDeliverySnapshotJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDeliverySnapshotJson());
        }
        if (entity.getFaultDriverId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getFaultDriverId());
        }
        statement.bindLong(11, entity.getOpenedAtEpochMs());
        if (entity.getConfirmedAtEpochMs() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getConfirmedAtEpochMs());
        }
      }
    };
    this.__preparedStmtOfDeleteByPackageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pnr_cases WHERE packageId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDriver = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pnr_cases WHERE driverId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAgency = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM pnr_cases WHERE agencyId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsertAll(final List<PnrCaseEntity> entries,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPnrCaseEntity.insert(entries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByPackageId(final String packageId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPackageId.acquire();
        int _argIndex = 1;
        if (packageId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, packageId);
        }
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
          __preparedStmtOfDeleteByPackageId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByDriver(final String driverId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDriver.acquire();
        int _argIndex = 1;
        if (driverId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, driverId);
        }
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
          __preparedStmtOfDeleteByDriver.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByAgency(final String agencyId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAgency.acquire();
        int _argIndex = 1;
        if (agencyId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, agencyId);
        }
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

  @Override
  public Flow<List<PnrCaseEntity>> observeByDriver(final String driverId) {
    final String _sql = "SELECT * FROM pnr_cases WHERE driverId = ? ORDER BY openedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pnr_cases"}, new Callable<List<PnrCaseEntity>>() {
      @Override
      @NonNull
      public List<PnrCaseEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfProductValueCents = CursorUtil.getColumnIndexOrThrow(_cursor, "productValueCents");
          final int _cursorIndexOfDeliverySnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverySnapshotJson");
          final int _cursorIndexOfFaultDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "faultDriverId");
          final int _cursorIndexOfOpenedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "openedAtEpochMs");
          final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
          final List<PnrCaseEntity> _result = new ArrayList<PnrCaseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PnrCaseEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpAgencyId;
            if (_cursor.isNull(_cursorIndexOfAgencyId)) {
              _tmpAgencyId = null;
            } else {
              _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpPackageId;
            if (_cursor.isNull(_cursorIndexOfPackageId)) {
              _tmpPackageId = null;
            } else {
              _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            }
            final String _tmpPackageCode;
            if (_cursor.isNull(_cursorIndexOfPackageCode)) {
              _tmpPackageCode = null;
            } else {
              _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpProductValueCents;
            _tmpProductValueCents = _cursor.getLong(_cursorIndexOfProductValueCents);
            final String _tmpDeliverySnapshotJson;
            if (_cursor.isNull(_cursorIndexOfDeliverySnapshotJson)) {
              _tmpDeliverySnapshotJson = null;
            } else {
              _tmpDeliverySnapshotJson = _cursor.getString(_cursorIndexOfDeliverySnapshotJson);
            }
            final String _tmpFaultDriverId;
            if (_cursor.isNull(_cursorIndexOfFaultDriverId)) {
              _tmpFaultDriverId = null;
            } else {
              _tmpFaultDriverId = _cursor.getString(_cursorIndexOfFaultDriverId);
            }
            final long _tmpOpenedAtEpochMs;
            _tmpOpenedAtEpochMs = _cursor.getLong(_cursorIndexOfOpenedAtEpochMs);
            final Long _tmpConfirmedAtEpochMs;
            if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
              _tmpConfirmedAtEpochMs = null;
            } else {
              _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
            }
            _item = new PnrCaseEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpStatus,_tmpReason,_tmpProductValueCents,_tmpDeliverySnapshotJson,_tmpFaultDriverId,_tmpOpenedAtEpochMs,_tmpConfirmedAtEpochMs);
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

  @Override
  public Flow<List<PnrCaseEntity>> observeByAgency(final String agencyId) {
    final String _sql = "SELECT * FROM pnr_cases WHERE agencyId = ? ORDER BY openedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (agencyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, agencyId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pnr_cases"}, new Callable<List<PnrCaseEntity>>() {
      @Override
      @NonNull
      public List<PnrCaseEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfProductValueCents = CursorUtil.getColumnIndexOrThrow(_cursor, "productValueCents");
          final int _cursorIndexOfDeliverySnapshotJson = CursorUtil.getColumnIndexOrThrow(_cursor, "deliverySnapshotJson");
          final int _cursorIndexOfFaultDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "faultDriverId");
          final int _cursorIndexOfOpenedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "openedAtEpochMs");
          final int _cursorIndexOfConfirmedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmedAtEpochMs");
          final List<PnrCaseEntity> _result = new ArrayList<PnrCaseEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PnrCaseEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpAgencyId;
            if (_cursor.isNull(_cursorIndexOfAgencyId)) {
              _tmpAgencyId = null;
            } else {
              _tmpAgencyId = _cursor.getString(_cursorIndexOfAgencyId);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
            }
            final String _tmpPackageId;
            if (_cursor.isNull(_cursorIndexOfPackageId)) {
              _tmpPackageId = null;
            } else {
              _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            }
            final String _tmpPackageCode;
            if (_cursor.isNull(_cursorIndexOfPackageCode)) {
              _tmpPackageCode = null;
            } else {
              _tmpPackageCode = _cursor.getString(_cursorIndexOfPackageCode);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpProductValueCents;
            _tmpProductValueCents = _cursor.getLong(_cursorIndexOfProductValueCents);
            final String _tmpDeliverySnapshotJson;
            if (_cursor.isNull(_cursorIndexOfDeliverySnapshotJson)) {
              _tmpDeliverySnapshotJson = null;
            } else {
              _tmpDeliverySnapshotJson = _cursor.getString(_cursorIndexOfDeliverySnapshotJson);
            }
            final String _tmpFaultDriverId;
            if (_cursor.isNull(_cursorIndexOfFaultDriverId)) {
              _tmpFaultDriverId = null;
            } else {
              _tmpFaultDriverId = _cursor.getString(_cursorIndexOfFaultDriverId);
            }
            final long _tmpOpenedAtEpochMs;
            _tmpOpenedAtEpochMs = _cursor.getLong(_cursorIndexOfOpenedAtEpochMs);
            final Long _tmpConfirmedAtEpochMs;
            if (_cursor.isNull(_cursorIndexOfConfirmedAtEpochMs)) {
              _tmpConfirmedAtEpochMs = null;
            } else {
              _tmpConfirmedAtEpochMs = _cursor.getLong(_cursorIndexOfConfirmedAtEpochMs);
            }
            _item = new PnrCaseEntity(_tmpId,_tmpAgencyId,_tmpDriverId,_tmpPackageId,_tmpPackageCode,_tmpStatus,_tmpReason,_tmpProductValueCents,_tmpDeliverySnapshotJson,_tmpFaultDriverId,_tmpOpenedAtEpochMs,_tmpConfirmedAtEpochMs);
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

  @Override
  public Flow<Integer> observeOpenCount(final String agencyId) {
    final String _sql = "SELECT COUNT(*) FROM pnr_cases WHERE agencyId = ? AND status = 'OPEN'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (agencyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, agencyId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"pnr_cases"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  @Override
  public Object countOpenByPackageId(final String packageId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM pnr_cases WHERE packageId = ? AND status = 'OPEN'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
