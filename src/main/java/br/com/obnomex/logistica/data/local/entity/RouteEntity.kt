/*
 * Room table of agency delivery routes, indexed by agency with status and by agency with creation
 * time, for listing an agency's routes by state or by date.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Rota de entrega da agência; status segue domain.route.RouteStatus. */
@Entity(
    tableName = "routes",
    indices = [
        Index(value = ["agencyId", "status"]),
        Index(value = ["agencyId", "createdAtEpochMs"]),
    ],
)
/**
 * The close and assignment fields default to null.
 */
data class RouteEntity(
    @PrimaryKey val id: String,
    val agencyId: String,
    val name: String,
    val status: String,
    val createdAtEpochMs: Long,
    val createdByUserId: String,
    val closedAtEpochMs: Long? = null,
    val closedByUserId: String? = null,
    val assignedDriverId: String? = null,
    val rowVersion: Long,
)
