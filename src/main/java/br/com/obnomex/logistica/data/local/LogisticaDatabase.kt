/*
 * Defines the app's local Room database: thirteen entity tables at schema version 12, eleven DAO
 * accessors, and the hand-written migrations that bring an older on-disk file up to version 12.
 * Callers obtain one process-wide instance through get, which builds it once and registers each
 * migration from 3→4 through 11→12. Room runs whichever consecutive steps separate the stored
 * version from 12, in order. Each migration issues raw SQL whose tables, columns and indices must
 * match what Room derives from the entity classes, because Room checks the schema after upgrading
 * and refuses to open the database on a mismatch.
 */
package br.com.obnomex.logistica.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PayConfigDao
import br.com.obnomex.logistica.data.local.dao.PlannedRouteDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.RouteDao
import br.com.obnomex.logistica.data.local.dao.RouteEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity
import br.com.obnomex.logistica.data.local.entity.PlannedStopEntity
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.local.entity.RouteEntity
import br.com.obnomex.logistica.data.local.entity.RouteEventEntity
import br.com.obnomex.logistica.data.local.entity.RoutePackageEntity
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import br.com.obnomex.logistica.domain.auth.PasswordHasher
import java.util.UUID

/**
 * Any change to an entity's columns or indices needs this version raised and a matching Migration
 * from the previous number added to get. exportSchema = true asks Room's annotation processor to
 * write out each version's schema.
 */
@Database(
    entities = [
        PackageEntity::class,
        PackageEventEntity::class,
        SyncOperationEntity::class,
        AppSessionEntity::class,
        LocalUserEntity::class,
        RouteEntity::class,
        RoutePackageEntity::class,
        RouteEventEntity::class,
        PayConfigEntity::class,
        LedgerEntryEntity::class,
        PnrCaseEntity::class,
        PlannedRouteEntity::class,
        PlannedStopEntity::class
    ],
    version = 12,
    exportSchema = true
)
/**
 * Room applies the converters in LogisticaRoomConverters to entity fields whose types SQLite
 * cannot store directly.
 */
