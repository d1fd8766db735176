package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.util.NetworkUtils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SyncRepository(
    private val context: Context,
    private val prefs: SessionPrefs,
    private val syncMutex: Mutex
) {
    companion object

    private var lastSyncAtMs: Long = 0L
    private var authRejectedInRun: Boolean = false

    // Runs the finance sync under the sync lock. Each step's failure is
    // collected as a message instead of aborting the remaining steps.
    suspend fun syncFinanceIfOnline(force: Boolean = false): SyncResult {
        // These checks run before taking the lock, so skipped syncs never wait on a running one.
        if (!NetworkUtils.isOnline(context)) {
            return SyncResult.skippedOffline()
        }
        val session = prefs.sessionFlow.first() ?: return SyncResult.skippedNoSession()
        if (session.isLocalMode) return SyncResult.skippedLocal()
        syncMutex.withLock {
            // Cleared at the start of each run so a flag left over from an earlier sync cannot end
            // this one early.
            authRejectedInRun = false
            val fresh = ensureFreshToken(session)
            requeueDeliverySyncIfServerReady(fresh.apiBaseUrl, fresh.bearer)
            val errors = mutableListOf<String>()
            val pushed = runCatching { pushPendingInternal(fresh.apiBaseUrl, fresh.bearer) }
                .onFailure { errors.add("envio: ${readableMessage(it)}") }
                .getOrDefault(0)
            // When the auth flag is set, every pull and heal step is skipped. Earlier push errors
            // are also dropped, leaving only the re-login message.
            if (authRejectedInRun) {
                lastSyncAtMs = System.currentTimeMillis()
                return SyncResult(
                    pushed = pushed,
                    errors = listOf("sessão expirada — entre de novo com a senha para enviar")
                )
            }
            val agencyId = fresh.agencyId
            val ledgerPulled = runCatching { pullLedgerInternal(fresh.apiBaseUrl, fresh.bearer, agencyId) }
                .onFailure { errors.add("financeiro: ${readableMessage(it)}") }
                .getOrDefault(0)
            runCatching { pullPayRulesInternal(fresh.apiBaseUrl, fresh.bearer, agencyId) }
                .onFailure { errors.add("pagamento: ${readableMessage(it)}") }
            runCatching {
                // Both calls share one runCatching, so if the server heal throws, the local
                // zero-ledger heal is skipped too.
                apiHealLedger(fresh.apiBaseUrl, fresh.bearer)
                healZeroLedgerLocal(agencyId)
            }.onFailure { errors.add("ajuste financeiro: ${readableMessage(it)}") }
            runCatching { pullPnrCasesInternal(fresh) }
                .onFailure { errors.add("ocorrências: ${readableMessage(it)}") }
            // Set even when some steps failed.
            lastSyncAtMs = System.currentTimeMillis()
            return SyncResult(
                pushed = pushed,
                pulled = 0,
                deliveryPulled = 0,
                ledgerPulled = ledgerPulled,
                migratedPayouts = 0,
                errors = errors
            )
        }
    }

}
