/*
 * Room access to route_events: events are stored with REPLACE on key conflict, shown per route
 * newest first, and found by operationId.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.RouteEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RouteEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(event: RouteEventEntity)

    @Query("SELECT * FROM route_events WHERE routeId = :routeId ORDER BY createdAtEpochMs DESC")
    fun observeTimeline(routeId: String): Flow<List<RouteEventEntity>>

    /**
     * Returns null when no event has this operationId.
     */
    @Query("SELECT * FROM route_events WHERE operationId = :operationId LIMIT 1")
    suspend fun findByOperationId(operationId: String): RouteEventEntity?
}
