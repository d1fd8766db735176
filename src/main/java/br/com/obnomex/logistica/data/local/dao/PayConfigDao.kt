/*
 * Room access to pay_config, with one configuration read per agency through LIMIT 1, as a one-shot
 * or observed value.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PayConfigDao {
    @Query("SELECT * FROM pay_config WHERE agencyId = :agencyId LIMIT 1")
    suspend fun findByAgency(agencyId: String): PayConfigEntity?

    @Query("SELECT * FROM pay_config WHERE agencyId = :agencyId LIMIT 1")
    fun observeByAgency(agencyId: String): Flow<PayConfigEntity?>

    /**
     * Replaces any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(config: PayConfigEntity)
}
