package br.com.obnomex.logistica.data.local.dao;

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
import br.com.obnomex.logistica.data.local.entity.PackageEntity;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Integer;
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
public final class PackageDao_Impl implements PackageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PackageEntity> __insertionAdapterOfPackageEntity;

  private final EntityDeletionOrUpdateAdapter<PackageEntity> __updateAdapterOfPackageEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRouteMemberships;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PackageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackageEntity = new EntityInsertionAdapter<PackageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `packages` (`id`,`code`,`state`,`currentCustodianType`,`currentCustodianId`,`rowVersion`,`createdAtEpochMs`,`updatedAtEpochMs`,`currentRouteId`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PackageEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCode());
        }
        if (entity.getState() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getState());
        }
        if (entity.getCurrentCustodianType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCurrentCustodianType());
        }
        if (entity.getCurrentCustodianId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCurrentCustodianId());
        }
        statement.bindLong(6, entity.getRowVersion());
        statement.bindLong(7, entity.getCreatedAtEpochMs());
        statement.bindLong(8, entity.getUpdatedAtEpochMs());
        if (entity.getCurrentRouteId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCurrentRouteId());
        }
      }
    };
    this.__updateAdapterOfPackageEntity = new EntityDeletionOrUpdateAdapter<PackageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `packages` SET `id` = ?,`code` = ?,`state` = ?,`currentCustodianType` = ?,`currentCustodianId` = ?,`rowVersion` = ?,`createdAtEpochMs` = ?,`updatedAtEpochMs` = ?,`currentRouteId` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PackageEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getCode() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getCode());
        }
        if (entity.getState() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getState());
        }
        if (entity.getCurrentCustodianType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCurrentCustodianType());
        }
        if (entity.getCurrentCustodianId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCurrentCustodianId());
        }
        statement.bindLong(6, entity.getRowVersion());
        statement.bindLong(7, entity.getCreatedAtEpochMs());
        statement.bindLong(8, entity.getUpdatedAtEpochMs());
        if (entity.getCurrentRouteId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getCurrentRouteId());
        }
        if (entity.getId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteRouteMemberships = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM route_packages WHERE packageId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM packages WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM packages";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final PackageEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPackageEntity.insert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final PackageEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfPackageEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRouteMemberships(final String packageId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRouteMemberships.acquire();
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
          __preparedStmtOfDeleteRouteMemberships.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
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
          __preparedStmtOfDeleteById.release(_stmt);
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

  @Override
  public Flow<List<PackageEntity>> observeAll() {
    final String _sql = "SELECT * FROM packages ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<List<PackageEntity>>() {
      @Override
      @NonNull
      public List<PackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _item = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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
  public Object listAll(final Continuation<? super List<PackageEntity>> $completion) {
    final String _sql = "SELECT * FROM packages ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PackageEntity>>() {
      @Override
      @NonNull
      public List<PackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _item = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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

  @Override
  public Object findById(final String id, final Continuation<? super PackageEntity> $completion) {
    final String _sql = "SELECT * FROM packages WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PackageEntity>() {
      @Override
      @Nullable
      public PackageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final PackageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _result = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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

  @Override
  public Object findByCode(final String code,
      final Continuation<? super PackageEntity> $completion) {
    final String _sql = "SELECT * FROM packages WHERE code = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PackageEntity>() {
      @Override
      @Nullable
      public PackageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final PackageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _result = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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

  @Override
  public Object countByCode(final String code, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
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

  @Override
  public Flow<List<PackageEntity>> observeDriverPackages(final String driverId) {
    final String _sql = "SELECT * FROM packages WHERE currentCustodianId = ? ORDER BY updatedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<List<PackageEntity>>() {
      @Override
      @NonNull
      public List<PackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _item = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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
  public Flow<List<PackageEntity>> observeHubPendingPackages() {
    final String _sql = "SELECT * FROM packages WHERE state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA') ORDER BY updatedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<List<PackageEntity>>() {
      @Override
      @NonNull
      public List<PackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _item = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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
  public Flow<List<PackageEntity>> observeDeliveredPackages() {
    final String _sql = "SELECT * FROM packages WHERE state = 'ENTREGUE' AND (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') ORDER BY updatedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<List<PackageEntity>>() {
      @Override
      @NonNull
      public List<PackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfCurrentCustodianType = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianType");
          final int _cursorIndexOfCurrentCustodianId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentCustodianId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final int _cursorIndexOfCurrentRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "currentRouteId");
          final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCode;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmpCode = null;
            } else {
              _tmpCode = _cursor.getString(_cursorIndexOfCode);
            }
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpCurrentCustodianType;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianType)) {
              _tmpCurrentCustodianType = null;
            } else {
              _tmpCurrentCustodianType = _cursor.getString(_cursorIndexOfCurrentCustodianType);
            }
            final String _tmpCurrentCustodianId;
            if (_cursor.isNull(_cursorIndexOfCurrentCustodianId)) {
              _tmpCurrentCustodianId = null;
            } else {
              _tmpCurrentCustodianId = _cursor.getString(_cursorIndexOfCurrentCustodianId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            final String _tmpCurrentRouteId;
            if (_cursor.isNull(_cursorIndexOfCurrentRouteId)) {
              _tmpCurrentRouteId = null;
            } else {
              _tmpCurrentRouteId = _cursor.getString(_cursorIndexOfCurrentRouteId);
            }
            _item = new PackageEntity(_tmpId,_tmpCode,_tmpState,_tmpCurrentCustodianType,_tmpCurrentCustodianId,_tmpRowVersion,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs,_tmpCurrentRouteId);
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
  public Flow<Integer> observeDriverPendingCount(final String driverId) {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE currentCustodianId = ? AND state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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
  public Flow<Integer> observeHubPendingDeliveryCount() {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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
  public Flow<Integer> observeAwaitingActionCount() {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') AND state IN ('ENTREGUE','NAO_ENTREGUE')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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
  public Flow<Integer> observeDeliveredSinceCount(final long startOfDayEpochMs) {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') AND state IN ('ENTREGUE','NAO_ENTREGUE') AND updatedAtEpochMs >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startOfDayEpochMs);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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
  public Flow<Integer> observeAgencyCustodyCount() {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE currentCustodianType = 'AGENCY'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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
  public Flow<Integer> observeDriversCustodyCount() {
    final String _sql = "SELECT COUNT(*) FROM packages WHERE currentCustodianType = 'DRIVER' AND currentCustodianId IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"packages"}, new Callable<Integer>() {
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
