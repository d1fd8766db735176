/*
 * Room table of route events. The unique operationId index allows one row per operation, and the
 * routeId plus createdAtEpochMs index serves reading a route's history in time order.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Evento append-only de uma rota; um por operationId. */
@Entity(
    tableName = "route_events",
    indices = [
        Index(value = ["routeId", "createdAtEpochMs"]),
        Index(value = ["operationId"], unique = true),
    ],
)
data class RouteEventEntity(
    @PrimaryKey val id: String,
    val routeId: String,
    val eventType: String,
    val previousStatus: String?,
    val newStatus: String,
    val actorUserId: String,
    val deviceId: String,
    val operationId: String,
    val createdAtEpochMs: Long,
    val metadataJson: String? = null,
)
