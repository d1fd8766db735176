/*
 * Room access to pnr_cases. Cases are listed per driver or agency, newest opened first, and OPEN
 * cases are counted per agency as a Flow and per package on demand. They are saved in batches with
 * REPLACE and deleted by package, driver or agency.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PnrCaseDao {
    @Query("SELECT * FROM pnr_cases WHERE driverId = :driverId ORDER BY openedAtEpochMs DESC")
    fun observeByDriver(driverId: String): Flow<List<PnrCaseEntity>>

    @Query("SELECT * FROM pnr_cases WHERE agencyId = :agencyId ORDER BY openedAtEpochMs DESC")
    fun observeByAgency(agencyId: String): Flow<List<PnrCaseEntity>>

    /**
     * Emits again whenever pnr_cases changes, counting only status 'OPEN'.
     */
    @Query("SELECT COUNT(*) FROM pnr_cases WHERE agencyId = :agencyId AND status = 'OPEN'")
    fun observeOpenCount(agencyId: String): Flow<Int>

    /**
     * Each case whose key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entries: List<PnrCaseEntity>)

    /**
     * Deletes the package's cases whatever their status.
     */
    @Query("DELETE FROM pnr_cases WHERE packageId = :packageId")
    suspend fun deleteByPackageId(packageId: String)

    @Query("DELETE FROM pnr_cases WHERE driverId = :driverId")
    suspend fun deleteByDriver(driverId: String)

    @Query("DELETE FROM pnr_cases WHERE agencyId = :agencyId")
    suspend fun deleteByAgency(agencyId: String)

    /**
     * A result above 0 means the package still has an open case.
     */
    @Query("SELECT COUNT(*) FROM pnr_cases WHERE packageId = :packageId AND status = 'OPEN'")
    suspend fun countOpenByPackageId(packageId: String): Int
}
