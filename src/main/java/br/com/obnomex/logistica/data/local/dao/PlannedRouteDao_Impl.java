package br.com.obnomex.logistica.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity;
import br.com.obnomex.logistica.data.local.entity.PlannedStopEntity;
import java.lang.Class;
import java.lang.Exception;
import java.lang.Float;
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
public final class PlannedRouteDao_Impl implements PlannedRouteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlannedRouteEntity> __insertionAdapterOfPlannedRouteEntity;

  private final EntityInsertionAdapter<PlannedStopEntity> __insertionAdapterOfPlannedStopEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStopsForRoute;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRoute;

  private final SharedSQLiteStatement __preparedStmtOfArchiveActiveForDriver;

  public PlannedRouteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlannedRouteEntity = new EntityInsertionAdapter<PlannedRouteEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `planned_routes` (`id`,`driverId`,`agencyId`,`name`,`status`,`objective`,`startLatitude`,`startLongitude`,`startLabel`,`totalDistanceKm`,`totalDurationMin`,`zoneId`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlannedRouteEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getDriverId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDriverId());
        }
        if (entity.getAgencyId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAgencyId());
        }
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatus());
        }
        if (entity.getObjective() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getObjective());
        }
        statement.bindDouble(7, entity.getStartLatitude());
        statement.bindDouble(8, entity.getStartLongitude());
        if (entity.getStartLabel() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getStartLabel());
        }
        statement.bindDouble(10, entity.getTotalDistanceKm());
        statement.bindDouble(11, entity.getTotalDurationMin());
        if (entity.getZoneId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getZoneId());
        }
        statement.bindLong(13, entity.getCreatedAtEpochMs());
        statement.bindLong(14, entity.getUpdatedAtEpochMs());
      }
    };
    this.__insertionAdapterOfPlannedStopEntity = new EntityInsertionAdapter<PlannedStopEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `planned_stops` (`id`,`plannedRouteId`,`sequenceIndex`,`label`,`latitude`,`longitude`,`externalStopNumber`,`address`,`postalCode`,`pixelX`,`pixelY`,`sourceImageUri`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PlannedStopEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getPlannedRouteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getPlannedRouteId());
        }
        statement.bindLong(3, entity.getSequenceIndex());
        if (entity.getLabel() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLabel());
        }
        statement.bindDouble(5, entity.getLatitude());
        statement.bindDouble(6, entity.getLongitude());
        if (entity.getExternalStopNumber() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getExternalStopNumber());
        }
        if (entity.getAddress() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getAddress());
        }
        if (entity.getPostalCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPostalCode());
        }
        if (entity.getPixelX() == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.getPixelX());
        }
        if (entity.getPixelY() == null) {
          statement.bindNull(11);
        } else {
          statement.bindDouble(11, entity.getPixelY());
        }
        if (entity.getSourceImageUri() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getSourceImageUri());
        }
      }
    };
    this.__preparedStmtOfDeleteStopsForRoute = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM planned_stops WHERE plannedRouteId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRoute = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM planned_routes WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfArchiveActiveForDriver = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE planned_routes SET status = 'ARCHIVED' WHERE driverId = ? AND status = 'ACTIVE'";
        return _query;
      }
    };
  }

  @Override
  public Object upsertRoute(final PlannedRouteEntity route,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlannedRouteEntity.insert(route);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertStops(final List<PlannedStopEntity> stops,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPlannedStopEntity.insert(stops);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object replaceStops(final String routeId, final List<PlannedStopEntity> stops,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> PlannedRouteDao.DefaultImpls.replaceStops(PlannedRouteDao_Impl.this, routeId, stops, __cont), $completion);
  }

  @Override
  public Object deleteStopsForRoute(final String routeId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStopsForRoute.acquire();
        int _argIndex = 1;
        if (routeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, routeId);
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
          __preparedStmtOfDeleteStopsForRoute.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRoute(final String routeId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRoute.acquire();
        int _argIndex = 1;
        if (routeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, routeId);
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
          __preparedStmtOfDeleteRoute.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object archiveActiveForDriver(final String driverId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfArchiveActiveForDriver.acquire();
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
          __preparedStmtOfArchiveActiveForDriver.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<PlannedRouteEntity> observeActiveForDriver(final String driverId) {
    final String _sql = "SELECT * FROM planned_routes WHERE driverId = ? AND status = 'ACTIVE' LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"planned_routes"}, new Callable<PlannedRouteEntity>() {
      @Override
      @Nullable
      public PlannedRouteEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfObjective = CursorUtil.getColumnIndexOrThrow(_cursor, "objective");
          final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLatitude");
          final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLongitude");
          final int _cursorIndexOfStartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "startLabel");
          final int _cursorIndexOfTotalDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDistanceKm");
          final int _cursorIndexOfTotalDurationMin = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMin");
          final int _cursorIndexOfZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final PlannedRouteEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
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
            final String _tmpObjective;
            if (_cursor.isNull(_cursorIndexOfObjective)) {
              _tmpObjective = null;
            } else {
              _tmpObjective = _cursor.getString(_cursorIndexOfObjective);
            }
            final double _tmpStartLatitude;
            _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
            final double _tmpStartLongitude;
            _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
            final String _tmpStartLabel;
            if (_cursor.isNull(_cursorIndexOfStartLabel)) {
              _tmpStartLabel = null;
            } else {
              _tmpStartLabel = _cursor.getString(_cursorIndexOfStartLabel);
            }
            final double _tmpTotalDistanceKm;
            _tmpTotalDistanceKm = _cursor.getDouble(_cursorIndexOfTotalDistanceKm);
            final double _tmpTotalDurationMin;
            _tmpTotalDurationMin = _cursor.getDouble(_cursorIndexOfTotalDurationMin);
            final String _tmpZoneId;
            if (_cursor.isNull(_cursorIndexOfZoneId)) {
              _tmpZoneId = null;
            } else {
              _tmpZoneId = _cursor.getString(_cursorIndexOfZoneId);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new PlannedRouteEntity(_tmpId,_tmpDriverId,_tmpAgencyId,_tmpName,_tmpStatus,_tmpObjective,_tmpStartLatitude,_tmpStartLongitude,_tmpStartLabel,_tmpTotalDistanceKm,_tmpTotalDurationMin,_tmpZoneId,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs);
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
  public Flow<List<PlannedRouteEntity>> observeByDriver(final String driverId) {
    final String _sql = "SELECT * FROM planned_routes WHERE driverId = ? ORDER BY updatedAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (driverId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, driverId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"planned_routes"}, new Callable<List<PlannedRouteEntity>>() {
      @Override
      @NonNull
      public List<PlannedRouteEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfObjective = CursorUtil.getColumnIndexOrThrow(_cursor, "objective");
          final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLatitude");
          final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLongitude");
          final int _cursorIndexOfStartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "startLabel");
          final int _cursorIndexOfTotalDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDistanceKm");
          final int _cursorIndexOfTotalDurationMin = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMin");
          final int _cursorIndexOfZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final List<PlannedRouteEntity> _result = new ArrayList<PlannedRouteEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlannedRouteEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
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
            final String _tmpObjective;
            if (_cursor.isNull(_cursorIndexOfObjective)) {
              _tmpObjective = null;
            } else {
              _tmpObjective = _cursor.getString(_cursorIndexOfObjective);
            }
            final double _tmpStartLatitude;
            _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
            final double _tmpStartLongitude;
            _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
            final String _tmpStartLabel;
            if (_cursor.isNull(_cursorIndexOfStartLabel)) {
              _tmpStartLabel = null;
            } else {
              _tmpStartLabel = _cursor.getString(_cursorIndexOfStartLabel);
            }
            final double _tmpTotalDistanceKm;
            _tmpTotalDistanceKm = _cursor.getDouble(_cursorIndexOfTotalDistanceKm);
            final double _tmpTotalDurationMin;
            _tmpTotalDurationMin = _cursor.getDouble(_cursorIndexOfTotalDurationMin);
            final String _tmpZoneId;
            if (_cursor.isNull(_cursorIndexOfZoneId)) {
              _tmpZoneId = null;
            } else {
              _tmpZoneId = _cursor.getString(_cursorIndexOfZoneId);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _item = new PlannedRouteEntity(_tmpId,_tmpDriverId,_tmpAgencyId,_tmpName,_tmpStatus,_tmpObjective,_tmpStartLatitude,_tmpStartLongitude,_tmpStartLabel,_tmpTotalDistanceKm,_tmpTotalDurationMin,_tmpZoneId,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs);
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
  public Flow<List<PlannedStopEntity>> observeStops(final String routeId) {
    final String _sql = "SELECT * FROM planned_stops WHERE plannedRouteId = ? ORDER BY sequenceIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"planned_stops"}, new Callable<List<PlannedStopEntity>>() {
      @Override
      @NonNull
      public List<PlannedStopEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlannedRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedRouteId");
          final int _cursorIndexOfSequenceIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceIndex");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfExternalStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStopNumber");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfPixelX = CursorUtil.getColumnIndexOrThrow(_cursor, "pixelX");
          final int _cursorIndexOfPixelY = CursorUtil.getColumnIndexOrThrow(_cursor, "pixelY");
          final int _cursorIndexOfSourceImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageUri");
          final List<PlannedStopEntity> _result = new ArrayList<PlannedStopEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlannedStopEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPlannedRouteId;
            if (_cursor.isNull(_cursorIndexOfPlannedRouteId)) {
              _tmpPlannedRouteId = null;
            } else {
              _tmpPlannedRouteId = _cursor.getString(_cursorIndexOfPlannedRouteId);
            }
            final int _tmpSequenceIndex;
            _tmpSequenceIndex = _cursor.getInt(_cursorIndexOfSequenceIndex);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpExternalStopNumber;
            if (_cursor.isNull(_cursorIndexOfExternalStopNumber)) {
              _tmpExternalStopNumber = null;
            } else {
              _tmpExternalStopNumber = _cursor.getString(_cursorIndexOfExternalStopNumber);
            }
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final Float _tmpPixelX;
            if (_cursor.isNull(_cursorIndexOfPixelX)) {
              _tmpPixelX = null;
            } else {
              _tmpPixelX = _cursor.getFloat(_cursorIndexOfPixelX);
            }
            final Float _tmpPixelY;
            if (_cursor.isNull(_cursorIndexOfPixelY)) {
              _tmpPixelY = null;
            } else {
              _tmpPixelY = _cursor.getFloat(_cursorIndexOfPixelY);
            }
            final String _tmpSourceImageUri;
            if (_cursor.isNull(_cursorIndexOfSourceImageUri)) {
              _tmpSourceImageUri = null;
            } else {
              _tmpSourceImageUri = _cursor.getString(_cursorIndexOfSourceImageUri);
            }
            _item = new PlannedStopEntity(_tmpId,_tmpPlannedRouteId,_tmpSequenceIndex,_tmpLabel,_tmpLatitude,_tmpLongitude,_tmpExternalStopNumber,_tmpAddress,_tmpPostalCode,_tmpPixelX,_tmpPixelY,_tmpSourceImageUri);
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
  public Object listStops(final String routeId,
      final Continuation<? super List<PlannedStopEntity>> $completion) {
    final String _sql = "SELECT * FROM planned_stops WHERE plannedRouteId = ? ORDER BY sequenceIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PlannedStopEntity>>() {
      @Override
      @NonNull
      public List<PlannedStopEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlannedRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedRouteId");
          final int _cursorIndexOfSequenceIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceIndex");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfExternalStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "externalStopNumber");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
          final int _cursorIndexOfPixelX = CursorUtil.getColumnIndexOrThrow(_cursor, "pixelX");
          final int _cursorIndexOfPixelY = CursorUtil.getColumnIndexOrThrow(_cursor, "pixelY");
          final int _cursorIndexOfSourceImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceImageUri");
          final List<PlannedStopEntity> _result = new ArrayList<PlannedStopEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PlannedStopEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpPlannedRouteId;
            if (_cursor.isNull(_cursorIndexOfPlannedRouteId)) {
              _tmpPlannedRouteId = null;
            } else {
              _tmpPlannedRouteId = _cursor.getString(_cursorIndexOfPlannedRouteId);
            }
            final int _tmpSequenceIndex;
            _tmpSequenceIndex = _cursor.getInt(_cursorIndexOfSequenceIndex);
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            final String _tmpExternalStopNumber;
            if (_cursor.isNull(_cursorIndexOfExternalStopNumber)) {
              _tmpExternalStopNumber = null;
            } else {
              _tmpExternalStopNumber = _cursor.getString(_cursorIndexOfExternalStopNumber);
            }
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpPostalCode;
            if (_cursor.isNull(_cursorIndexOfPostalCode)) {
              _tmpPostalCode = null;
            } else {
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
            }
            final Float _tmpPixelX;
            if (_cursor.isNull(_cursorIndexOfPixelX)) {
              _tmpPixelX = null;
            } else {
              _tmpPixelX = _cursor.getFloat(_cursorIndexOfPixelX);
            }
            final Float _tmpPixelY;
            if (_cursor.isNull(_cursorIndexOfPixelY)) {
              _tmpPixelY = null;
            } else {
              _tmpPixelY = _cursor.getFloat(_cursorIndexOfPixelY);
            }
            final String _tmpSourceImageUri;
            if (_cursor.isNull(_cursorIndexOfSourceImageUri)) {
              _tmpSourceImageUri = null;
            } else {
              _tmpSourceImageUri = _cursor.getString(_cursorIndexOfSourceImageUri);
            }
            _item = new PlannedStopEntity(_tmpId,_tmpPlannedRouteId,_tmpSequenceIndex,_tmpLabel,_tmpLatitude,_tmpLongitude,_tmpExternalStopNumber,_tmpAddress,_tmpPostalCode,_tmpPixelX,_tmpPixelY,_tmpSourceImageUri);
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
  public Object findById(final String id,
      final Continuation<? super PlannedRouteEntity> $completion) {
    final String _sql = "SELECT * FROM planned_routes WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PlannedRouteEntity>() {
      @Override
      @Nullable
      public PlannedRouteEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDriverId = CursorUtil.getColumnIndexOrThrow(_cursor, "driverId");
          final int _cursorIndexOfAgencyId = CursorUtil.getColumnIndexOrThrow(_cursor, "agencyId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfObjective = CursorUtil.getColumnIndexOrThrow(_cursor, "objective");
          final int _cursorIndexOfStartLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLatitude");
          final int _cursorIndexOfStartLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "startLongitude");
          final int _cursorIndexOfStartLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "startLabel");
          final int _cursorIndexOfTotalDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDistanceKm");
          final int _cursorIndexOfTotalDurationMin = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMin");
          final int _cursorIndexOfZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "zoneId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final PlannedRouteEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpDriverId;
            if (_cursor.isNull(_cursorIndexOfDriverId)) {
              _tmpDriverId = null;
            } else {
              _tmpDriverId = _cursor.getString(_cursorIndexOfDriverId);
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
            final String _tmpObjective;
            if (_cursor.isNull(_cursorIndexOfObjective)) {
              _tmpObjective = null;
            } else {
              _tmpObjective = _cursor.getString(_cursorIndexOfObjective);
            }
            final double _tmpStartLatitude;
            _tmpStartLatitude = _cursor.getDouble(_cursorIndexOfStartLatitude);
            final double _tmpStartLongitude;
            _tmpStartLongitude = _cursor.getDouble(_cursorIndexOfStartLongitude);
            final String _tmpStartLabel;
            if (_cursor.isNull(_cursorIndexOfStartLabel)) {
              _tmpStartLabel = null;
            } else {
              _tmpStartLabel = _cursor.getString(_cursorIndexOfStartLabel);
            }
            final double _tmpTotalDistanceKm;
            _tmpTotalDistanceKm = _cursor.getDouble(_cursorIndexOfTotalDistanceKm);
            final double _tmpTotalDurationMin;
            _tmpTotalDurationMin = _cursor.getDouble(_cursorIndexOfTotalDurationMin);
            final String _tmpZoneId;
            if (_cursor.isNull(_cursorIndexOfZoneId)) {
              _tmpZoneId = null;
            } else {
              _tmpZoneId = _cursor.getString(_cursorIndexOfZoneId);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new PlannedRouteEntity(_tmpId,_tmpDriverId,_tmpAgencyId,_tmpName,_tmpStatus,_tmpObjective,_tmpStartLatitude,_tmpStartLongitude,_tmpStartLabel,_tmpTotalDistanceKm,_tmpTotalDurationMin,_tmpZoneId,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs);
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
