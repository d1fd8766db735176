/*
 * Room access to planned routes and their ordered stops. A driver's route marked 'ACTIVE' is the
 * one observeActiveForDriver tracks. archiveActiveForDriver moves every active route of that
 * driver to 'ARCHIVED'. replaceStops swaps a route's whole stop list in one transaction.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import br.com.obnomex.logistica.data.local.entity.PlannedRouteEntity
import br.com.obnomex.logistica.data.local.entity.PlannedStopEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PlannedRouteDao {
    /**
     * LIMIT 1 picks one row if several are ACTIVE. Calling archiveActiveForDriver before saving a
     * new ACTIVE route leaves just that one.
     */
    @Query("SELECT * FROM planned_routes WHERE driverId = :driverId AND status = 'ACTIVE' LIMIT 1")
    fun observeActiveForDriver(driverId: String): Flow<PlannedRouteEntity?>

    /**
     * Every route of the driver in any status, most recently updated first.
     */
    @Query("SELECT * FROM planned_routes WHERE driverId = :driverId ORDER BY updatedAtEpochMs DESC")
    fun observeByDriver(driverId: String): Flow<List<PlannedRouteEntity>>

    /**
     * Stops in visiting order by sequenceIndex.
     */
    @Query("SELECT * FROM planned_stops WHERE plannedRouteId = :routeId ORDER BY sequenceIndex ASC")
    fun observeStops(routeId: String): Flow<List<PlannedStopEntity>>

    @Query("SELECT * FROM planned_stops WHERE plannedRouteId = :routeId ORDER BY sequenceIndex ASC")
    suspend fun listStops(routeId: String): List<PlannedStopEntity>

    /**
     * Returns null when the id is unknown.
     */
    @Query("SELECT * FROM planned_routes WHERE id = :id LIMIT 1")
    suspend fun findById(id: String): PlannedRouteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRoute(route: PlannedRouteEntity)

    /**
     * Stops whose key already exists are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStops(stops: List<PlannedStopEntity>)

    @Query("DELETE FROM planned_stops WHERE plannedRouteId = :routeId")
    suspend fun deleteStopsForRoute(routeId: String)

    /**
     * Only the route row is removed; planned_stops rows are deleted through deleteStopsForRoute.
     */
    @Query("DELETE FROM planned_routes WHERE id = :routeId")
    suspend fun deleteRoute(routeId: String)

    /**
     * Runs in one transaction, so if inserting the stops throws, the delete is rolled back too.
     */
    @Transaction
    suspend fun replaceStops(routeId: String, stops: List<PlannedStopEntity>) {
        // Deleting first removes stops that are missing from the new list, which REPLACE alone
        // would leave in place.
        deleteStopsForRoute(routeId)
        // With an empty list the route is left with no stops.
        if (stops.isNotEmpty()) upsertStops(stops)
    }

    /**
     * Only this driver's ACTIVE routes change, and routes already archived stay as they are.
     */
    @Query("UPDATE planned_routes SET status = 'ARCHIVED' WHERE driverId = :driverId AND status = 'ACTIVE'")
    suspend fun archiveActiveForDriver(driverId: String)
}
