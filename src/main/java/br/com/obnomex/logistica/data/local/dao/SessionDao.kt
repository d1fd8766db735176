/*
 * Room access to the app_session table, where the reads look only at the row with id 1 and clear
 * deletes every row.
 */
package br.com.obnomex.logistica.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    /**
     * Emits null while no row with id 1 exists, such as after clear.
     */
    @Query("SELECT * FROM app_session WHERE id = 1")
    fun observeSession(): Flow<AppSessionEntity?>

    @Query("SELECT * FROM app_session WHERE id = 1")
    suspend fun getSession(): AppSessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: AppSessionEntity)

    /**
     * Deletes every row, not only id 1.
     */
    @Query("DELETE FROM app_session")
    suspend fun clear()
}
