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
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity;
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
public final class PackageEventDao_Impl implements PackageEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PackageEventEntity> __insertionAdapterOfPackageEventEntity;

  private final EntityInsertionAdapter<PackageEventEntity> __insertionAdapterOfPackageEventEntity_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCreatedAtByOperationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPackageId;

  public PackageEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackageEventEntity = new EntityInsertionAdapter<PackageEventEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `package_events` (`id`,`packageId`,`packageCode`,`eventType`,`previousState`,`newState`,`actorUserId`,`deviceId`,`operationId`,`createdAtEpochMs`,`metadataJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PackageEventEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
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
        if (entity.getEventType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEventType());
        }
        if (entity.getPreviousState() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPreviousState());
        }
        if (entity.getNewState() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNewState());
        }
        if (entity.getActorUserId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getActorUserId());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeviceId());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOperationId());
        }
        statement.bindLong(10, entity.getCreatedAtEpochMs());
        if (entity.getMetadataJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMetadataJson());
        }
      }
    };
    this.__insertionAdapterOfPackageEventEntity_1 = new EntityInsertionAdapter<PackageEventEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `package_events` (`id`,`packageId`,`packageCode`,`eventType`,`previousState`,`newState`,`actorUserId`,`deviceId`,`operationId`,`createdAtEpochMs`,`metadataJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PackageEventEntity entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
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
        if (entity.getEventType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getEventType());
        }
        if (entity.getPreviousState() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPreviousState());
        }
        if (entity.getNewState() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNewState());
        }
        if (entity.getActorUserId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getActorUserId());
        }
        if (entity.getDeviceId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDeviceId());
        }
        if (entity.getOperationId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getOperationId());
        }
        statement.bindLong(10, entity.getCreatedAtEpochMs());
        if (entity.getMetadataJson() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getMetadataJson());
        }
      }
    };
    this.__preparedStmtOfUpdateCreatedAtByOperationId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE package_events SET createdAtEpochMs = ? WHERE operationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM package_events";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPackageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM package_events WHERE packageId = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final PackageEventEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPackageEventEntity.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertIgnore(final PackageEventEntity event,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPackageEventEntity_1.insert(event);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateCreatedAtByOperationId(final String operationId, final long createdAtEpochMs,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCreatedAtByOperationId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, createdAtEpochMs);
        _argIndex = 2;
        if (operationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, operationId);
        }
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
          __preparedStmtOfUpdateCreatedAtByOperationId.release(_stmt);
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
  public Flow<List<PackageEventEntity>> observeTimeline(final String packageId) {
    final String _sql = "SELECT * FROM package_events WHERE packageId = ? ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[] {"package_events"}, new Callable<List<PackageEventEntity>>() {
      @Override
      @NonNull
      public List<PackageEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousState = CursorUtil.getColumnIndexOrThrow(_cursor, "previousState");
          final int _cursorIndexOfNewState = CursorUtil.getColumnIndexOrThrow(_cursor, "newState");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final List<PackageEventEntity> _result = new ArrayList<PackageEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEventEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousState;
            if (_cursor.isNull(_cursorIndexOfPreviousState)) {
              _tmpPreviousState = null;
            } else {
              _tmpPreviousState = _cursor.getString(_cursorIndexOfPreviousState);
            }
            final String _tmpNewState;
            if (_cursor.isNull(_cursorIndexOfNewState)) {
              _tmpNewState = null;
            } else {
              _tmpNewState = _cursor.getString(_cursorIndexOfNewState);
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
            _item = new PackageEventEntity(_tmpId,_tmpPackageId,_tmpPackageCode,_tmpEventType,_tmpPreviousState,_tmpNewState,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
  public Object listByPackageIdDesc(final String packageId,
      final Continuation<? super List<PackageEventEntity>> $completion) {
    final String _sql = "SELECT * FROM package_events WHERE packageId = ? ORDER BY createdAtEpochMs DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PackageEventEntity>>() {
      @Override
      @NonNull
      public List<PackageEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousState = CursorUtil.getColumnIndexOrThrow(_cursor, "previousState");
          final int _cursorIndexOfNewState = CursorUtil.getColumnIndexOrThrow(_cursor, "newState");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final List<PackageEventEntity> _result = new ArrayList<PackageEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEventEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousState;
            if (_cursor.isNull(_cursorIndexOfPreviousState)) {
              _tmpPreviousState = null;
            } else {
              _tmpPreviousState = _cursor.getString(_cursorIndexOfPreviousState);
            }
            final String _tmpNewState;
            if (_cursor.isNull(_cursorIndexOfNewState)) {
              _tmpNewState = null;
            } else {
              _tmpNewState = _cursor.getString(_cursorIndexOfNewState);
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
            _item = new PackageEventEntity(_tmpId,_tmpPackageId,_tmpPackageCode,_tmpEventType,_tmpPreviousState,_tmpNewState,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
  public Object listByCode(final String code,
      final Continuation<? super List<PackageEventEntity>> $completion) {
    final String _sql = "SELECT * FROM package_events WHERE packageCode = ? ORDER BY createdAtEpochMs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PackageEventEntity>>() {
      @Override
      @NonNull
      public List<PackageEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousState = CursorUtil.getColumnIndexOrThrow(_cursor, "previousState");
          final int _cursorIndexOfNewState = CursorUtil.getColumnIndexOrThrow(_cursor, "newState");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final List<PackageEventEntity> _result = new ArrayList<PackageEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEventEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousState;
            if (_cursor.isNull(_cursorIndexOfPreviousState)) {
              _tmpPreviousState = null;
            } else {
              _tmpPreviousState = _cursor.getString(_cursorIndexOfPreviousState);
            }
            final String _tmpNewState;
            if (_cursor.isNull(_cursorIndexOfNewState)) {
              _tmpNewState = null;
            } else {
              _tmpNewState = _cursor.getString(_cursorIndexOfNewState);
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
            _item = new PackageEventEntity(_tmpId,_tmpPackageId,_tmpPackageCode,_tmpEventType,_tmpPreviousState,_tmpNewState,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
  public Object findByOperationId(final String operationId,
      final Continuation<? super PackageEventEntity> $completion) {
    final String _sql = "SELECT * FROM package_events WHERE operationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (operationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operationId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PackageEventEntity>() {
      @Override
      @Nullable
      public PackageEventEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousState = CursorUtil.getColumnIndexOrThrow(_cursor, "previousState");
          final int _cursorIndexOfNewState = CursorUtil.getColumnIndexOrThrow(_cursor, "newState");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final PackageEventEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousState;
            if (_cursor.isNull(_cursorIndexOfPreviousState)) {
              _tmpPreviousState = null;
            } else {
              _tmpPreviousState = _cursor.getString(_cursorIndexOfPreviousState);
            }
            final String _tmpNewState;
            if (_cursor.isNull(_cursorIndexOfNewState)) {
              _tmpNewState = null;
            } else {
              _tmpNewState = _cursor.getString(_cursorIndexOfNewState);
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
            _result = new PackageEventEntity(_tmpId,_tmpPackageId,_tmpPackageCode,_tmpEventType,_tmpPreviousState,_tmpNewState,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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
  public Object countByOperationId(final String operationId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM package_events WHERE operationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (operationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, operationId);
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
  public Flow<List<PackageEventEntity>> observeAll() {
    final String _sql = "SELECT * FROM package_events ORDER BY createdAtEpochMs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"package_events"}, new Callable<List<PackageEventEntity>>() {
      @Override
      @NonNull
      public List<PackageEventEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPackageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "packageCode");
          final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
          final int _cursorIndexOfPreviousState = CursorUtil.getColumnIndexOrThrow(_cursor, "previousState");
          final int _cursorIndexOfNewState = CursorUtil.getColumnIndexOrThrow(_cursor, "newState");
          final int _cursorIndexOfActorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorUserId");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "operationId");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfMetadataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "metadataJson");
          final List<PackageEventEntity> _result = new ArrayList<PackageEventEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageEventEntity _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpEventType;
            if (_cursor.isNull(_cursorIndexOfEventType)) {
              _tmpEventType = null;
            } else {
              _tmpEventType = _cursor.getString(_cursorIndexOfEventType);
            }
            final String _tmpPreviousState;
            if (_cursor.isNull(_cursorIndexOfPreviousState)) {
              _tmpPreviousState = null;
            } else {
              _tmpPreviousState = _cursor.getString(_cursorIndexOfPreviousState);
            }
            final String _tmpNewState;
            if (_cursor.isNull(_cursorIndexOfNewState)) {
              _tmpNewState = null;
            } else {
              _tmpNewState = _cursor.getString(_cursorIndexOfNewState);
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
            _item = new PackageEventEntity(_tmpId,_tmpPackageId,_tmpPackageCode,_tmpEventType,_tmpPreviousState,_tmpNewState,_tmpActorUserId,_tmpDeviceId,_tmpOperationId,_tmpCreatedAtEpochMs,_tmpMetadataJson);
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
