package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PayConfigDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.remote.PackageDto
import br.com.obnomex.logistica.sync.PendingSyncService
import br.com.obnomex.logistica.sync.SyncScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex

/**
 * The mutex, timestamps and run flag live in this instance, so one-run-at-a-time and throttling
 * hold only within it. The SupervisorJob keeps one failed background launch from cancelling the
 * others.
 */
class SyncRepository(
    private val context: Context,
    private val syncDao: SyncOperationDao,
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val ledgerDao: LedgerDao,
    private val payConfigDao: PayConfigDao,
    private val pnrCaseDao: PnrCaseDao,
    private val localUserDao: LocalUserDao,
    private val prefs: SessionPrefs
) {
    /**
     * In milliseconds, the refresh window is 1,728,000,000, the refresh retry is 600,000 and the
     * sync interval is 5,000.
     */
    companion object {
        /** Mensagem exibida quando a sessão expira. */
        const val SESSION_EXPIRED_MSG = "sessão expirada — entre de novo com a senha para enviar"
        /**
         * Group 1 captures a packageCode value up to its closing double quote, and whitespace is
         * allowed around the colon. For example, "packageCode" : "AB12" yields AB12.
         */
        private val PACKAGE_CODE_REGEX = Regex("\"packageCode\"\\s*:\\s*\"([^\"]+)\"")
        /** Janela de renovação do token (20 dias). */
        private const val TOKEN_REFRESH_WINDOW_MS = 20L * 24 * 60 * 60 * 1000
        /** Intervalo mínimo entre tentativas de renovação do token. */
        private const val TOKEN_REFRESH_RETRY_MS = 10L * 60 * 1000
        /** Intervalo mínimo entre sincronizações. */
        private const val MIN_INTERVAL_MS = 5L * 1000
    }

    /** Flag setada quando o servidor recusa o token dentro do mesmo run. */
    private var authRejectedInRun: Boolean = false

    /** Timestamp do último run de sync. */
    private var lastSyncAtMs: Long = 0L

    /** Timestamp da última tentativa de refresh do token. */
    private var lastTokenRefreshAttemptMs: Long = 0L

    /** Garante que só um run de sync execute por vez na instância. */
    private val syncMutex = Mutex()

    /** Scope interno para disparos não-blocking. */
    private val backgroundScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO
    )

    /**
     * Agenda um sync em background:
     *   1. enfileira um Worker para rodar quando houver rede;
     *   2. sobe o `PendingSyncService`;
     *   3. tenta sincronizar imediatamente no `backgroundScope`, ignorando falhas.
     */
    fun requestSyncSoon(force: Boolean = true) {
        // 1) Agenda o Worker para quando houver rede.
        SyncScheduler.enqueueWhenOnline(context)
        // 2) Sobe o serviço de sync pendente.
        PendingSyncService.startIfNeeded(context)
        // 3) Tentativa imediata em background.
        backgroundScope.launch { runCatching { syncIfOnline(force = force) } }
    }

    /** Expõe o estado da fila para a UI (indicador offline). */
    suspend fun countUnsynced(): Int = syncDao.listUnsynced().size

    /**
     * The count is re-emitted only when it changes, so writes that leave the number of unsynced
     * rows the same do not update the offline indicator.
     */
    fun observeUnsyncedCount(): Flow<Int> = syncDao.observeUnsynced().map { it.size }.distinctUntilChanged()
}
