/*
 * Room table of the stops of planned routes. The plannedRouteId plus sequenceIndex index serves
 * reading a route's stops in order, though nothing here makes sequenceIndex unique within a route.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Parada de uma rota planejada, na ordem de sequenceIndex. */
@Entity(
    tableName = "planned_stops",
    indices = [
        Index(value = ["plannedRouteId", "sequenceIndex"]),
        Index(value = ["plannedRouteId"]),
    ],
)
/**
 * Only the first six fields are required; the rest default to null.
 */
data class PlannedStopEntity(
    @PrimaryKey val id: String,
    val plannedRouteId: String,
    val sequenceIndex: Int,
    val label: String,
    val latitude: Double,
    val longitude: Double,
    val externalStopNumber: String? = null,
    val address: String? = null,
    val postalCode: String? = null,
    val pixelX: Float? = null,
    val pixelY: Float? = null,
    val sourceImageUri: String? = null,
)
