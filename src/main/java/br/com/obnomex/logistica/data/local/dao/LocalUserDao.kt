/*
 * Room access to local_users: lookups by id, login or a list of ids, counts, and the active
 * drivers of an agency. deactivate clears the active flag and keeps the row, while deleteById
 * removes the row.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LocalUserDao {
    /**
     * The list is sorted by displayName and includes inactive users.
     */
    @Query("SELECT * FROM local_users ORDER BY displayName ASC")
    fun observeAll(): Flow<List<LocalUserEntity>>

    /**
     * Returns null when no user has this id.
     */
    @Query("SELECT * FROM local_users WHERE id = :id LIMIT 1")
    suspend fun findById(id: String): LocalUserEntity?

    @Query("SELECT * FROM local_users WHERE login = :login LIMIT 1")
    suspend fun findByLogin(login: String): LocalUserEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(user: LocalUserEntity)

    /**
     * A REPLACE upsert overwrites a user with the same key, whereas insert aborts and throws.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(user: LocalUserEntity)

    @Query("DELETE FROM local_users WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * After this, listDrivers leaves the user out, but findById and findByLogin still return the
     * row.
     */
    @Query("UPDATE local_users SET active = 0 WHERE id = :id")
    suspend fun deactivate(id: String)

    @Query("SELECT COUNT(*) FROM local_users")
    suspend fun count(): Int

    /**
     * Counts users whose role is 'GERENCIA', active or not.
     */
    @Query("SELECT COUNT(*) FROM local_users WHERE role = 'GERENCIA'")
    suspend fun countGerencia(): Int

    /**
     * Only role 'MOTORISTA' with active = 1.
     */
    @Query("SELECT * FROM local_users WHERE agencyId = :agencyId AND role = 'MOTORISTA' AND active = 1")
    suspend fun listDrivers(agencyId: String): List<LocalUserEntity>

    /**
     * No ORDER BY, so results need not follow the order of ids, and ids with no user are skipped.
     */
    @Query("SELECT * FROM local_users WHERE id IN (:ids)")
    suspend fun findByIds(ids: List<String>): List<LocalUserEntity>
}
