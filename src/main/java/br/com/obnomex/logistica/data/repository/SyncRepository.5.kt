package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import retrofit2.HttpException

class SyncRepository(
    private val syncDao: SyncOperationDao,
    private val prefs: SessionPrefs
) {

    /**
     * Envia a fila pendente para a API. Retorna o número de operações com status SYNCED.
     */
    private suspend fun pushPendingInternal(apiBaseUrl: String, bearer: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        // Recuperar ops que ficaram presas em SYNCING
        syncDao.resetStuckSyncingToPending()
        // Listed only after the reset, so operations left stuck in SYNCING are sent again in this
        // run.
        val pending = syncDao.listPending()
        var succeeded = 0

        var sessionCleared = false
        for (op in pending) {
            try {
                // Marca como SYNCING
                syncDao.updateStatus(op.id, "SYNCING", System.currentTimeMillis(), null)
                val response = api.syncOperation(
                    bearer,
                    SyncOperationRequestDto(op.operationId, op.type, op.payloadJson)
                )
                // Any status other than these three is stored as FAILED_RETRYABLE.
                val newStatus = when (response.status) {
                    "SYNCED", "CONFLICT", "FAILED_PERMANENT" -> response.status
                    else -> "FAILED_RETRYABLE"
                }
                syncDao.updateStatus(
                    op.id, newStatus, System.currentTimeMillis(), response.resultJson
                )
                if (newStatus == "SYNCED") succeeded++
                // Resposta recebida (qualquer status): limpa a marca de auth rejeitada uma vez
                if (!sessionCleared) {
                    prefs.setSyncAuthRejected(false)
                    sessionCleared = true
                }
            } catch (e: HttpException) {
                // On 401 the current operation returns to PENDING and the loop stops, so later
                // operations keep their status and the bearer is not sent again.
                if (e.code() == 401) {
                    // Token expirado: voltar para PENDING e parar push
                    syncDao.updateStatus(
                        op.id, "PENDING", System.currentTimeMillis(),
                        "Sessão expirada (HTTP 401)"
                    )
                    markAuthRejected()
                    break
                } else {
                    syncDao.updateStatus(
                        op.id, "FAILED_RETRYABLE", System.currentTimeMillis(),
                        "HTTP ${e.code()}"
                    )
                }
            } catch (e: Exception) {
                // A missing message is stored as null; longer ones are cut to 200 characters.
                syncDao.updateStatus(
                    op.id, "FAILED_RETRYABLE", System.currentTimeMillis(),
                    e.message?.take(200)
                )
            }
        }
        // CONFLICT and FAILED_PERMANENT responses are not counted.
        return succeeded
    }

}
