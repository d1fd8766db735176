/*
 * Room table of planned routes. Its two indices pair driverId with createdAtEpochMs and with
 * status, for listing a driver's routes by date or by status.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Rota planejada do motorista (ACTIVE ou ARCHIVED); paradas em PlannedStopEntity. */
@Entity(
    tableName = "planned_routes",
    indices = [
        Index(value = ["driverId", "createdAtEpochMs"]),
        Index(value = ["driverId", "status"]),
    ],
)
/**
 * No field has a default, so every value, including the nullable zoneId, must be passed when a row
 * is built.
 */
data class PlannedRouteEntity(
    @PrimaryKey val id: String,
    val driverId: String,
    val agencyId: String,
    val name: String,
    val status: String,
    val objective: String,
    val startLatitude: Double,
    val startLongitude: Double,
    val startLabel: String,
    val totalDistanceKm: Double,
    val totalDurationMin: Double,
    val zoneId: String?,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
)
