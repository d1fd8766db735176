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
import br.com.obnomex.logistica.data.local.entity.RouteEventEntity;
import java.lang.Class;
import java.lang.Exception;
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
public final class RouteEventDao_Impl implements RouteEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RouteEventEntity> __insertionAdapterOfRouteEventEntity;

  public RouteEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteEventEntity = new EntityInsertionAdapter<RouteEventEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `route_events` (`id`,`routeId`,`eventType`,`previousStatus`,`newStatus`,`actorUserId`,`deviceId`,`operationId`,`createdAtEpochMs`,`metadataJson`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RouteEventEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getRouteId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRouteId());
        }
        if (entity.getEventType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEventType());
        }
        if (entity.getPreviousStatus() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPreviousStatus());
        }
        if (entity.getNewStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNewStatus());
        }
        if (entity.getActorUserId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getActorUserId());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDeviceId());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getOperationId());
        }
        statement.bindLong(9, entity.getCreatedAtEpochMs());
        if (entity.getMetadataJson() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getMetadataJson());
        }
      }
    };
  }

  @Override
  public Object insert(final RouteEventEntity event, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRouteEventEntity.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<RouteEventEntity>> observeTimeline(final String routeId) {
    final String _sql = "SELECT * FROM route_events WHERE routeId = ? ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"route_events"}, new Callable<List<RouteEventEntity>>() {
      @Override
      @NonNull
      public List<RouteEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "previousStatus");
          final int _cursorIndexOfNewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "newStatus");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final List<RouteEventEntity> _result = new ArrayList<RouteEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RouteEventEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpRouteId;
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _tmpRouteId = null;
            } else {
              _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
            }
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousStatus;
            if (_cursor.isNull(_cursorIndexOfPreviousStatus)) {
              _tmpPreviousStatus = null;
            } else {
              _tmpPreviousStatus = _cursor.getString(_cursorIndexOfPreviousStatus);
            }
            final String _tmpNewStatus;
            if (_cursor.isNull(_cursorIndexOfNewStatus)) {
              _tmpNewStatus = null;
            } else {
              _tmpNewStatus = _cursor.getString(_cursorIndexOfNewStatus);
            }
            final String _tmpActorUserId;
            if (_cursor.isNull(_cursorIndexOfActorUserId)) {
              _tmpActorUserId = null;
            } else {
              _tmpActorUserId = _cursor.getString(_cursorIndexOfActorUserId);
            }
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            final String _tmpOperationId;
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _tmpOperationId = null;
            } else {
              _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final String _tmpMetadataJson;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadataJson = null;
            } else {
              _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _item = new RouteEventEntity(_tmpId,_tmpRouteId,_tmpEventType,_tmpPreviousStatus,_tmpNewStatus,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
  public Object findByOperationId(final String operationId,
      final Continuation<? super RouteEventEntity> $completion) {
    final String _sql = "SELECT * FROM route_events WHERE operationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (operationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operationId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RouteEventEntity>() {
      @Override
      @Nullable
      public RouteEventEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "routeId");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "previousStatus");
          final int _cursorIndexOfNewStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "newStatus");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final RouteEventEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpRouteId;
            if (_cursor.isNull(_cursorIndexOfRouteId)) {
              _tmpRouteId = null;
            } else {
              _tmpRouteId = _cursor.getString(_cursorIndexOfRouteId);
            }
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousStatus;
            if (_cursor.isNull(_cursorIndexOfPreviousStatus)) {
              _tmpPreviousStatus = null;
            } else {
              _tmpPreviousStatus = _cursor.getString(_cursorIndexOfPreviousStatus);
            }
            final String _tmpNewStatus;
            if (_cursor.isNull(_cursorIndexOfNewStatus)) {
              _tmpNewStatus = null;
            } else {
              _tmpNewStatus = _cursor.getString(_cursorIndexOfNewStatus);
            }
            final String _tmpActorUserId;
            if (_cursor.isNull(_cursorIndexOfActorUserId)) {
              _tmpActorUserId = null;
            } else {
              _tmpActorUserId = _cursor.getString(_cursorIndexOfActorUserId);
            }
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            final String _tmpOperationId;
            if (_cursor.isNull(_cursorIndexOfOperationId)) {
              _tmpOperationId = null;
            } else {
              _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
            }
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final String _tmpMetadataJson;
            if (_cursor.isNull(_cursorIndexOfMetadataJson)) {
              _tmpMetadataJson = null;
            } else {
              _tmpMetadataJson = _cursor.getString(_cursorIndexOfMetadataJson);
            }
            _result = new RouteEventEntity(_tmpId,_tmpRouteId,_tmpEventType,_tmpPreviousStatus,_tmpNewStatus,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
