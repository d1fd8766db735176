/*
 * Defines the on-device SQLite schema of thirteen tables and hands out one shared instance per
 * data-access interface. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops and
 * validates the tables; on every open it stores the connection and starts the invalidation
 * tracker, which watches the same thirteen table names listed in createInvalidationTracker. Schema
 * validation rebuilds the expected columns and indexes of each table and compares them with what
 * TableInfo.read finds on disk, stopping at the first difference. The DAO getters build each
 * implementation lazily, once, under the database object's own lock, and clearAllTables empties
 * every table in one transaction before checkpointing and vacuuming.
 */
package br.com.obnomex.logistica.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.com.obnomex.logistica.data.local.dao.LedgerDao;
import br.com.obnomex.logistica.data.local.dao.LedgerDao_Impl;
import br.com.obnomex.logistica.data.local.dao.LocalUserDao;
import br.com.obnomex.logistica.data.local.dao.LocalUserDao_Impl;
import br.com.obnomex.logistica.data.local.dao.PackageDao;
import br.com.obnomex.logistica.data.local.dao.PackageDao_Impl;
import br.com.obnomex.logistica.data.local.dao.PackageEventDao;
import br.com.obnomex.logistica.data.local.dao.PackageEventDao_Impl;
import br.com.obnomex.logistica.data.local.dao.PayConfigDao;
import br.com.obnomex.logistica.data.local.dao.PayConfigDao_Impl;
import br.com.obnomex.logistica.data.local.dao.PlannedRouteDao;
import br.com.obnomex.logistica.data.local.dao.PlannedRouteDao_Impl;
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao;
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao_Impl;
import br.com.obnomex.logistica.data.local.dao.RouteDao;
import br.com.obnomex.logistica.data.local.dao.RouteDao_Impl;
import br.com.obnomex.logistica.data.local.dao.RouteEventDao;
import br.com.obnomex.logistica.data.local.dao.RouteEventDao_Impl;
import br.com.obnomex.logistica.data.local.dao.SessionDao;
import br.com.obnomex.logistica.data.local.dao.SessionDao_Impl;
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao;
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class: the unchecked and deprecation warnings are silenced because the body
 * uses raw callback lists and deprecated TableInfo and RoomOpenHelper entry points. It declares
 * eleven DAO accessors but thirteen tables, so route_packages and planned_stops are reached only
 * through DAOs whose code is not listed here, and a maintainer adding a table must update
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables
 * together or the lists drift apart.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LogisticaDatabase_Impl extends LogisticaDatabase {
  // Cached PackageDao; null until the first packageDao() call. Volatile so a thread taking the
  // unlocked fast path in the getter sees a fully built instance published by another thread.
  private volatile PackageDao _packageDao;

  // Cache filled once by packageEventDao(), read without locking on later calls.
  private volatile PackageEventDao _packageEventDao;

  // Cache filled once by syncOperationDao(); same double-checked pattern as the other DAO fields.
  private volatile SyncOperationDao _syncOperationDao;

  // Cache filled once by sessionDao(); stays null if that getter is never called.
  private volatile SessionDao _sessionDao;

  // Cache filled once by localUserDao().
  private volatile LocalUserDao _localUserDao;

  // Cache filled once by routeDao().
  private volatile RouteDao _routeDao;

  // Cache filled once by routeEventDao().
  private volatile RouteEventDao _routeEventDao;

  // Cache filled once by payConfigDao().
  private volatile PayConfigDao _payConfigDao;

  // Cache filled once by ledgerDao().
  private volatile LedgerDao _ledgerDao;

  // Cache filled once by pnrCaseDao().
  private volatile PnrCaseDao _pnrCaseDao;

  // Cache filled once by plannedRouteDao().
  private volatile PlannedRouteDao _plannedRouteDao;

  // Builds the SupportSQLiteOpenHelper through which every connection passes; the callback decides
  // on each open whether to create, migrate or just validate the file, so nothing here runs until
  // the database is first opened.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate's argument 12 is the schema version RoomOpenHelper compares with the version
    // stored in the file to choose create, migrate or plain open; the two strings after the
    // delegate are the identity hash it expects to read back from room_master_table and a legacy
    // hash it also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      // Runs only for a brand-new file; every statement uses IF NOT EXISTS, so running it again
      // over tables that already exist leaves them and their rows in place.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Packages table keyed by a text id; rowVersion, createdAtEpochMs and updatedAtEpochMs are
        // NOT NULL integers, while custodian id and current route id may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `packages` (`id` TEXT NOT NULL, `code` TEXT NOT NULL, `state` TEXT NOT NULL, `currentCustodianType` TEXT NOT NULL, `currentCustodianId` TEXT, `rowVersion` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, `currentRouteId` TEXT, PRIMARY KEY(`id`))");
        // Unique index: a second row carrying a code already present violates the constraint, so
        // code works as an alternate key alongside id.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_packages_code` ON `packages` (`code`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_packages_state` ON `packages` (`state`)");
        // Composite index in the column order custodian type then custodian id, so it serves
        // lookups by type alone or by type plus id, but not by id alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_packages_currentCustodianType_currentCustodianId` ON `packages` (`currentCustodianType`, `currentCustodianId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_packages_currentRouteId` ON `packages` (`currentRouteId`)");
        // Append-style event rows per package: previousState is nullable while newState is
        // required, and metadataJson is an optional free-form text column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `package_events` (`id` TEXT NOT NULL, `packageId` TEXT NOT NULL, `packageCode` TEXT NOT NULL, `eventType` TEXT NOT NULL, `previousState` TEXT, `newState` TEXT NOT NULL, `actorUserId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `operationId` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `metadataJson` TEXT, PRIMARY KEY(`id`))");
        // Ordered index on (packageId, createdAtEpochMs) lets a query fetch one package's events
        // in time order without a separate sort.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_package_events_packageId_createdAtEpochMs` ON `package_events` (`packageId`, `createdAtEpochMs`)");
        // Unique operationId: recording the same operation twice fails on this index, which keeps
        // replayed operations from creating duplicate events.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_package_events_operationId` ON `package_events` (`operationId`)");
        // Queue of pending operations with a JSON payload; lastAttemptEpochMs and lastError are
        // nullable because a fresh row has not been attempted yet.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sync_operations` (`id` TEXT NOT NULL, `operationId` TEXT NOT NULL, `type` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `lastAttemptEpochMs` INTEGER, `lastError` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_operations_operationId` ON `sync_operations` (`operationId`)");
        // Index on (syncStatus, createdAtEpochMs) supports selecting rows of one status oldest
        // first.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sync_operations_syncStatus_createdAtEpochMs` ON `sync_operations` (`syncStatus`, `createdAtEpochMs`)");
        // Session table keyed by an INTEGER id rather than text, unlike most other tables; every
        // column is NOT NULL and there are no indexes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_session` (`id` INTEGER NOT NULL, `userId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `role` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `agencyNumber` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Users stored locally with a password hash and an INTEGER active flag; pixKey and email
        // are NOT NULL, so an absent value has to be stored as some non-null text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_users` (`id` TEXT NOT NULL, `login` TEXT NOT NULL, `displayName` TEXT NOT NULL, `role` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `active` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `pixKey` TEXT NOT NULL, `email` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Unique login index: two users cannot share a login, and a lookup by login reads at most
        // one row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_local_users_login` ON `local_users` (`login`)");
        // Routes carry nullable close fields and a nullable assigned driver, plus a NOT NULL
        // rowVersion like packages.
        db.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`id` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `createdByUserId` TEXT NOT NULL, `closedAtEpochMs` INTEGER, `closedByUserId` TEXT, `assignedDriverId` TEXT, `rowVersion` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_routes_agencyId_status` ON `routes` (`agencyId`, `status`)");
        // Second agency-prefixed index, on creation time, so listing an agency's routes by date
        // and filtering them by status each have an index to use.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_routes_agencyId_createdAtEpochMs` ON `routes` (`agencyId`, `createdAtEpochMs`)");
        // Link table with the two-column primary key (routeId, packageId): each package appears at
        // most once per route, so a removed package cannot be inserted again for the same route as
        // a new row under this key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `route_packages` (`routeId` TEXT NOT NULL, `packageId` TEXT NOT NULL, `packageCode` TEXT NOT NULL, `includedAtEpochMs` INTEGER NOT NULL, `includedByUserId` TEXT NOT NULL, `removedAtEpochMs` INTEGER, `removedByUserId` TEXT, PRIMARY KEY(`routeId`, `packageId`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_packages_packageId` ON `route_packages` (`packageId`)");
        // Index on (routeId, removedAtEpochMs) lets a query find a route's rows whose removal time
        // is or is not null without scanning the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_packages_routeId_removedAtEpochMs` ON `route_packages` (`routeId`, `removedAtEpochMs`)");
        // Route events mirror package events: nullable previousStatus, required newStatus, actor,
        // device and operation ids, optional metadataJson.
        db.execSQL("CREATE TABLE IF NOT EXISTS `route_events` (`id` TEXT NOT NULL, `routeId` TEXT NOT NULL, `eventType` TEXT NOT NULL, `previousStatus` TEXT, `newStatus` TEXT NOT NULL, `actorUserId` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `operationId` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `metadataJson` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_route_events_routeId_createdAtEpochMs` ON `route_events` (`routeId`, `createdAtEpochMs`)");
        // Unique operationId across route events, with the same duplicate protection as package
        // events.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_route_events_operationId` ON `route_events` (`operationId`)");
        // One configuration row per agency, keyed by agencyId; money values are integer cents and
        // the success target is an integer in permille, so no REAL columns hold amounts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pay_config` (`agencyId` TEXT NOT NULL, `mlBaseCents` INTEGER NOT NULL, `bonusPerDeliveryCents` INTEGER NOT NULL, `successTargetPermille` INTEGER NOT NULL, `deliveryEarningCents` INTEGER NOT NULL, `pnrReserveCents` INTEGER NOT NULL, `analysisDaysAfterClose` INTEGER NOT NULL, `periodType` TEXT NOT NULL, `periodStartDay` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`agencyId`))");
        // Ledger rows with signed-or-unsigned integer cent amounts per driver and package; the
        // schema puts no range check on amountCents.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ledger_entries` (`id` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `driverId` TEXT NOT NULL, `packageId` TEXT NOT NULL, `packageCode` TEXT NOT NULL, `entryType` TEXT NOT NULL, `amountCents` INTEGER NOT NULL, `operationId` TEXT NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ledger_entries_driverId_createdAtEpochMs` ON `ledger_entries` (`driverId`, `createdAtEpochMs`)");
        // Unique operationId means one ledger entry per operation; a second insert with the same
        // id fails on this index.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ledger_entries_operationId` ON `ledger_entries` (`operationId`)");
        // Index on packageId alone, separate from the driver/time index, for finding all entries
        // tied to one package.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ledger_entries_packageId` ON `ledger_entries` (`packageId`)");
        // Cases are keyed only by their own id, and no index on packageId or packageCode is
        // unique, so the schema allows several cases for the same package.
        db.execSQL("CREATE TABLE IF NOT EXISTS `pnr_cases` (`id` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `driverId` TEXT NOT NULL, `packageId` TEXT NOT NULL, `packageCode` TEXT NOT NULL, `status` TEXT NOT NULL, `reason` TEXT NOT NULL, `productValueCents` INTEGER NOT NULL, `deliverySnapshotJson` TEXT, `faultDriverId` TEXT, `openedAtEpochMs` INTEGER NOT NULL, `confirmedAtEpochMs` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pnr_cases_driverId` ON `pnr_cases` (`driverId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pnr_cases_agencyId` ON `pnr_cases` (`agencyId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_pnr_cases_packageCode` ON `pnr_cases` (`packageCode`)");
        // Planned routes store coordinates, distance and duration as REAL (floating point), unlike
        // the integer cent and millisecond columns elsewhere.
        db.execSQL("CREATE TABLE IF NOT EXISTS `planned_routes` (`id` TEXT NOT NULL, `driverId` TEXT NOT NULL, `agencyId` TEXT NOT NULL, `name` TEXT NOT NULL, `status` TEXT NOT NULL, `objective` TEXT NOT NULL, `startLatitude` REAL NOT NULL, `startLongitude` REAL NOT NULL, `startLabel` TEXT NOT NULL, `totalDistanceKm` REAL NOT NULL, `totalDurationMin` REAL NOT NULL, `zoneId` TEXT, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_planned_routes_driverId_createdAtEpochMs` ON `planned_routes` (`driverId`, `createdAtEpochMs`)");
        // Second driver-prefixed index, on status, alongside the creation-time one.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_planned_routes_driverId_status` ON `planned_routes` (`driverId`, `status`)");
        // Stops belong to a planned route through plannedRouteId; address, postal code, pixel
        // coordinates and image URI are all nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `planned_stops` (`id` TEXT NOT NULL, `plannedRouteId` TEXT NOT NULL, `sequenceIndex` INTEGER NOT NULL, `label` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `externalStopNumber` TEXT, `address` TEXT, `postalCode` TEXT, `pixelX` REAL, `pixelY` REAL, `sourceImageUri` TEXT, PRIMARY KEY(`id`))");
        // Index on (plannedRouteId, sequenceIndex) returns a route's stops already in sequence
        // order; it does not enforce uniqueness, so two stops may share an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_planned_stops_plannedRouteId_sequenceIndex` ON `planned_stops` (`plannedRouteId`, `sequenceIndex`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_planned_stops_plannedRouteId` ON `planned_stops` (`plannedRouteId`)");
        // Bookkeeping table read by RoomOpenHelper on later opens; it is not in the invalidation
        // tracker list and is not cleared by clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id with INSERT OR REPLACE keeps exactly one row. The value written must
        // equal the identity hash passed to RoomOpenHelper below, otherwise the next open finds a
        // hash matching neither expected value and refuses the database.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d6f5a52d99748d53b9194ead9a868aa')");
      }

      // Drops the thirteen entity tables in declaration order; no foreign keys are declared, so
      // the order does not matter for constraint checks.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `packages`");
        db.execSQL("DROP TABLE IF EXISTS `package_events`");
        db.execSQL("DROP TABLE IF EXISTS `sync_operations`");
        db.execSQL("DROP TABLE IF EXISTS `app_session`");
        db.execSQL("DROP TABLE IF EXISTS `local_users`");
        db.execSQL("DROP TABLE IF EXISTS `routes`");
        db.execSQL("DROP TABLE IF EXISTS `route_packages`");
        db.execSQL("DROP TABLE IF EXISTS `route_events`");
        db.execSQL("DROP TABLE IF EXISTS `pay_config`");
        db.execSQL("DROP TABLE IF EXISTS `ledger_entries`");
        db.execSQL("DROP TABLE IF EXISTS `pnr_cases`");
        db.execSQL("DROP TABLE IF EXISTS `planned_routes`");
        db.execSQL("DROP TABLE IF EXISTS `planned_stops`");
        // Reads mCallbacks once into a local so the null check and the loop see the same list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Notifies each registered callback that the data was discarded; this runs after the
            // drops, so callbacks see empty tables.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Called for a newly created file; it only forwards to registered callbacks, since the
      // tables themselves come from createAllTables.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after creation or migration, so it is where the connection becomes
      // usable by the rest of the class.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection must be stored before the tracker is initialised and before callbacks
        // run, because both may issue queries through this database object.
        mDatabase = db;
        // Sets up change tracking on this connection; without it, observers of the thirteen
        // tracked tables would never be told about writes.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Removes full-text-search sync triggers before migration steps run; this schema declares no
      // FTS tables, so there are none of its own to remove.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty: with no FTS tables or views there is nothing to rebuild once migrations
      // finish.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares each table on disk with the expected definition, in the same order as
      // createAllTables, and returns a failed result naming the first table that differs with both
      // descriptions; only when all thirteen match does it report success.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Column arguments are name, SQL type, NOT NULL flag, primary-key position (0 when not
        // part of the key, 1 upward for key columns), default value and origin; the map holds the
        // table's nine columns.
        final HashMap<String, TableInfo.Column> _columnsPackages = new HashMap<String, TableInfo.Column>(9);
        // Position 1 marks id as the only key column; adding a column to the key here without
        // changing the CREATE statement would make validation fail.
        _columnsPackages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("currentCustodianType", new TableInfo.Column("currentCustodianType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The false flag matches the nullable column in CREATE TABLE; flipping either side alone
        // makes the comparison fail on open.
        _columnsPackages.put("currentCustodianId", new TableInfo.Column("currentCustodianId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("rowVersion", new TableInfo.Column("rowVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("currentRouteId", new TableInfo.Column("currentRouteId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // An empty foreign-key set still takes part in the comparison, so a foreign key added on
        // disk would also count as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackages = new HashSet<TableInfo.Index>(4);
        // Index arguments are name, unique flag, column list and sort order per column; the unique
        // flag true here matches CREATE UNIQUE INDEX.
        _indicesPackages.add(new TableInfo.Index("index_packages_code", true, Arrays.asList("code"), Arrays.asList("ASC")));
        _indicesPackages.add(new TableInfo.Index("index_packages_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
        _indicesPackages.add(new TableInfo.Index("index_packages_currentCustodianType_currentCustodianId", false, Arrays.asList("currentCustodianType", "currentCustodianId"), Arrays.asList("ASC", "ASC")));
        _indicesPackages.add(new TableInfo.Index("index_packages_currentRouteId", false, Arrays.asList("currentRouteId"), Arrays.asList("ASC")));
        final TableInfo _infoPackages = new TableInfo("packages", _columnsPackages, _foreignKeysPackages, _indicesPackages);
        // Reads the live columns, foreign keys and indexes of the table from the open file; a
        // missing table yields a description that cannot equal the expected one.
        final TableInfo _existingPackages = TableInfo.read(db, "packages");
        // Equality covers columns, foreign keys and indexes together, so a renamed index fails
        // validation even when every column matches.
        if (!_infoPackages.equals(_existingPackages)) {
          // Returning here skips the remaining tables, so at most one mismatch is reported per
          // open even if several tables differ.
          return new RoomOpenHelper.ValidationResult(false, "packages(br.com.obnomex.logistica.data.local.entity.PackageEntity).\n"
                  + " Expected:\n" + _infoPackages + "\n"
                  + " Found:\n" + _existingPackages);
        }
        // Eleven expected columns for package events; previousState and metadataJson are the only
        // nullable ones.
        final HashMap<String, TableInfo.Column> _columnsPackageEvents = new HashMap<String, TableInfo.Column>(11);
        _columnsPackageEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("packageCode", new TableInfo.Column("packageCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("previousState", new TableInfo.Column("previousState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("newState", new TableInfo.Column("newState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("actorUserId", new TableInfo.Column("actorUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageEvents.put("metadataJson", new TableInfo.Column("metadataJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageEvents = new HashSet<TableInfo.Index>(2);
        // Two-column index with both columns ascending, matching the order given in
        // createAllTables.
        _indicesPackageEvents.add(new TableInfo.Index("index_package_events_packageId_createdAtEpochMs", false, Arrays.asList("packageId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        // Expected to be unique, so an on-disk index created without UNIQUE would fail validation.
        _indicesPackageEvents.add(new TableInfo.Index("index_package_events_operationId", true, Arrays.asList("operationId"), Arrays.asList("ASC")));
        final TableInfo _infoPackageEvents = new TableInfo("package_events", _columnsPackageEvents, _foreignKeysPackageEvents, _indicesPackageEvents);
        final TableInfo _existingPackageEvents = TableInfo.read(db, "package_events");
        if (!_infoPackageEvents.equals(_existingPackageEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "package_events(br.com.obnomex.logistica.data.local.entity.PackageEventEntity).\n"
                  + " Expected:\n" + _infoPackageEvents + "\n"
                  + " Found:\n" + _existingPackageEvents);
        }
        // Eight expected columns for the sync queue; lastAttemptEpochMs and lastError are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsSyncOperations = new HashMap<String, TableInfo.Column>(8);
        _columnsSyncOperations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("payloadJson", new TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("lastAttemptEpochMs", new TableInfo.Column("lastAttemptEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncOperations.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncOperations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncOperations = new HashSet<TableInfo.Index>(2);
        _indicesSyncOperations.add(new TableInfo.Index("index_sync_operations_operationId", true, Arrays.asList("operationId"), Arrays.asList("ASC")));
        _indicesSyncOperations.add(new TableInfo.Index("index_sync_operations_syncStatus_createdAtEpochMs", false, Arrays.asList("syncStatus", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        // Expected shape of sync_operations: one unique index on operationId and one plain index
        // on status and creation time.
        final TableInfo _infoSyncOperations = new TableInfo("sync_operations", _columnsSyncOperations, _foreignKeysSyncOperations, _indicesSyncOperations);
        final TableInfo _existingSyncOperations = TableInfo.read(db, "sync_operations");
        if (!_infoSyncOperations.equals(_existingSyncOperations)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_operations(br.com.obnomex.logistica.data.local.entity.SyncOperationEntity).\n"
                  + " Expected:\n" + _infoSyncOperations + "\n"
                  + " Found:\n" + _existingSyncOperations);
        }
        // Seven expected columns; every one is NOT NULL, and id is an INTEGER key.
        final HashMap<String, TableInfo.Column> _columnsAppSession = new HashMap<String, TableInfo.Column>(7);
        _columnsAppSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppSession.put("agencyNumber", new TableInfo.Column("agencyNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppSession = new HashSet<TableInfo.ForeignKey>(0);
        // The session table declares no indexes, so the expected index set is empty and any index
        // added on disk breaks validation.
        final HashSet<TableInfo.Index> _indicesAppSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppSession = new TableInfo("app_session", _columnsAppSession, _foreignKeysAppSession, _indicesAppSession);
        final TableInfo _existingAppSession = TableInfo.read(db, "app_session");
        if (!_infoAppSession.equals(_existingAppSession)) {
          return new RoomOpenHelper.ValidationResult(false, "app_session(br.com.obnomex.logistica.data.local.entity.AppSessionEntity).\n"
                  + " Expected:\n" + _infoAppSession + "\n"
                  + " Found:\n" + _existingAppSession);
        }
        // Ten expected user columns; all are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLocalUsers = new HashMap<String, TableInfo.Column>(10);
        _columnsLocalUsers.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("login", new TableInfo.Column("login", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("passwordHash", new TableInfo.Column("passwordHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("pixKey", new TableInfo.Column("pixKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalUsers.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalUsers = new HashSet<TableInfo.ForeignKey>(0);
        // Only the unique login index is expected for local_users.
        final HashSet<TableInfo.Index> _indicesLocalUsers = new HashSet<TableInfo.Index>(1);
        _indicesLocalUsers.add(new TableInfo.Index("index_local_users_login", true, Arrays.asList("login"), Arrays.asList("ASC")));
        final TableInfo _infoLocalUsers = new TableInfo("local_users", _columnsLocalUsers, _foreignKeysLocalUsers, _indicesLocalUsers);
        final TableInfo _existingLocalUsers = TableInfo.read(db, "local_users");
        if (!_infoLocalUsers.equals(_existingLocalUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "local_users(br.com.obnomex.logistica.data.local.entity.LocalUserEntity).\n"
                  + " Expected:\n" + _infoLocalUsers + "\n"
                  + " Found:\n" + _existingLocalUsers);
        }
        // Ten expected route columns; closedAtEpochMs, closedByUserId and assignedDriverId are the
        // nullable ones.
        final HashMap<String, TableInfo.Column> _columnsRoutes = new HashMap<String, TableInfo.Column>(10);
        _columnsRoutes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("createdByUserId", new TableInfo.Column("createdByUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("closedAtEpochMs", new TableInfo.Column("closedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("closedByUserId", new TableInfo.Column("closedByUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("assignedDriverId", new TableInfo.Column("assignedDriverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutes.put("rowVersion", new TableInfo.Column("rowVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutes = new HashSet<TableInfo.ForeignKey>(0);
        // Both route indexes start with agencyId, matching createAllTables.
        final HashSet<TableInfo.Index> _indicesRoutes = new HashSet<TableInfo.Index>(2);
        _indicesRoutes.add(new TableInfo.Index("index_routes_agencyId_status", false, Arrays.asList("agencyId", "status"), Arrays.asList("ASC", "ASC")));
        _indicesRoutes.add(new TableInfo.Index("index_routes_agencyId_createdAtEpochMs", false, Arrays.asList("agencyId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRoutes = new TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(db, "routes");
        if (!_infoRoutes.equals(_existingRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "routes(br.com.obnomex.logistica.data.local.entity.RouteEntity).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        // Seven expected columns; removedAtEpochMs and removedByUserId are nullable.
        final HashMap<String, TableInfo.Column> _columnsRoutePackages = new HashMap<String, TableInfo.Column>(7);
        // Key position 1 puts routeId first in the composite primary key.
        _columnsRoutePackages.put("routeId", new TableInfo.Column("routeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 2 makes packageId the second key column; swapping the positions would not
        // match the PRIMARY KEY(routeId, packageId) on disk.
        _columnsRoutePackages.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePackages.put("packageCode", new TableInfo.Column("packageCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePackages.put("includedAtEpochMs", new TableInfo.Column("includedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePackages.put("includedByUserId", new TableInfo.Column("includedByUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePackages.put("removedAtEpochMs", new TableInfo.Column("removedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoutePackages.put("removedByUserId", new TableInfo.Column("removedByUserId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutePackages = new HashSet<TableInfo.ForeignKey>(0);
        // Neither route_packages index is unique; uniqueness of a pair comes from the primary key
        // instead.
        final HashSet<TableInfo.Index> _indicesRoutePackages = new HashSet<TableInfo.Index>(2);
        _indicesRoutePackages.add(new TableInfo.Index("index_route_packages_packageId", false, Arrays.asList("packageId"), Arrays.asList("ASC")));
        _indicesRoutePackages.add(new TableInfo.Index("index_route_packages_routeId_removedAtEpochMs", false, Arrays.asList("routeId", "removedAtEpochMs"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoRoutePackages = new TableInfo("route_packages", _columnsRoutePackages, _foreignKeysRoutePackages, _indicesRoutePackages);
        final TableInfo _existingRoutePackages = TableInfo.read(db, "route_packages");
        if (!_infoRoutePackages.equals(_existingRoutePackages)) {
          return new RoomOpenHelper.ValidationResult(false, "route_packages(br.com.obnomex.logistica.data.local.entity.RoutePackageEntity).\n"
                  + " Expected:\n" + _infoRoutePackages + "\n"
                  + " Found:\n" + _existingRoutePackages);
        }
        // Ten expected columns for route events; previousStatus and metadataJson are nullable.
        final HashMap<String, TableInfo.Column> _columnsRouteEvents = new HashMap<String, TableInfo.Column>(10);
        _columnsRouteEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("routeId", new TableInfo.Column("routeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("previousStatus", new TableInfo.Column("previousStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("newStatus", new TableInfo.Column("newStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("actorUserId", new TableInfo.Column("actorUserId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteEvents.put("metadataJson", new TableInfo.Column("metadataJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteEvents = new HashSet<TableInfo.Index>(2);
        _indicesRouteEvents.add(new TableInfo.Index("index_route_events_routeId_createdAtEpochMs", false, Arrays.asList("routeId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        // Unique operationId is expected here as for package events.
        _indicesRouteEvents.add(new TableInfo.Index("index_route_events_operationId", true, Arrays.asList("operationId"), Arrays.asList("ASC")));
        final TableInfo _infoRouteEvents = new TableInfo("route_events", _columnsRouteEvents, _foreignKeysRouteEvents, _indicesRouteEvents);
        final TableInfo _existingRouteEvents = TableInfo.read(db, "route_events");
        if (!_infoRouteEvents.equals(_existingRouteEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "route_events(br.com.obnomex.logistica.data.local.entity.RouteEventEntity).\n"
                  + " Expected:\n" + _infoRouteEvents + "\n"
                  + " Found:\n" + _existingRouteEvents);
        }
        // Ten expected columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPayConfig = new HashMap<String, TableInfo.Column>(10);
        // agencyId is the single key column, matching one configuration row per agency.
        _columnsPayConfig.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("mlBaseCents", new TableInfo.Column("mlBaseCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("bonusPerDeliveryCents", new TableInfo.Column("bonusPerDeliveryCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("successTargetPermille", new TableInfo.Column("successTargetPermille", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("deliveryEarningCents", new TableInfo.Column("deliveryEarningCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("pnrReserveCents", new TableInfo.Column("pnrReserveCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("analysisDaysAfterClose", new TableInfo.Column("analysisDaysAfterClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("periodType", new TableInfo.Column("periodType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("periodStartDay", new TableInfo.Column("periodStartDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayConfig.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPayConfig = new HashSet<TableInfo.ForeignKey>(0);
        // pay_config declares no indexes; the primary key is its only lookup path.
        final HashSet<TableInfo.Index> _indicesPayConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPayConfig = new TableInfo("pay_config", _columnsPayConfig, _foreignKeysPayConfig, _indicesPayConfig);
        final TableInfo _existingPayConfig = TableInfo.read(db, "pay_config");
        if (!_infoPayConfig.equals(_existingPayConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "pay_config(br.com.obnomex.logistica.data.local.entity.PayConfigEntity).\n"
                  + " Expected:\n" + _infoPayConfig + "\n"
                  + " Found:\n" + _existingPayConfig);
        }
        // Nine expected ledger columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLedgerEntries = new HashMap<String, TableInfo.Column>(9);
        _columnsLedgerEntries.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("driverId", new TableInfo.Column("driverId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("packageCode", new TableInfo.Column("packageCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("entryType", new TableInfo.Column("entryType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("amountCents", new TableInfo.Column("amountCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("operationId", new TableInfo.Column("operationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLedgerEntries.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLedgerEntries = new HashSet<TableInfo.ForeignKey>(0);
        // Three indexes are expected, of which only the operationId one is unique.
        final HashSet<TableInfo.Index> _indicesLedgerEntries = new HashSet<TableInfo.Index>(3);
        _indicesLedgerEntries.add(new TableInfo.Index("index_ledger_entries_driverId_createdAtEpochMs", false, Arrays.asList("driverId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        _indicesLedgerEntries.add(new TableInfo.Index("index_ledger_entries_operationId", true, Arrays.asList("operationId"), Arrays.asList("ASC")));
        _indicesLedgerEntries.add(new TableInfo.Index("index_ledger_entries_packageId", false, Arrays.asList("packageId"), Arrays.asList("ASC")));
        final TableInfo _infoLedgerEntries = new TableInfo("ledger_entries", _columnsLedgerEntries, _foreignKeysLedgerEntries, _indicesLedgerEntries);
        final TableInfo _existingLedgerEntries = TableInfo.read(db, "ledger_entries");
        if (!_infoLedgerEntries.equals(_existingLedgerEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "ledger_entries(br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity).\n"
                  + " Expected:\n" + _infoLedgerEntries + "\n"
                  + " Found:\n" + _existingLedgerEntries);
        }
        // Twelve expected case columns; deliverySnapshotJson, faultDriverId and confirmedAtEpochMs
        // are nullable.
        final HashMap<String, TableInfo.Column> _columnsPnrCases = new HashMap<String, TableInfo.Column>(12);
        _columnsPnrCases.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("driverId", new TableInfo.Column("driverId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("packageCode", new TableInfo.Column("packageCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("productValueCents", new TableInfo.Column("productValueCents", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("deliverySnapshotJson", new TableInfo.Column("deliverySnapshotJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("faultDriverId", new TableInfo.Column("faultDriverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("openedAtEpochMs", new TableInfo.Column("openedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPnrCases.put("confirmedAtEpochMs", new TableInfo.Column("confirmedAtEpochMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPnrCases = new HashSet<TableInfo.ForeignKey>(0);
        // Three single-column, non-unique indexes are expected on driverId, agencyId and
        // packageCode.
        final HashSet<TableInfo.Index> _indicesPnrCases = new HashSet<TableInfo.Index>(3);
        _indicesPnrCases.add(new TableInfo.Index("index_pnr_cases_driverId", false, Arrays.asList("driverId"), Arrays.asList("ASC")));
        _indicesPnrCases.add(new TableInfo.Index("index_pnr_cases_agencyId", false, Arrays.asList("agencyId"), Arrays.asList("ASC")));
        _indicesPnrCases.add(new TableInfo.Index("index_pnr_cases_packageCode", false, Arrays.asList("packageCode"), Arrays.asList("ASC")));
        final TableInfo _infoPnrCases = new TableInfo("pnr_cases", _columnsPnrCases, _foreignKeysPnrCases, _indicesPnrCases);
        final TableInfo _existingPnrCases = TableInfo.read(db, "pnr_cases");
        if (!_infoPnrCases.equals(_existingPnrCases)) {
          return new RoomOpenHelper.ValidationResult(false, "pnr_cases(br.com.obnomex.logistica.data.local.entity.PnrCaseEntity).\n"
                  + " Expected:\n" + _infoPnrCases + "\n"
                  + " Found:\n" + _existingPnrCases);
        }
        // Fourteen expected columns; zoneId is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsPlannedRoutes = new HashMap<String, TableInfo.Column>(14);
        _columnsPlannedRoutes.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("driverId", new TableInfo.Column("driverId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("agencyId", new TableInfo.Column("agencyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("objective", new TableInfo.Column("objective", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Coordinates are expected as REAL; a column stored as INTEGER on disk would not match
        // this type.
        _columnsPlannedRoutes.put("startLatitude", new TableInfo.Column("startLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("startLongitude", new TableInfo.Column("startLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("startLabel", new TableInfo.Column("startLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("totalDistanceKm", new TableInfo.Column("totalDistanceKm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("totalDurationMin", new TableInfo.Column("totalDurationMin", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("zoneId", new TableInfo.Column("zoneId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("createdAtEpochMs", new TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedRoutes.put("updatedAtEpochMs", new TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlannedRoutes = new HashSet<TableInfo.ForeignKey>(0);
        // Both planned_routes indexes start with driverId.
        final HashSet<TableInfo.Index> _indicesPlannedRoutes = new HashSet<TableInfo.Index>(2);
        _indicesPlannedRoutes.add(new TableInfo.Index("index_planned_routes_driverId_createdAtEpochMs", false, Arrays.asList("driverId", "createdAtEpochMs"), Arrays.asList("ASC", "ASC")));
        _indicesPlannedRoutes.add(new TableInfo.Index("index_planned_routes_driverId_status", false, Arrays.asList("driverId", "status"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPlannedRoutes = new TableInfo("planned_routes", _columnsPlannedRoutes, _foreignKeysPlannedRoutes, _indicesPlannedRoutes);
        final TableInfo _existingPlannedRoutes = TableInfo.read(db, "planned_routes");
        if (!_infoPlannedRoutes.equals(_existingPlannedRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "planned_routes(br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity).\n"
                  + " Expected:\n" + _infoPlannedRoutes + "\n"
                  + " Found:\n" + _existingPlannedRoutes);
        }
        // Twelve expected stop columns; the six after longitude are nullable.
        final HashMap<String, TableInfo.Column> _columnsPlannedStops = new HashMap<String, TableInfo.Column>(12);
        _columnsPlannedStops.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("plannedRouteId", new TableInfo.Column("plannedRouteId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("sequenceIndex", new TableInfo.Column("sequenceIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("externalStopNumber", new TableInfo.Column("externalStopNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("postalCode", new TableInfo.Column("postalCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Pixel positions are nullable REAL values, so stops without source-image coordinates can
        // still be stored.
        _columnsPlannedStops.put("pixelX", new TableInfo.Column("pixelX", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("pixelY", new TableInfo.Column("pixelY", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlannedStops.put("sourceImageUri", new TableInfo.Column("sourceImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlannedStops = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlannedStops = new HashSet<TableInfo.Index>(2);
        // Both stop indexes are expected; removing either from createAllTables without removing it
        // here fails validation.
        _indicesPlannedStops.add(new TableInfo.Index("index_planned_stops_plannedRouteId_sequenceIndex", false, Arrays.asList("plannedRouteId", "sequenceIndex"), Arrays.asList("ASC", "ASC")));
        _indicesPlannedStops.add(new TableInfo.Index("index_planned_stops_plannedRouteId", false, Arrays.asList("plannedRouteId"), Arrays.asList("ASC")));
        final TableInfo _infoPlannedStops = new TableInfo("planned_stops", _columnsPlannedStops, _foreignKeysPlannedStops, _indicesPlannedStops);
        final TableInfo _existingPlannedStops = TableInfo.read(db, "planned_stops");
        if (!_infoPlannedStops.equals(_existingPlannedStops)) {
          return new RoomOpenHelper.ValidationResult(false, "planned_stops(br.com.obnomex.logistica.data.local.entity.PlannedStopEntity).\n"
                  + " Expected:\n" + _infoPlannedStops + "\n"
                  + " Found:\n" + _existingPlannedStops);
        }
        // Reached only after all thirteen tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d6f5a52d99748d53b9194ead9a868aa", "e652b88366821aa80edb518d8be1bdd4");
    // The file name comes from the configuration; the same callback handles creation, migration
    // and opening for every connection the helper opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory in the configuration decides which SQLite implementation backs the helper, so
    // this class never constructs one directly.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the table names whose writes trigger change notifications; a table missing from this
  // list would never notify its observers.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because the schema has no FTS shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because no views are declared, so no view-to-table dependencies need mapping.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The thirteen names must match the created tables exactly; room_master_table is left out
    // since nothing observes it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "packages","package_events","sync_operations","app_session","local_users","routes","route_packages","route_events","pay_config","ledger_entries","pnr_cases","planned_routes","planned_stops");
  }

  // Deletes all rows from every entity table while keeping the schema and the room_master_table
  // row, then shrinks the file.
  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, since the deletes and VACUUM below can block for
    // a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Starting the transaction through the database object rather than the raw connection keeps
      // the invalidation tracker informed of the writes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `packages`");
      _db.execSQL("DELETE FROM `package_events`");
      _db.execSQL("DELETE FROM `sync_operations`");
      _db.execSQL("DELETE FROM `app_session`");
      _db.execSQL("DELETE FROM `local_users`");
      _db.execSQL("DELETE FROM `routes`");
      _db.execSQL("DELETE FROM `route_packages`");
      _db.execSQL("DELETE FROM `route_events`");
      _db.execSQL("DELETE FROM `pay_config`");
      _db.execSQL("DELETE FROM `ledger_entries`");
      _db.execSQL("DELETE FROM `pnr_cases`");
      _db.execSQL("DELETE FROM `planned_routes`");
      _db.execSQL("DELETE FROM `planned_stops`");
      // Reached only if every DELETE succeeded; if any throws, this is skipped and endTransaction
      // rolls back all thirteen deletes together.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the transaction is always closed before the
      // clean-up steps.
      super.endTransaction();
      // Forces a full write-ahead-log checkpoint so freed pages reach the main file; the returned
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when the caller had an outer transaction open
      // the file is left unshrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation says it needs, so missing
  // converters can be detected when the database is built.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PackageDao.class, PackageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PackageEventDao.class, PackageEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncOperationDao.class, SyncOperationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SessionDao.class, SessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocalUserDao.class, LocalUserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RouteDao.class, RouteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RouteEventDao.class, RouteEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PayConfigDao.class, PayConfigDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LedgerDao.class, LedgerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PnrCaseDao.class, PnrCaseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlannedRouteDao.class, PlannedRouteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty list: this class supplies no automatic migration steps for moving between schema
    // versions.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: one instance per database object, shared by all threads that
  // call this getter.
  @Override
  public PackageDao packageDao() {
    // Fast path without locking once the field is set; relies on the field being volatile.
    if (_packageDao != null) {
      return _packageDao;
    } else {
      // Locks on the database object itself, the same monitor used by every other DAO getter, so
      // concurrent first calls to different getters briefly wait on each other.
      synchronized(this) {
        // Re-checked inside the lock because another thread may have created the instance while
        // this one waited.
        if(_packageDao == null) {
          // The implementation receives this database so its queries run on the same connection
          // and invalidation tracker.
          _packageDao = new PackageDao_Impl(this);
        }
        return _packageDao;
      }
    }
  }

  // Same lazy, locked creation as packageDao(), for package events.
  @Override
  public PackageEventDao packageEventDao() {
    if (_packageEventDao != null) {
      return _packageEventDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two racing first callers still share one instance.
        if(_packageEventDao == null) {
          _packageEventDao = new PackageEventDao_Impl(this);
        }
        return _packageEventDao;
      }
    }
  }

  // Same lazy creation pattern, for the sync operation queue.
  @Override
  public SyncOperationDao syncOperationDao() {
    if (_syncOperationDao != null) {
      return _syncOperationDao;
    } else {
      synchronized(this) {
        // Second null check under the lock prevents a duplicate instance.
        if(_syncOperationDao == null) {
          _syncOperationDao = new SyncOperationDao_Impl(this);
        }
        return _syncOperationDao;
      }
    }
  }

  // Same lazy creation pattern, for the session table.
  @Override
  public SessionDao sessionDao() {
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        return _sessionDao;
      }
    }
  }

  // Same lazy creation pattern, for local users.
  @Override
  public LocalUserDao localUserDao() {
    if (_localUserDao != null) {
      return _localUserDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_localUserDao == null) {
          _localUserDao = new LocalUserDao_Impl(this);
        }
        return _localUserDao;
      }
    }
  }

  // Same lazy creation pattern, for routes.
  @Override
  public RouteDao routeDao() {
    if (_routeDao != null) {
      return _routeDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_routeDao == null) {
          _routeDao = new RouteDao_Impl(this);
        }
        return _routeDao;
      }
    }
  }

  // Same lazy creation pattern, for route events.
  @Override
  public RouteEventDao routeEventDao() {
    if (_routeEventDao != null) {
      return _routeEventDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_routeEventDao == null) {
          _routeEventDao = new RouteEventDao_Impl(this);
        }
        return _routeEventDao;
      }
    }
  }

  // Same lazy creation pattern, for per-agency pay configuration.
  @Override
  public PayConfigDao payConfigDao() {
    if (_payConfigDao != null) {
      return _payConfigDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_payConfigDao == null) {
          _payConfigDao = new PayConfigDao_Impl(this);
        }
        return _payConfigDao;
      }
    }
  }

  // Same lazy creation pattern, for ledger entries.
  @Override
  public LedgerDao ledgerDao() {
    if (_ledgerDao != null) {
      return _ledgerDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_ledgerDao == null) {
          _ledgerDao = new LedgerDao_Impl(this);
        }
        return _ledgerDao;
      }
    }
  }

  // Same lazy creation pattern, for case rows.
  @Override
  public PnrCaseDao pnrCaseDao() {
    if (_pnrCaseDao != null) {
      return _pnrCaseDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_pnrCaseDao == null) {
          _pnrCaseDao = new PnrCaseDao_Impl(this);
        }
        return _pnrCaseDao;
      }
    }
  }

  // Same lazy creation pattern, for planned routes; no separate getter exists for planned_stops.
  @Override
  public PlannedRouteDao plannedRouteDao() {
    if (_plannedRouteDao != null) {
      return _plannedRouteDao;
    } else {
      synchronized(this) {
        // Second null check under the lock, as in the other getters.
        if(_plannedRouteDao == null) {
          _plannedRouteDao = new PlannedRouteDao_Impl(this);
        }
        return _plannedRouteDao;
      }
    }
  }
}
