/*
 * Room table of the sync queue. operationId is unique, and the syncStatus plus createdAtEpochMs
 * index serves picking the operations in one status, oldest first.
 */
package br.com.obnomex.logistica.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Operação na fila de sincronização; syncStatus segue domain.custody.SyncStatus. */
@Entity(
    tableName = "sync_operations",
    indices = [
        Index(value = ["operationId"], unique = true),
        Index(value = ["syncStatus", "createdAtEpochMs"]),
    ],
)
/**
 * lastAttemptEpochMs and lastError start as null.
 */
data class SyncOperationEntity(
    @PrimaryKey val id: String,
    val operationId: String,
    val type: String,
    val payloadJson: String,
    val syncStatus: String,
    val createdAtEpochMs: Long,
    val lastAttemptEpochMs: Long? = null,
    val lastError: String? = null,
)
