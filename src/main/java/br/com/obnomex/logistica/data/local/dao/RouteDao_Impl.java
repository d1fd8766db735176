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
import br.com.obnomex.logistica.data.local.entity.RouteEntity;
import br.com.obnomex.logistica.data.local.entity.RoutePackageEntity;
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
public final class RouteDao_Impl implements RouteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RouteEntity> __insertionAdapterOfRouteEntity;

  private final EntityInsertionAdapter<RoutePackageEntity> __insertionAdapterOfRoutePackageEntity;

  private final EntityDeletionOrUpdateAdapter<RouteEntity> __updateAdapterOfRouteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMembershipsByPackageId;

  public RouteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteEntity = new EntityInsertionAdapter<RouteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `routes` (`id`,`agencyId`,`name`,`status`,`createdAtEpochMs`,`createdByUserId`,`closedAtEpochMs`,`closedByUserId`,`assignedDriverId`,`rowVersion`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RouteEntity entity) {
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
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStatus());
        }
        statement.bindLong(5, entity.getCreatedAtEpochMs());
        if (entity.getCreatedByUserId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreatedByUserId());
        }
        if (entity.getClosedAtEpochMs() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getClosedAtEpochMs());
        }
        if (entity.getClosedByUserId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getClosedByUserId());
        }
        if (entity.getAssignedDriverId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAssignedDriverId());
        }
        statement.bindLong(10, entity.getRowVersion());
      }
    };
    this.__insertionAdapterOfRoutePackageEntity = new EntityInsertionAdapter<RoutePackageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `route_packages` (`routeId`,`packageId`,`packageCode`,`includedAtEpochMs`,`includedByUserId`,`removedAtEpochMs`,`removedByUserId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RoutePackageEntity entity) {
        if (entity.getRouteId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRouteId());
        }
        if (entity.getPackageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPackageId());
        }
        if (entity.getPackageCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPackageCode());
        }
        statement.bindLong(4, entity.getIncludedAtEpochMs());
        if (entity.getIncludedByUserId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getIncludedByUserId());
        }
        if (entity.getRemovedAtEpochMs() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getRemovedAtEpochMs());
        }
        if (entity.getRemovedByUserId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getRemovedByUserId());
        }
      }
    };
    this.__updateAdapterOfRouteEntity = new EntityDeletionOrUpdateAdapter<RouteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `routes` SET `id` = ?,`agencyId` = ?,`name` = ?,`status` = ?,`createdAtEpochMs` = ?,`createdByUserId` = ?,`closedAtEpochMs` = ?,`closedByUserId` = ?,`assignedDriverId` = ?,`rowVersion` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RouteEntity entity) {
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
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getStatus());
        }
        statement.bindLong(5, entity.getCreatedAtEpochMs());
        if (entity.getCreatedByUserId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCreatedByUserId());
        }
        if (entity.getClosedAtEpochMs() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getClosedAtEpochMs());
        }
        if (entity.getClosedByUserId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getClosedByUserId());
        }
        if (entity.getAssignedDriverId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAssignedDriverId());
        }
        statement.bindLong(10, entity.getRowVersion());
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteMembershipsByPackageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM route_packages WHERE packageId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final RouteEntity route, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRouteEntity.insert(route);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertMembership(final RoutePackageEntity membership,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRoutePackageEntity.insert(membership);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final RouteEntity route, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfRouteEntity.handle(route);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteMembershipsByPackageId(final String packageId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMembershipsByPackageId.acquire();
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
          __preparedStmtOfDeleteMembershipsByPackageId.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RouteEntity>> observeByAgency(final String agencyId) {
    final String _sql = "SELECT * FROM routes WHERE agencyId = ? ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (agencyId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, agencyId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"routes"}, new Callable<List<RouteEntity>>() {
      @Override
      @NonNull
      public List<RouteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfCreatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserId");
          final int _cursorIndexOfClosedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "closedAtEpochMs");
          final int _cursorIndexOfClosedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "closedByUserId");
          final int _cursorIndexOfAssignedDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedDriverId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final List<RouteEntity> _result = new ArrayList<RouteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RouteEntity _item;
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final String _tmpCreatedByUserId;
            if (_cursor.isNull(_cursorIndexOfCreatedByUserId)) {
              _tmpCreatedByUserId = null;
            } else {
              _tmpCreatedByUserId = _cursor.getString(_cursorIndexOfCreatedByUserId);
            }
            final Long _tmpClosedAtEpochMs;
            if (_cursor.isNull(_cursorIndexOfClosedAtEpochMs)) {
              _tmpClosedAtEpochMs = null;
            } else {
              _tmpClosedAtEpochMs = _cursor.getLong(_cursorIndexOfClosedAtEpochMs);
            }
            final String _tmpClosedByUserId;
            if (_cursor.isNull(_cursorIndexOfClosedByUserId)) {
              _tmpClosedByUserId = null;
            } else {
              _tmpClosedByUserId = _cursor.getString(_cursorIndexOfClosedByUserId);
            }
            final String _tmpAssignedDriverId;
            if (_cursor.isNull(_cursorIndexOfAssignedDriverId)) {
              _tmpAssignedDriverId = null;
            } else {
              _tmpAssignedDriverId = _cursor.getString(_cursorIndexOfAssignedDriverId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            _item = new RouteEntity(_tmpId,_tmpAgencyId,_tmpName,_tmpStatus,_tmpCreatedAtEpochMs,_tmpCreatedByUserId,_tmpClosedAtEpochMs,_tmpClosedByUserId,_tmpAssignedDriverId,_tmpRowVersion);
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
  public Object findById(final String id, final Continuation<? super RouteEntity> $completion) {
    final String _sql = "SELECT * FROM routes WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RouteEntity>() {
      @Override
      @Nullable
      public RouteEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfCreatedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createdByUserId");
          final int _cursorIndexOfClosedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "closedAtEpochMs");
          final int _cursorIndexOfClosedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "closedByUserId");
          final int _cursorIndexOfAssignedDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedDriverId");
          final int _cursorIndexOfRowVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "rowVersion");
          final RouteEntity _result;
          if (_cursor.moveToFirst()) {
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
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final String _tmpCreatedByUserId;
            if (_cursor.isNull(_cursorIndexOfCreatedByUserId)) {
              _tmpCreatedByUserId = null;
            } else {
              _tmpCreatedByUserId = _cursor.getString(_cursorIndexOfCreatedByUserId);
            }
            final Long _tmpClosedAtEpochMs;
            if (_cursor.isNull(_cursorIndexOfClosedAtEpochMs)) {
              _tmpClosedAtEpochMs = null;
            } else {
              _tmpClosedAtEpochMs = _cursor.getLong(_cursorIndexOfClosedAtEpochMs);
            }
            final String _tmpClosedByUserId;
            if (_cursor.isNull(_cursorIndexOfClosedByUserId)) {
              _tmpClosedByUserId = null;
            } else {
              _tmpClosedByUserId = _cursor.getString(_cursorIndexOfClosedByUserId);
            }
            final String _tmpAssignedDriverId;
            if (_cursor.isNull(_cursorIndexOfAssignedDriverId)) {
              _tmpAssignedDriverId = null;
            } else {
              _tmpAssignedDriverId = _cursor.getString(_cursorIndexOfAssignedDriverId);
            }
            final long _tmpRowVersion;
            _tmpRowVersion = _cursor.getLong(_cursorIndexOfRowVersion);
            _result = new RouteEntity(_tmpId,_tmpAgencyId,_tmpName,_tmpStatus,_tmpCreatedAtEpochMs,_tmpCreatedByUserId,_tmpClosedAtEpochMs,_tmpClosedByUserId,_tmpAssignedDriverId,_tmpRowVersion);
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
  public Object listActivePackages(final String routeId,
      final Continuation<? super List<RoutePackageEntity>> $completion) {
    final String _sql = "SELECT * FROM route_packages WHERE routeId = ? AND removedAtEpochMs IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RoutePackageEntity>>() {
      @Override
      @NonNull
      public List<RoutePackageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfIncludedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "includedAtEpochMs");
          final int _cursorIndexOfIncludedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "includedByUserId");
          final int _cursorIndexOfRemovedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "removedAtEpochMs");
          final int _cursorIndexOfRemovedByUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "removedByUserId");
          final List<RoutePackageEntity> _result = new ArrayList<RoutePackageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RoutePackageEntity _item;
            final String _tmpRouteId;
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _tmpRouteId = null;
            } else {
              _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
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
            final long _tmpIncludedAtEpochMs;
            _tmpIncludedAtEpochMs = _cursor.getLong(_cursorIndexOfIncludedAtEpochMs);
            final String _tmpIncludedByUserId;
            if (_cursor.isNull(_cursorIndexOfIncludedByUserId)) {
              _tmpIncludedByUserId = null;
            } else {
              _tmpIncludedByUserId = _cursor.getString(_cursorIndexOfIncludedByUserId);
            }
            final Long _tmpRemovedAtEpochMs;
            if (_cursor.isNull(_cursorIndexOfRemovedAtEpochMs)) {
              _tmpRemovedAtEpochMs = null;
            } else {
              _tmpRemovedAtEpochMs = _cursor.getLong(_cursorIndexOfRemovedAtEpochMs);
            }
            final String _tmpRemovedByUserId;
            if (_cursor.isNull(_cursorIndexOfRemovedByUserId)) {
              _tmpRemovedByUserId = null;
            } else {
              _tmpRemovedByUserId = _cursor.getString(_cursorIndexOfRemovedByUserId);
            }
            _item = new RoutePackageEntity(_tmpRouteId,_tmpPackageId,_tmpPackageCode,_tmpIncludedAtEpochMs,_tmpIncludedByUserId,_tmpRemovedAtEpochMs,_tmpRemovedByUserId);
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
  public Flow<Integer> observeActivePackageCount(final String routeId) {
    final String _sql = "SELECT COUNT(*) FROM route_packages WHERE routeId = ? AND removedAtEpochMs IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"route_packages"}, new Callable<Integer>() {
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
  public Object countActivePackages(final String routeId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM route_packages WHERE routeId = ? AND removedAtEpochMs IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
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
