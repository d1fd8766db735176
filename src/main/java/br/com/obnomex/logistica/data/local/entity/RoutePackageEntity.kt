package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/** Pacote incluído numa rota; a remoção marca removedAtEpochMs em vez de apagar a linha. */
@Entity(
    tableName = "route_packages",
    primaryKeys = ["routeId", "packageId"],
    indices = [
        Index(value = ["packageId"]),
        Index(value = ["routeId", "removedAtEpochMs"]),
    ],
)
/**
 * The (routeId, packageId) key allows one row per pair. Including a removed package again must
 * therefore update that row rather than insert.
 */
data class RoutePackageEntity(
    val routeId: String,
    val packageId: String,
    val packageCode: String,
    val includedAtEpochMs: Long,
    val includedByUserId: String,
    val removedAtEpochMs: Long? = null,
    val removedByUserId: String? = null,
)
