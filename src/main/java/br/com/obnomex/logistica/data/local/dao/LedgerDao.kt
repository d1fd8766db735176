/*
 * Room access to the ledger_entries table, where every amount is a Long in cents and entry types
 * are matched as the string literals 'DELIVERY_EARNING' and 'PNR_RESERVE'. The Flow queries emit
 * again whenever the table changes, which keeps per-driver and per-agency lists (newest first),
 * sums and counts current. The suspend methods do one-shot inserts, lookups and deletions.
 * Deleting a package's delivery rows changes the totals that observeAgencyDriverTotals,
 * observeSumByType and observeDeliveredCount emit.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerDao {
    /**
     * Newest entry first, across every agency the driver has rows in.
     */
    @Query("SELECT * FROM ledger_entries WHERE driverId = :driverId ORDER BY createdAtEpochMs DESC")
    fun observeByDriver(driverId: String): Flow<List<LedgerEntryEntity>>

    /**
     * Includes rows whose driverId is null; observeAgencyDriverTotals drops those rows.
     */
    @Query("SELECT * FROM ledger_entries WHERE agencyId = :agencyId ORDER BY createdAtEpochMs DESC")
    fun observeByAgency(agencyId: String): Flow<List<LedgerEntryEntity>>

    /**
     * Per-driver totals for one agency; rows with a null driverId are dropped. For a type other
     * than DELIVERY_EARNING the CASE gives NULL, which COUNT ignores. Example: DELIVERY_EARNING
     * 500 and 300 for package A plus PNR_RESERVE 100 give grossCents 800, reserveCents 100,
     * deliveredCount 1.
     */
    @Query(
        "SELECT driverId AS driverId, " +
            "SUM(CASE WHEN entryType = 'DELIVERY_EARNING' THEN amountCents ELSE 0 END) AS grossCents, " +
            "SUM(CASE WHEN entryType = 'PNR_RESERVE' THEN amountCents ELSE 0 END) AS reserveCents, " +
            "COUNT(DISTINCT CASE WHEN entryType = 'DELIVERY_EARNING' THEN packageId END) AS deliveredCount " +
            "FROM ledger_entries WHERE agencyId = :agencyId AND driverId IS NOT NULL GROUP BY driverId",
    )
    /**
     * A driver with only PNR_RESERVE rows still gets a row, with grossCents 0 and deliveredCount
     * 0.
     */
    fun observeAgencyDriverTotals(agencyId: String): Flow<List<DriverLedgerAggregate>>

    /**
     * COALESCE turns the NULL that SUM gives over no rows into 0, so a driver with no rows of that
     * type emits 0 rather than null.
     */
    @Query(
        "SELECT COALESCE(SUM(amountCents), 0) FROM ledger_entries WHERE driverId = :driverId AND entryType = :type",
    )
    /**
     * The type is the raw entryType string, so it must match the stored spelling exactly, such as
     * 'PNR_RESERVE'.
     */
    fun observeSumByType(driverId: String, type: String): Flow<Long>

    /**
     * Several DELIVERY_EARNING rows for the same package count as one.
     */
    @Query(
        "SELECT COUNT(DISTINCT packageId) FROM ledger_entries WHERE driverId = :driverId AND entryType = 'DELIVERY_EARNING'",
    )
    /**
     * Rows whose packageId is null add nothing, since COUNT(DISTINCT) skips NULL.
     */
    fun observeDeliveredCount(driverId: String): Flow<Int>

    /**
     * An aggregate without GROUP BY always yields one row; with no delivery earnings both columns
     * are NULL.
     */
    @Query(
        "SELECT MIN(createdAtEpochMs) AS minEpochMs, MAX(createdAtEpochMs) AS maxEpochMs " +
            "FROM ledger_entries WHERE driverId = :driverId AND entryType = 'DELIVERY_EARNING'",
    )
    /**
     * The range fields are nullable for that no-delivery case; callers check minEpochMs and
     * maxEpochMs before use.
     */
    fun observeDeliveryDateRange(driverId: String): Flow<LedgerDeliveryDateRange?>

    /**
     * REPLACE overwrites an existing row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entry: LedgerEntryEntity)

    /**
     * Default ABORT strategy: a duplicate key throws SQLiteConstraintException instead of
     * overwriting.
     */
    @Insert
    suspend fun insert(entry: LedgerEntryEntity)

    /**
     * Returns null when no entry carries that operationId.
     */
    @Query("SELECT * FROM ledger_entries WHERE operationId = :operationId LIMIT 1")
    suspend fun findByOperationId(operationId: String): LedgerEntryEntity?

    @Query("SELECT * FROM ledger_entries WHERE agencyId = :agencyId ORDER BY createdAtEpochMs DESC")
    suspend fun listByAgency(agencyId: String): List<LedgerEntryEntity>

    /**
     * No ORDER BY, so row order is unspecified.
     */
    @Query("SELECT * FROM ledger_entries WHERE packageId = :packageId")
    suspend fun listByPackageId(packageId: String): List<LedgerEntryEntity>

    /**
     * Lists this agency's entries whose amount is exactly 0 cents.
     */
    @Query("SELECT * FROM ledger_entries WHERE agencyId = :agencyId AND amountCents = 0")
    suspend fun listZeroAmountByAgency(agencyId: String): List<LedgerEntryEntity>

    /**
     * Only DELIVERY_EARNING rows go; other entry types for the package stay.
     */
    @Query("DELETE FROM ledger_entries WHERE packageId = :packageId AND entryType = 'DELIVERY_EARNING'")
    suspend fun deleteDeliveryEntriesByPackageId(packageId: String)

    /**
     * Removes at most one row, by primary key.
     */
    @Query("DELETE FROM ledger_entries WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Removes every entry of the agency, whatever its driver or type.
     */
    @Query("DELETE FROM ledger_entries WHERE agencyId = :agencyId")
    suspend fun deleteByAgency(agencyId: String)

    /**
     * Removes the driver's entries in every agency.
     */
    @Query("DELETE FROM ledger_entries WHERE driverId = :driverId")
    suspend fun deleteByDriverId(driverId: String)
}
