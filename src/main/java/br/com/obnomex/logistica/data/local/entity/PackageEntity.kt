/*
 * Room table of packages keyed by id. The unique index on code keeps each code on one row, and the
 * other indices serve lookups by state, by custodian and by current route.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Pacote local: estado e custódia atual (AGENCY, DRIVER ou NONE). */
@Entity(
    tableName = "packages",
    indices = [
        Index(value = ["code"], unique = true),
        Index(value = ["state"]),
        Index(value = ["currentCustodianType", "currentCustodianId"]),
        Index(value = ["currentRouteId"]),
    ],
)
/**
 * State and custodian type are stored as plain strings, so Room checks no enum values for them.
 */
data class PackageEntity(
    @PrimaryKey val id: String,
    val code: String,
    val state: String,
    val currentCustodianType: String,
    val currentCustodianId: String?,
    val rowVersion: Long,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
    val currentRouteId: String? = null,
)
