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
     * ABORT: a row whose id or code already exists throws SQLiteConstraintException, which
     * receiveAtAgency catches when another receive inserted the same code first.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: PackageEntity)

    /**
     * Matches by primary key and changes nothing if the row does not exist.
     */
    @Update
    suspend fun update(entity: PackageEntity)

    @Query("SELECT * FROM packages WHERE currentCustodianId = :driverId ORDER BY updatedAtEpochMs DESC")
    fun observeDriverPackages(driverId: String): Flow<List<PackageEntity>>

    /**
     * Pending delivery as PackageState.countsAsPendingDelivery: every state but ENTREGUE and
     * EXCLUIDO_DA_AGENCIA. The same filter appears in observeDriverPendingCount and
     * observeHubPendingDeliveryCount; keep them in step.
     */
    @Query("SELECT * FROM packages WHERE state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA') ORDER BY updatedAtEpochMs DESC")
    fun observeHubPendingPackages(): Flow<List<PackageEntity>>

    /**
     * NOT LIKE on NULL yields NULL, so the IS NULL check is what keeps unassigned packages. SQLite
     * LIKE ignores ASCII case, so 'UNKNOWN:' is excluded too.
     */
    @Query("SELECT * FROM packages WHERE state = 'ENTREGUE' AND (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') ORDER BY updatedAtEpochMs DESC")
    fun observeDeliveredPackages(): Flow<List<PackageEntity>>

    @Query("SELECT COUNT(*) FROM packages WHERE currentCustodianId = :driverId AND state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA')")
    fun observeDriverPendingCount(driverId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM packages WHERE state NOT IN ('ENTREGUE','EXCLUIDO_DA_AGENCIA')")
    fun observeHubPendingDeliveryCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM packages WHERE (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') AND state IN ('ENTREGUE','NAO_ENTREGUE')")
    fun observeAwaitingActionCount(): Flow<Int>

    /**
     * Counts both ENTREGUE and NAO_ENTREGUE updated at or after the given epoch millis.
     */
    @Query("SELECT COUNT(*) FROM packages WHERE (currentCustodianId IS NULL OR currentCustodianId NOT LIKE 'unknown:%') AND state IN ('ENTREGUE','NAO_ENTREGUE') AND updatedAtEpochMs >= :startOfDayEpochMs")
    fun observeDeliveredSinceCount(startOfDayEpochMs: Long): Flow<Int>

    /**
     * Packages held by the agency (custodian type AGENCY).
     */
    @Query("SELECT COUNT(*) FROM packages WHERE currentCustodianType = 'AGENCY'")
    fun observeAgencyCustodyCount(): Flow<Int>

    /**
     * Packages held by any driver (custodian type DRIVER).
     */
    @Query("SELECT COUNT(*) FROM packages WHERE currentCustodianType = 'DRIVER' AND currentCustodianId IS NOT NULL")
    fun observeDriversCustodyCount(): Flow<Int>
}
