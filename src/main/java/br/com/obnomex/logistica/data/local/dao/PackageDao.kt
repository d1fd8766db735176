package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PackageDao {
    @Query("SELECT * FROM packages ORDER BY createdAtEpochMs DESC")
    fun observeAll(): Flow<List<PackageEntity>>

    @Query("SELECT * FROM packages ORDER BY createdAtEpochMs DESC")
    suspend fun listAll(): List<PackageEntity>

    @Query("SELECT * FROM packages WHERE id = :id")
    suspend fun findById(id: String): PackageEntity?

    @Query("SELECT * FROM packages WHERE code = :code LIMIT 1")
    suspend fun findByCode(code: String): PackageEntity?

    @Query("SELECT COUNT(*) FROM packages WHERE code = :code")
    suspend fun countByCode(code: String): Int

    /**
     * Acts on route_packages, not packages; same statement as
     * RouteDao.deleteMembershipsByPackageId.
     */
    @Query("DELETE FROM route_packages WHERE packageId = :packageId")
    suspend fun deleteRouteMemberships(packageId: String)

    @Query("DELETE FROM packages WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM packages")
    suspend fun deleteAll()

    /**
     * REPLACE makes this an upsert: an existing row with the same id is deleted and inserted
     * again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: PackageEntity)

    /**
     * Matches by primary key and changes nothing if the row does not exist.
     */
    @Update
    suspend fun update(entity: PackageEntity)

    @Query("SELECT * FROM packages WHERE assignedDriverId = :driverId ORDER BY updatedAtEpochMs DESC")
    fun observeDriverPackages(driverId: String): Flow<List<PackageEntity>>

    /**
     * These four statuses also appear in observeDriverPendingCount and
     * observeHubPendingDeliveryCount; keep the lists in step.
     */
    @Query("SELECT * FROM packages WHERE status IN ('RETURN_TO_HUB','OUT_FOR_DELIVERY','DELIVERY_FAILED','RETURNED_TO_HUB_PENDING_C') ORDER BY updatedAtEpochMs DESC")
    fun observeHubPendingPackages(): Flow<List<PackageEntity>>

    /**
     * NOT LIKE on NULL yields NULL, so the IS NULL check is what keeps unassigned packages. SQLite
     * LIKE ignores ASCII case, so 'UNKNOWN:' is excluded too.
     */
    @Query("SELECT * FROM packages WHERE status = 'DELIVERED' AND (assignedDriverId IS NULL OR assignedDriverId NOT LIKE 'unknown:%') ORDER BY updatedAtEpochMs DESC")
    fun observeDeliveredPackages(): Flow<List<PackageEntity>>

    @Query("SELECT COUNT(*) FROM packages WHERE assignedDriverId = :driverId AND status IN ('OUT_FOR_DELIVERY','RETURN_TO_HUB','DELIVERY_FAILED','RETURNED_TO_HUB_PENDING_C')")
    fun observeDriverPendingCount(driverId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM packages WHERE status IN ('RETURN_TO_HUB','OUT_FOR_DELIVERY','DELIVERY_FAILED','RETURNED_TO_HUB_PENDING_C')")
    fun observeHubPendingDeliveryCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM packages WHERE (assignedDriverId IS NULL OR assignedDriverId NOT LIKE 'unknown:%') AND status IN ('DELIVERED','DELIVERY_FAILED')")
    fun observeAwaitingActionCount(): Flow<Int>

    /**
     * Counts both DELIVERED and DELIVERY_FAILED updated at or after the given epoch millis.
     */
    @Query("SELECT COUNT(*) FROM packages WHERE (assignedDriverId IS NULL OR assignedDriverId NOT LIKE 'unknown:%') AND status IN ('DELIVERED','DELIVERY_FAILED') AND updatedAtEpochMs >= :startOfDayEpochMs")
    fun observeDeliveredSinceCount(startOfDayEpochMs: Long): Flow<Int>

    /**
     * Complement of the filter above: only assignees with the 'unknown:' prefix.
     */
    @Query("SELECT COUNT(*) FROM packages WHERE assignedDriverId LIKE 'unknown:%' AND status = 'DELIVERED'")
    fun observeAgencyCustodyCount(): Flow<Int>

    /**
     * Unlike the pending queries, this also counts ASSIGNED packages.
     */
    @Query("SELECT COUNT(*) FROM packages WHERE assignedDriverId IS NOT NULL AND assignedDriverId NOT LIKE 'unknown:%' AND status IN ('ASSIGNED','OUT_FOR_DELIVERY','RETURN_TO_HUB','DELIVERY_FAILED','RETURNED_TO_HUB_PENDING_C')")
    fun observeDriversCustodyCount(): Flow<Int>
}
