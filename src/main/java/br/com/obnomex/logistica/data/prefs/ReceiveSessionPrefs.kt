package br.com.obnomex.logistica.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * The property delegate keeps one DataStore per process; a second store with this file name would
 * conflict.
 */
private val Context.receiveSessionStore: DataStore<Preferences> by preferencesDataStore(name = "receive_session_prefs")

/**
 * Persists the current hub receive session (HUB_BIP), so confirmed codes survive leaving the
 * screen or a process restart. One session is kept; items are stored newest-first.
 */
class ReceiveSessionPrefs(private val context: Context) {

    private val json = Json { ignoreUnknownKeys = true }
    private val sessionKey = stringPreferencesKey("receive_session_json")

    /** The stored session while it is still open (ABERTA), else null. */
    suspend fun getOpenSession(): ReceiveSessionSnapshot? =
        decode(context.receiveSessionStore.data.first()[sessionKey])
            ?.takeIf { it.status == ReceiveSessionStatus.ABERTA }

    /** Resumes the open session of this agency and operator, or starts a new one. */
    suspend fun resumeOrStart(agencyKey: String, userId: String): ReceiveSessionSnapshot =
        change { current ->
            current?.takeIf {
                it.status == ReceiveSessionStatus.ABERTA && it.agencyId == agencyKey && it.operatorUserId == userId
            } ?: ReceiveSessionSnapshot(
                sessionId = UUID.randomUUID().toString(),
                agencyId = agencyKey,
                operatorUserId = userId,
                startedAtEpochMs = System.currentTimeMillis(),
            )
        }!!

    /** Adds a confirmed code to the open session [sessionId]; null when that session is not open. */
    suspend fun addConfirmed(sessionId: String, code: String, source: String): ReceiveSessionSnapshot? =
        change { current ->
            current?.takeIf { it.sessionId == sessionId && it.status == ReceiveSessionStatus.ABERTA }?.let {
                it.copy(
                    items = listOf(ReceiveSessionItem(code, System.currentTimeMillis(), source, it.items.size + 1)) +
                        it.items
                )
            }
        }

    suspend fun markFinalizing() {
        change { current ->
            current?.takeIf { it.status == ReceiveSessionStatus.ABERTA }
                ?.copy(status = ReceiveSessionStatus.FINALIZANDO)
        }
    }

    suspend fun markFinalized() {
        change { current ->
            current?.takeIf { it.status != ReceiveSessionStatus.FINALIZADA }
                ?.copy(status = ReceiveSessionStatus.FINALIZADA, closedAtEpochMs = System.currentTimeMillis())
        }
    }

    /** Drops a code from the open session (the package left the agency). */
    suspend fun removeConfirmed(code: String) {
        change { current ->
            current?.takeIf { s -> s.status == ReceiveSessionStatus.ABERTA && s.items.any { it.code == code } }
                ?.let { s -> s.copy(items = s.items.filterNot { it.code == code }) }
        }
    }

    /** Applies [block] atomically; a null result leaves the stored session as it was. */
    private suspend fun change(block: (ReceiveSessionSnapshot?) -> ReceiveSessionSnapshot?): ReceiveSessionSnapshot? {
        var result: ReceiveSessionSnapshot? = null
        context.receiveSessionStore.edit { prefs ->
            result = block(decode(prefs[sessionKey]))?.also {
                prefs[sessionKey] = json.encodeToString(ReceiveSessionSnapshot.serializer(), it)
            }
        }
        return result
    }

    private fun decode(raw: String?): ReceiveSessionSnapshot? =
        raw?.takeIf { it.isNotBlank() }?.let {
            runCatching { json.decodeFromString(ReceiveSessionSnapshot.serializer(), it) }.getOrNull()
        }
}
