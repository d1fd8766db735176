package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncOperationDao {
    /**
     * Includes FAILED_RETRYABLE, unlike listPending, observeUnsynced and listUnsynced, which
     * return PENDING only.
     */
    @Query("SELECT * FROM sync_operations WHERE syncStatus IN ('PENDING','FAILED_RETRYABLE') ORDER BY createdAtEpochMs ASC")
    fun observePending(): Flow<List<SyncOperationEntity>>

    @Query("SELECT * FROM sync_operations WHERE syncStatus = 'PENDING' ORDER BY createdAtEpochMs ASC")
    suspend fun listPending(): List<SyncOperationEntity>

    /**
     * Newest first and payloads only, not whole rows.
     */
    @Query("SELECT payloadJson FROM sync_operations WHERE syncStatus = 'PENDING' AND type = 'REMOVE_FROM_AGENCY' ORDER BY createdAtEpochMs DESC")
    suspend fun listPendingRemovePayloads(): List<String>

    @Query("SELECT * FROM sync_operations WHERE syncStatus = 'PENDING' ORDER BY createdAtEpochMs ASC")
    fun observeUnsynced(): Flow<List<SyncOperationEntity>>

    @Query("SELECT * FROM sync_operations WHERE syncStatus = 'PENDING' ORDER BY createdAtEpochMs ASC")
    suspend fun listUnsynced(): List<SyncOperationEntity>

    @Query("SELECT * FROM sync_operations WHERE operationId = :operationId LIMIT 1")
    suspend fun findByOperationId(operationId: String): SyncOperationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(op: SyncOperationEntity)

    /** Atualiza status, tentativa e erro na mesma linha (por id). */
    @Query(
        """
        UPDATE sync_operations
        SET syncStatus = :status,
            lastAttemptEpochMs = :attemptAt,
            lastError = :error
        WHERE id = :id
        """,
    )
    /**
     * A null error clears lastError rather than keeping the previous one.
     */
    suspend fun updateStatus(id: String, status: String, attemptAt: Long, error: String?)

    @Query(
        """
        UPDATE sync_operations
        SET syncStatus = 'PENDING',
            lastAttemptEpochMs = NULL,
            lastError = NULL
        WHERE type = 'DELIVERY_CONFERENCE' AND syncStatus = 'FAILED_RETRYABLE'
        """,
    )
    /**
     * Only FAILED_RETRYABLE DELIVERY_CONFERENCE rows go back to PENDING, with attempt time and
     * error cleared; other failed types stay FAILED_RETRYABLE.
     */
    suspend fun requeueFailedDeliveryConference()

    @Query(
        """
        UPDATE sync_operations
        SET syncStatus = 'PENDING',
            lastError = 'Reenvio automático a cada 5 min'
        WHERE syncStatus = 'SYNCING'
        """,
    )
    /**
     * Every SYNCING row returns to PENDING. lastAttemptEpochMs is kept, and lastError gets a
     * fixed message.
     */
    suspend fun resetStuckSyncingToPending()

    @Query("DELETE FROM sync_operations")
    suspend fun deleteAll()
}
