/*
 * Room table of package events. The unique index on operationId allows at most one event row per
 * operation, and the packageId plus createdAtEpochMs index serves reading one package's timeline
 * in time order.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Evento append-only da linha do tempo de um pacote; um por operationId. */
@Entity(
    tableName = "package_events",
    indices = [
        Index(value = ["packageId", "createdAtEpochMs"]),
        Index(value = ["operationId"], unique = true),
    ],
)
data class PackageEventEntity(
    @PrimaryKey val id: String,
    val packageId: String,
    val packageCode: String,
    val eventType: String,
    val previousState: String?,
    val newState: String,
    val actorUserId: String,
    val deviceId: String,
    val operationId: String,
    val createdAtEpochMs: Long,
    val metadataJson: String? = null,
)
