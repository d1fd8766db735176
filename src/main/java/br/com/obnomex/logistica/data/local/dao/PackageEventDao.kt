/*
 * Room access to package_events, the per-package timeline. Rows are read by packageId (newest
 * first) or by packageCode (oldest first), and observeAll covers every package. Two insert paths
 * differ on key conflict: insert replaces the old row, and insertIgnore keeps it. Events can also
 * be found, counted or re-timestamped by operationId.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PackageEventDao {
    /**
     * Emits again whenever package_events changes.
     */
    @Query("SELECT * FROM package_events WHERE packageId = :packageId ORDER BY createdAtEpochMs DESC")
    fun observeTimeline(packageId: String): Flow<List<PackageEventEntity>>

    @Query("SELECT * FROM package_events WHERE packageId = :packageId ORDER BY createdAtEpochMs DESC")
    suspend fun listByPackageIdDesc(packageId: String): List<PackageEventEntity>

    /**
     * Keyed by packageCode, not packageId, and ordered oldest first, unlike the id-based reads.
     */
    @Query("SELECT * FROM package_events WHERE packageCode = :code ORDER BY createdAtEpochMs ASC")
    suspend fun listByCode(code: String): List<PackageEventEntity>

    /**
     * On a key conflict the stored event is replaced by this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: PackageEventEntity)

    /**
     * On a key conflict the new event is dropped and the stored one stays.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(event: PackageEventEntity)

    /**
     * Returns null when no event has this operationId.
     */
    @Query("SELECT * FROM package_events WHERE operationId = :operationId LIMIT 1")
    suspend fun findByOperationId(operationId: String): PackageEventEntity?

    @Query("SELECT COUNT(*) FROM package_events WHERE operationId = :operationId")
    suspend fun countByOperationId(operationId: String): Int

    /**
     * Returns the number of rows changed, so 0 means no event had this operationId.
     */
    @Query("UPDATE package_events SET createdAtEpochMs = :createdAtEpochMs WHERE operationId = :operationId")
    suspend fun updateCreatedAtByOperationId(operationId: String, createdAtEpochMs: Long): Int

    /**
     * Clears the timeline of every package.
     */
    @Query("DELETE FROM package_events")
    suspend fun deleteAll()

    @Query("DELETE FROM package_events WHERE packageId = :packageId")
    suspend fun deleteByPackageId(packageId: String)

    /**
     * Every event of every package, oldest first.
     */
    @Query("SELECT * FROM package_events ORDER BY createdAtEpochMs ASC")
    fun observeAll(): Flow<List<PackageEventEntity>>
}