@TypeConverters(LogisticaRoomConverters::class)
abstract class LogisticaDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these accessors. Each DAO works on the one shared
     * database created by get.
     */
    abstract fun packageDao(): PackageDao
    abstract fun packageEventDao(): PackageEventDao
    abstract fun syncOperationDao(): SyncOperationDao
    abstract fun sessionDao(): SessionDao
    abstract fun localUserDao(): LocalUserDao
    abstract fun routeDao(): RouteDao
    abstract fun routeEventDao(): RouteEventDao
    abstract fun payConfigDao(): PayConfigDao
    abstract fun ledgerDao(): LedgerDao
    abstract fun pnrCaseDao(): PnrCaseDao
    abstract fun plannedRouteDao(): PlannedRouteDao

    companion object {
        @Volatile
        private var instance: LogisticaDatabase? = null

        /**
         * Adds route tracking: the routes, route_packages and route_events tables, plus a nullable
         * currentRouteId on packages. CREATE TABLE and CREATE INDEX with IF NOT EXISTS leave any
         * object that already exists untouched.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS routes (
                        id TEXT NOT NULL PRIMARY KEY,
                        agencyId TEXT NOT NULL,
                        name TEXT NOT NULL,
                        status TEXT NOT NULL,
                        createdAtEpochMs INTEGER NOT NULL,
                        createdByUserId TEXT NOT NULL,
                        closedAtEpochMs INTEGER,
                        closedByUserId TEXT,
                        assignedDriverId TEXT,
                        rowVersion INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Both indices lead with agencyId, so they serve queries that filter by agency and
                // then by status or creation time. A query on status alone cannot use them.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_routes_agencyId_status ON routes(agencyId, status)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_routes_agencyId_createdAtEpochMs ON routes(agencyId, createdAtEpochMs)")
                // The composite primary key allows each (routeId, packageId) pair only once.
                // Adding the same package to the same route a second time conflicts with the
                // existing row.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS route_packages (
                        routeId TEXT NOT NULL,
                        packageId TEXT NOT NULL,
                        packageCode TEXT NOT NULL,
                        includedAtEpochMs INTEGER NOT NULL,
                        includedByUserId TEXT NOT NULL,
                        removedAtEpochMs INTEGER,
                        removedByUserId TEXT,
                        PRIMARY KEY(routeId, packageId)
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_route_packages_packageId ON route_packages(packageId)")
                // removedAtEpochMs is nullable. This index lets a query select a route's rows by
                // that column, for example only those where it is NULL.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_route_packages_routeId_removedAtEpochMs ON route_packages(routeId, removedAtEpochMs)")
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS route_events (
                        id TEXT NOT NULL PRIMARY KEY,
                        routeId TEXT NOT NULL,
                        eventType TEXT NOT NULL,
                        previousStatus TEXT,
                        newStatus TEXT NOT NULL,
                        actorUserId TEXT NOT NULL,
                        deviceId TEXT NOT NULL,
                        operationId TEXT NOT NULL,
                        createdAtEpochMs INTEGER NOT NULL,
                        metadataJson TEXT
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_route_events_routeId_createdAtEpochMs ON route_events(routeId, createdAtEpochMs)")
                // The unique index keeps at most one route event per operationId, so the same
                // operation cannot be recorded twice.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_route_events_operationId ON route_events(operationId)")
                // The added column is nullable, so existing packages get NULL. ALTER TABLE has no
                // IF NOT EXISTS form, so this statement fails if the column is already present.
                // Android's open helper runs the upgrade inside a transaction, which rolls back
                // the earlier statements when that happens.
                db.execSQL("ALTER TABLE packages ADD COLUMN currentRouteId TEXT")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_packages_currentRouteId ON packages(currentRouteId)")
            }
        }

        /**
         * Adds pay configuration and a ledger. pay_config is keyed by agencyId, so it holds one
         * row per agency. All amounts are stored as whole INTEGER cents.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS pay_config (
                        agencyId TEXT NOT NULL PRIMARY KEY,
                        deliveryEarningCents INTEGER NOT NULL,
                        pnrReserveCents INTEGER NOT NULL,
                        updatedAtEpochMs INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Every column is NOT NULL. Each entry ties one amount to a driver, a package and
                // an operationId.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS ledger_entries (
                        id TEXT NOT NULL PRIMARY KEY,
                        agencyId TEXT NOT NULL,
                        driverId TEXT NOT NULL,
                        packageId TEXT NOT NULL,
                        packageCode TEXT NOT NULL,
                        entryType TEXT NOT NULL,
                        amountCents INTEGER NOT NULL,
                        operationId TEXT NOT NULL,
                        createdAtEpochMs INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS index_ledger_entries_driverId_createdAtEpochMs ON ledger_entries(driverId, createdAtEpochMs)")
                // As with route_events, a unique operationId allows at most one ledger row per
                // operation.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_ledger_entries_operationId ON ledger_entries(operationId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_ledger_entries_packageId ON ledger_entries(packageId)")
            }
        }

        /**
         * Only deliverySnapshotJson, faultDriverId and confirmedAtEpochMs may be NULL. Every other
         * case field is required when the row is inserted.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS pnr_cases (
                        id TEXT NOT NULL PRIMARY KEY,
                        agencyId TEXT NOT NULL,
                        driverId TEXT NOT NULL,
                        packageId TEXT NOT NULL,
                        packageCode TEXT NOT NULL,
                        status TEXT NOT NULL,
                        reason TEXT NOT NULL,
                        productValueCents INTEGER NOT NULL,
                        deliverySnapshotJson TEXT,
                        faultDriverId TEXT,
                        openedAtEpochMs INTEGER NOT NULL,
                        confirmedAtEpochMs INTEGER
                    )
                    """.trimIndent()
                )
                // These are single-column indices, so lookups by driverId, by agencyId or by
                // packageCode can each use one on its own.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pnr_cases_driverId ON pnr_cases(driverId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pnr_cases_agencyId ON pnr_cases(agencyId)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_pnr_cases_packageCode ON pnr_cases(packageCode)")
            }
        }

        /** Novos campos de remuneração em `pay_config`, com valores padrão. */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite refuses to add a NOT NULL column without a non-null default. Rows that
                // already exist receive these defaults (260, 30, 980 and 3), while rows inserted
                // later carry whatever values the entity supplies.
                db.execSQL("ALTER TABLE pay_config ADD COLUMN mlBaseCents INTEGER NOT NULL DEFAULT 260")
                db.execSQL("ALTER TABLE pay_config ADD COLUMN bonusPerDeliveryCents INTEGER NOT NULL DEFAULT 30")
                db.execSQL("ALTER TABLE pay_config ADD COLUMN successTargetPermille INTEGER NOT NULL DEFAULT 980")
                db.execSQL("ALTER TABLE pay_config ADD COLUMN analysisDaysAfterClose INTEGER NOT NULL DEFAULT 3")
            }
        }

        /** Adiciona o número da agência à sessão. */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing session rows receive the declared default text, because the column is
                // NOT NULL.
                db.execSQL("ALTER TABLE app_session ADD COLUMN agencyNumber TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Chave Pix do usuário local. */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The NOT NULL column needs a default, which every existing user row receives.
                db.execSQL("ALTER TABLE local_users ADD COLUMN pixKey TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Configuração do período de pagamento na agência. */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing agency rows get periodType 'QUINZENA' and periodStartDay 1.
                db.execSQL("ALTER TABLE pay_config ADD COLUMN periodType TEXT NOT NULL DEFAULT 'QUINZENA'")
                db.execSQL("ALTER TABLE pay_config ADD COLUMN periodStartDay INTEGER NOT NULL DEFAULT 1")
            }
        }

        /** E-mail do usuário local. */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every existing user row receives the declared default for email.
                db.execSQL("ALTER TABLE local_users ADD COLUMN email TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Rotas planejadas e suas paradas ordenadas. */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Coordinates, distance and duration are REAL columns. zoneId is the only nullable
                // field in planned_routes.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS planned_routes (
                        id TEXT NOT NULL PRIMARY KEY,
                        driverId TEXT NOT NULL,
                        agencyId TEXT NOT NULL,
                        name TEXT NOT NULL,
                        status TEXT NOT NULL,
                        objective TEXT NOT NULL,
                        startLatitude REAL NOT NULL,
                        startLongitude REAL NOT NULL,
                        startLabel TEXT NOT NULL,
                        totalDistanceKm REAL NOT NULL,
                        totalDurationMin REAL NOT NULL,
                        zoneId TEXT,
                        createdAtEpochMs INTEGER NOT NULL,
                        updatedAtEpochMs INTEGER NOT NULL
                    )
                    """.trimIndent()
                )
                // Both indices lead with driverId. They serve listing one driver's planned routes
                // either by creation time or by status.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_planned_routes_driverId_createdAtEpochMs ON planned_routes(driverId, createdAtEpochMs)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_planned_routes_driverId_status ON planned_routes(driverId, status)")
                // Each stop refers to its route through plannedRouteId, and sequenceIndex gives
                // its position in that route. The source and geocoding fields from
                // externalStopNumber onward may be NULL.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS planned_stops (
                        id TEXT NOT NULL PRIMARY KEY,
                        plannedRouteId TEXT NOT NULL,
                        sequenceIndex INTEGER NOT NULL,
                        label TEXT NOT NULL,
                        latitude REAL NOT NULL,
                        longitude REAL NOT NULL,
                        externalStopNumber TEXT,
                        address TEXT,
                        postalCode TEXT,
                        pixelX REAL,
                        pixelY REAL,
                        sourceImageUri TEXT
                    )
                    """.trimIndent()
                )
                // The composite index serves reading one route's stops ordered by sequenceIndex.
                // The second index covers plannedRouteId alone.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_planned_stops_plannedRouteId_sequenceIndex ON planned_stops(plannedRouteId, sequenceIndex)")
                db.execSQL("CREATE INDEX IF NOT EXISTS index_planned_stops_plannedRouteId ON planned_stops(plannedRouteId)")
            }
        }

        /**
         * Returns the shared database, building it on the first call. applicationContext is used
         * so that the instance, which lives for the whole process, never holds on to an Activity.
         */
        fun get(context: Context): LogisticaDatabase {
            // This is double-checked locking. The fast path returns without locking once the
            // instance exists, and the second check inside synchronized stops two threads that
            // both saw null from building two databases.
            return instance ?: synchronized(this) {
                // The builder registers the whole chain 3→4 … 11→12. A file at any version from 3
                // to 11 is upgraded one step at a time, and also stores the result before the lock
                // is released.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    LogisticaDatabase::class.java,
                    "logistica_local.db"
                )
                    .addMigrations(
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8,
                        MIGRATION_8_9,
                        MIGRATION_9_10,
                        MIGRATION_10_11,
                        MIGRATION_11_12
                    )
                    .build().also { instance = it }
            }
        }

        /** Insere um usuário de gerência local para depuração. */
        private fun seedLocalGerenciaDebug(db: SupportSQLiteDatabase) {
            val id = UUID.randomUUID().toString()
            db.execSQL(
                """
                INSERT INTO local_users
                (id, login, displayName, role, passwordHash, agencyId, active, createdAtEpochMs, pixKey, email)
                VALUES (
                  '${id.replace("-", "")}',
                  'gerencia',
                  'Gerência Local',
                  'GERENCIA',
                  '${PasswordHasher.hash("123456").replace("'", "''")}',
                  'agency-local',
                  1,
                  ${System.currentTimeMillis()},
                  '',
                  ''
                )
                """.trimIndent()
            )
        }
    }
}
