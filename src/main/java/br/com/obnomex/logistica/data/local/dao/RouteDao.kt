/*
 * Room access to routes and their package memberships in route_packages. A membership counts as
 * active while removedAtEpochMs is NULL. Removed memberships stay stored but are left out of the
 * listings and counts.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import br.com.obnomex.logistica.data.local.entity.RouteEntity
import br.com.obnomex.logistica.data.local.entity.RoutePackageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RouteDao {
    /**
     * Newest route first within the agency.
     */
    @Query("SELECT * FROM routes WHERE agencyId = :agencyId ORDER BY createdAtEpochMs DESC")
    fun observeByAgency(agencyId: String): Flow<List<RouteEntity>>

    /**
     * Returns null when the id is unknown.
     */
    @Query("SELECT * FROM routes WHERE id = :id")
    suspend fun findById(id: String): RouteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(route: RouteEntity)

    @Update
    suspend fun update(route: RouteEntity)

    /**
     * Writing a membership again with the same key replaces it, which can set or clear
     * removedAtEpochMs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMembership(membership: RoutePackageEntity)

    @Query("SELECT * FROM route_packages WHERE routeId = :routeId AND removedAtEpochMs IS NULL")
    suspend fun listActivePackages(routeId: String): List<RoutePackageEntity>

    /**
     * Same filter as countActivePackages, but re-emitted on every change to route_packages.
     */
    @Query("SELECT COUNT(*) FROM route_packages WHERE routeId = :routeId AND removedAtEpochMs IS NULL")
    fun observeActivePackageCount(routeId: String): Flow<Int>

    @Query("SELECT COUNT(*) FROM route_packages WHERE routeId = :routeId AND removedAtEpochMs IS NULL")
    suspend fun countActivePackages(routeId: String): Int

    /**
     * Deletes the package's memberships in all routes, including ones already marked removed.
     */
    @Query("DELETE FROM route_packages WHERE packageId = :packageId")
    suspend fun deleteMembershipsByPackageId(packageId: String)
}
