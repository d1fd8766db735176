/*
 * Keeps a local store of packages, events, ledger entries, pay rules, occurrence cases and drivers
 * in step with the server, and pushes the device's queued operations to it. syncIfOnline is the
 * main path: it checks connectivity, session, local mode and throttling, then, under syncMutex,
 * refreshes the token, requeues delivery operations, pushes the queue and, unless the server
 * rejected the token, pulls and reconciles each data set in a fixed order. syncFinanceIfOnline
 * runs a shorter version of the same run. Both share syncMutex, lastSyncAtMs, authRejectedInRun
 * and lastTokenRefreshAttemptMs. The remaining methods serve manager screens: hub pickup alerts,
 * home counts, push-token registration and clearing the inventory.
 */
package br.com.obnomex.logistica.data.repository

import android.content.Context
import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PayConfigDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.LocalUserEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.ClearInventoryResponseDto
import br.com.obnomex.logistica.data.remote.DriverDto
import br.com.obnomex.logistica.data.remote.FcmTokenRegisterRequestDto
import br.com.obnomex.logistica.data.remote.HubPickupAlertAckRequestDto
import br.com.obnomex.logistica.data.remote.HubPickupAlertCreateRequestDto
import br.com.obnomex.logistica.data.remote.HubPickupAlertDto
import br.com.obnomex.logistica.data.remote.PackageDto
import br.com.obnomex.logistica.data.remote.PnrCaseDto
import br.com.obnomex.logistica.data.remote.SyncOperationRequestDto
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import br.com.obnomex.logistica.sync.PendingSyncService
import br.com.obnomex.logistica.sync.SyncScheduler
import br.com.obnomex.logistica.util.JwtUtils
import br.com.obnomex.logistica.util.NetworkUtils
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * Every DAO and the session prefs are passed in; API clients are not held but built per call
 * through ApiClientFactory from the session's base URL.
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
     * The time windows are in milliseconds: 20 days is 1,728,000,000 ms, 10 minutes is 600,000 ms
     * and 5 seconds is 5,000 ms.
     */
    companion object {
        /** Mensagem exibida quando a sessão expira. */
        const val SESSION_EXPIRED_MSG = "sessão expirada — entre de novo com a senha para enviar"
        /**
         * Captures the quoted value after the first "packageCode" key in a JSON text, allowing
         * spaces around the colon; for {"packageCode" : "AB12"} group 1 is AB12.
         */
        private val PACKAGE_CODE_REGEX = Regex("\"packageCode\"\\s*:\\s*\"([^\"]+)\"")
        /** Janela de renovação do token (20 dias). */
        private const val TOKEN_REFRESH_WINDOW_MS = 20L * 24 * 60 * 60 * 1000
        /** Intervalo mínimo entre tentativas de renovação do token. */
        private const val TOKEN_REFRESH_RETRY_MS = 10L * 60 * 1000
        /** Intervalo mínimo entre sincronizações. */
        private const val MIN_INTERVAL_MS = 5L * 1000
        /**
         * Used only by shouldSkipRemotePackage; the other custody checks compare against the
         * literal "DRIVER".
         */
        private const val CUSTODIAN_DRIVER = "DRIVER"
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
     * distinctUntilChanged drops repeated sizes, so queue sizes 3, 3, 2 reach the collector as 3
     * and 2.
     */
    fun observeUnsyncedCount(): Flow<Int> = syncDao.observeUnsynced().map { it.size }.distinctUntilChanged()

    /**
     * Returns a SyncResult that tells which guard skipped the run, or the counts of each step plus
     * collected error messages; only the lock wait and the steps outside runCatching can throw.
     */
    suspend fun syncIfOnline(force: Boolean = false): SyncResult {
        // The guards run in this order, so an offline device reports offline even with no stored
        // session.
        if (!NetworkUtils.isOnline(context)) return SyncResult.skippedOffline()
        val sessionSnapshot =
            prefs.sessionFlow.first() ?: return SyncResult.skippedNoSession()
        // A local-mode session never reaches the server, so no token refresh or push is tried.
        if (sessionSnapshot.isLocalMode) return SyncResult.skippedLocal()
        // Unforced calls are throttled by MIN_INTERVAL_MS: if the last run ended 3,000 ms ago, the
        // call returns skippedThrottled; at 6,000 ms it proceeds.
        if (!force && System.currentTimeMillis() - lastSyncAtMs < MIN_INTERVAL_MS) {
            return SyncResult.skippedThrottled()
        }

        // The mutex is not reentrant, so nothing called inside this block may call syncIfOnline,
        // syncFinanceIfOnline or pushPending.
        syncMutex.withLock {
            // Another run may have finished while waiting for the lock.
            if (!force && System.currentTimeMillis() - lastSyncAtMs < MIN_INTERVAL_MS) {
                return SyncResult.skippedThrottled()
            }
            // The flag belongs to one run; clearing it here keeps a 401 from an earlier run from
            // cutting this one short.
            authRejectedInRun = false
            // If the refresh call gets HTTP 401 this already sets authRejectedInRun, so the run
            // still pushes once and then stops at the check below.
            val session = ensureFreshToken(sessionSnapshot)
            val apiUrl = session.apiBaseUrl
            val token = session.bearer
            // Runs before the push so operations it returns to the queue go out in this same run.
            requeueDeliverySyncIfServerReady(apiUrl, token)
            val errors = mutableListOf<String>()
            // Each step is wrapped separately, so one failure adds a prefixed message to errors
            // and the later steps still run with a zero count.
            val pushed = runCatching { pushPendingInternal(apiUrl, token) }
                .onFailure { errors.add("envio: ${readableMessage(it)}") }
                .getOrDefault(0)
            // After a 401 every pull would fail the same way, so the run ends with the
            // session-expired message in place of the collected errors.
            if (authRejectedInRun) {
                // The timestamp is set even on this early return, so unforced calls within the
                // next 5 seconds are throttled.
                lastSyncAtMs = System.currentTimeMillis()
                return SyncResult(
                    pushed = pushed,
                    errors = listOf(SESSION_EXPIRED_MSG)
                )
            }
            // A successful package pull proves the token works, so the persisted auth-rejected
            // mark is cleared.
            val pulled = runCatching { pullPackagesInternal(apiUrl, token) }
                .onSuccess { prefs.setSyncAuthRejected(false) }
                .onFailure { errors.add("pacotes: ${readableMessage(it)}") }
                .getOrDefault(0)
            // Events are pulled before healTerminalPackagesFromEvents so that newly inserted
            // server events can move packages to terminal states.
            val events = runCatching { pullEventsInternal(apiUrl, token) }
                .onFailure { errors.add("eventos: ${readableMessage(it)}") }
                .getOrDefault(0)
            runCatching { healTerminalPackagesFromEvents() }
                .onFailure { errors.add("estados terminais: ${readableMessage(it)}") }
            // The ledger pull runs after the push so server entries produced by just-sent
            // operations are included.
            val ledger = runCatching { pullLedgerInternal(apiUrl, token, session.agencyId) }
                .onFailure { errors.add("financeiro: ${readableMessage(it)}") }
                .getOrDefault(0)
            // Pay rules are stored before the heal step because healZeroLedgerLocal reads the
            // agency's pay config and does nothing without one.
            runCatching { pullPayRulesInternal(apiUrl, token, session.agencyId) }
                .onFailure { errors.add("pagamento: ${readableMessage(it)}") }
            // apiHealLedger swallows its own failures, so an error reported here comes only from
            // healZeroLedgerLocal.
            runCatching {
                apiHealLedger(apiUrl, token)
                healZeroLedgerLocal(session.agencyId)
            }.onFailure { errors.add("ajuste financeiro: ${readableMessage(it)}") }
            val pnrSynced = runCatching { pullPnrCasesInternal(session) }
                .onFailure { errors.add("ocorrências: ${readableMessage(it)}") }
                .getOrDefault(0)
            // Only a session whose role equals GERENCIA, in any letter case, pulls the driver
            // list; other roles report 0.
            val driversPulled = if (session.role.equals("GERENCIA", ignoreCase = true)) {
                runCatching { pullDriversInternal(apiUrl, token, session.agencyId) }
                    .onFailure { errors.add("motoristas: ${readableMessage(it)}") }
                    .getOrDefault(0)
            } else 0
            // Stamped after every step, whatever errors were collected.
            lastSyncAtMs = System.currentTimeMillis()
            return SyncResult(pushed, pulled, events, ledger, driversPulled, errors = errors)
        }
    }

    // Runs the finance sync under the sync lock. Each step's failure is
    // collected as a message instead of aborting the remaining steps.
    suspend fun syncFinanceIfOnline(force: Boolean = false): SyncResult {
        if (!NetworkUtils.isOnline(context)) {
            return SyncResult.skippedOffline()
        }
        val session = prefs.sessionFlow.first() ?: return SyncResult.skippedNoSession()
        if (session.isLocalMode) return SyncResult.skippedLocal()
        // Unlike syncIfOnline there is no throttle check, so every call runs, yet it still sets
        // lastSyncAtMs and so throttles the next unforced syncIfOnline; force is not read.
        syncMutex.withLock {
            authRejectedInRun = false
            val fresh = ensureFreshToken(session)
            // Same preparation as the full sync: requeue, then push, so the ledger pulled below
            // reflects just-sent conferences.
            requeueDeliverySyncIfServerReady(fresh.apiBaseUrl, fresh.bearer)
            val errors = mutableListOf<String>()
            val pushed = runCatching { pushPendingInternal(fresh.apiBaseUrl, fresh.bearer) }
                .onFailure { errors.add("envio: ${readableMessage(it)}") }
                .getOrDefault(0)
            if (authRejectedInRun) {
                lastSyncAtMs = System.currentTimeMillis()
                return SyncResult(
                    pushed = pushed,
                    errors = listOf(SESSION_EXPIRED_MSG)
                )
            }
            // Packages, events and drivers are not pulled here, which is why those counts are
            // reported as 0.
            val agencyId = fresh.agencyId
            val ledgerPulled = runCatching { pullLedgerInternal(fresh.apiBaseUrl, fresh.bearer, agencyId) }
                .onFailure { errors.add("financeiro: ${readableMessage(it)}") }
                .getOrDefault(0)
            runCatching { pullPayRulesInternal(fresh.apiBaseUrl, fresh.bearer, agencyId) }
                .onFailure { errors.add("pagamento: ${readableMessage(it)}") }
            runCatching {
                apiHealLedger(fresh.apiBaseUrl, fresh.bearer)
                healZeroLedgerLocal(agencyId)
            }.onFailure { errors.add("ajuste financeiro: ${readableMessage(it)}") }
            // The occurrence count is not part of the result; only failures are reported.
            runCatching { pullPnrCasesInternal(fresh) }
                .onFailure { errors.add("ocorrências: ${readableMessage(it)}") }
            lastSyncAtMs = System.currentTimeMillis()
            return SyncResult(
                pushed = pushed,
                pulled = 0,
                deliveryPulled = 0,
                ledgerPulled = ledgerPulled,
                driversPulled = 0,
                errors = errors
            )
        }
    }

    /**
     * Returns the session unchanged unless a refresh succeeds with a non-blank token, in which
     * case the new token is also written to prefs.
     */
    private suspend fun ensureFreshToken(session: StoredSession): StoredSession {
        if (session.isLocalMode) return session
        val nowMs = System.currentTimeMillis()
        // If no expiry can be read from the token, no refresh is tried.
        val expMs = JwtUtils.expiresAtEpochMs(session.accessToken) ?: return session
        // Refresh only within 20 days of expiry; while still valid, retry at most every 10 minutes.
        if (expMs - nowMs > TOKEN_REFRESH_WINDOW_MS) return session
        // With expiry 5 days away and the last attempt 3 minutes ago, the refresh is skipped; once
        // the token has expired the 10-minute wait no longer applies and every call tries again.
        if (expMs > nowMs && nowMs - lastTokenRefreshAttemptMs < TOKEN_REFRESH_RETRY_MS) return session

        // Stamped before the call, so failed attempts also start the 10-minute wait.
        lastTokenRefreshAttemptMs = nowMs
        try {
            val refreshed = ApiClientFactory.create(session.apiBaseUrl).refreshToken(session.bearer)
            val newToken = refreshed.accessToken
            // A blank token in the reply keeps the old one in use.
            if (newToken.isBlank()) return session
            // The stored session must be updated too, or the next run would read the old token
            // back from prefs.
            prefs.updateAccessToken(session.userId, session.agencyNumber, newToken)
            return session.copy(accessToken = newToken)
        } catch (e: HttpException) {
            // Only HTTP 401 marks the session rejected; other HTTP codes and any other exception
            // leave the old token in use.
            if (e.code() == 401) markAuthRejected()
            return session
        } catch (e: Exception) {
            return session
        }
    }

    /**
     * Returns the number of operations the server reported as SYNCED, 0 with no session or when
     * offline, and -1 in local mode.
     */
    suspend fun pushPending(): Int {
        val session = prefs.sessionFlow.first() ?: return 0
        if (session.isLocalMode) return -1
        if (!NetworkUtils.isOnline(context)) return 0

        // Takes the same lock as the full sync so two pushes never send the same queue at once.
        return syncMutex.withLock {
            authRejectedInRun = false
            val fresh = ensureFreshToken(session)
            pushPendingInternal(fresh.apiBaseUrl, fresh.bearer)
        }
    }

    /**
     * Sets both the per-run flag that ends the current sync and the persisted mark that survives
     * into later runs until a successful response clears it.
     */
    private suspend fun markAuthRejected() {
        authRejectedInRun = true
        prefs.setSyncAuthRejected(true)
    }

    /**
     * Envia a fila pendente para a API. Retorna o número de operações com status SYNCED.
     */
    private suspend fun pushPendingInternal(apiBaseUrl: String, bearer: String): Int {
        // One client serves the whole loop; operations are sent one at a time in the order
        // listPending returns them.
        val api = ApiClientFactory.create(apiBaseUrl)
        // Recuperar ops que ficaram presas em SYNCING
        syncDao.resetStuckSyncingToPending()
        // The list is read once, so operations queued during the loop wait for the next run.
        val pending = syncDao.listPending()
        var succeeded = 0

        // Guards the prefs write below so the auth-rejected mark is cleared at most once per push,
        // on the first response of any status.
        var sessionCleared = false
        for (op in pending) {
            try {
                // Marca como SYNCING
                syncDao.updateStatus(op.id, "SYNCING", System.currentTimeMillis(), null)
                // Marking SYNCING before the call lets resetStuckSyncingToPending recover
                // operations left in that state if the process dies mid-call.
                val response = api.syncOperation(
                    bearer,
                    SyncOperationRequestDto(op.operationId, op.type, op.payloadJson)
                )
                // Any status other than the three recognised ones, including a missing one, is
                // stored as FAILED_RETRYABLE.
                val newStatus = when (response.status) {
                    "SYNCED", "CONFLICT", "FAILED_PERMANENT" -> response.status
                    else -> "FAILED_RETRYABLE"
                }
                syncDao.updateStatus(
                    op.id, newStatus, System.currentTimeMillis(), response.resultJson
                )
                // CONFLICT and FAILED_PERMANENT are stored but not counted.
                if (newStatus == "SYNCED") succeeded++
                // Resposta recebida (qualquer status): limpa a marca de auth rejeitada uma vez
                if (!sessionCleared) {
                    prefs.setSyncAuthRejected(false)
                    sessionCleared = true
                }
            } catch (e: HttpException) {
                // A 401 puts the operation back to PENDING rather than failed, so it is resent
                // unchanged after the user signs in again.
                if (e.code() == 401) {
                    // Token expirado: voltar para PENDING e parar push
                    syncDao.updateStatus(
                        op.id, "PENDING", System.currentTimeMillis(),
                        "Sessão expirada (HTTP 401)"
                    )
                    markAuthRejected()
                    // Stopping at the first 401 leaves the later operations untouched, since every
                    // one would get the same answer.
                    break
                } else {
                    // Other HTTP codes mark only this operation and the loop goes on to the next.
                    syncDao.updateStatus(
                        op.id, "FAILED_RETRYABLE", System.currentTimeMillis(),
                        "HTTP ${e.code()}"
                    )
                }
            } catch (e: Exception) {
                // The stored message is cut to 200 characters; a null message is stored as null.
                syncDao.updateStatus(
                    op.id, "FAILED_RETRYABLE", System.currentTimeMillis(),
                    e.message?.take(200)
                )
            }
        }
        return succeeded
    }

    /**
     * True when listPendingRemovePayloads returns anything.
     */
    suspend fun hasPendingRemoveFromAgency(): Boolean =
        syncDao.listPendingRemovePayloads().isNotEmpty()

    /**
     * Pulls the package list from the server and merges it into the
     * local cache:
     * - Packages that are not skipped get their custodian name cached
     *   and are merged from the server copy.
     * - Local custody is then reconciled with the server list, and local
     *   packages absent on the server are purged.
     * Returns the total of merged, reconciled and purged packages.
     */
    private suspend fun pullPackagesInternal(apiBaseUrl: String, bearer: String): Int {
        // Returns merged + reconciled + purged, so a package can be counted more than once in one
        // run.
        val api = ApiClientFactory.create(apiBaseUrl)
        val remote = api.packages(bearer)
        // Codes with queued local operations; these protect local rows from being overwritten by
        // driver-custody server copies and from being purged.
        val pendingCodes = pendingPackageCodes()
        val remoteCodes = remote.map { it.code }.toSet()
        val remoteByCode = remote.associateBy { it.code }
        // Counts only the packages mergePackageFromServer actually wrote, since it returns false
        // when the local row is kept.
        val mergedCount = remote.count { dto ->
            if (shouldSkipRemotePackage(dto, pendingCodes)) {
                false
            } else {
                cacheCustodianDisplayName(dto)
                mergePackageFromServer(dto)
            }
        }
        // Reconciliation reads the rows after the merge, so packages just merged already match the
        // server and are left alone.
        val reconciled = reconcileLocalCustodyWithServer(remoteByCode, pendingCodes)
        // The purge runs last so reconciliation first sees every local row that is still present.
        return mergedCount + reconciled +
            purgeLocalPackagesAbsentOnServer(remoteCodes, pendingCodes)
    }

    /**
     * Returns how many local rows were updated or deleted; rows in ENTREGUE or EXCLUIDO_DA_AGENCIA
     * are never touched.
     */
    private suspend fun reconcileLocalCustodyWithServer(remoteByCode: Map<String, PackageDto>, pendingCodes: Set<String>): Int {
        var updated = 0
        val locals = packageDao.listAll()
        locals.forEach { local ->
            if (local.state == "ENTREGUE" || local.state == "EXCLUIDO_DA_AGENCIA") {
                return@forEach
            }
            // A missing entry means the server list has no package with this code.
            val remote = remoteByCode[local.code]
            // Checked by code, matching how pendingPackageCodes reads payloads.
            val hasPendingLocalOp = local.code in pendingCodes
            // Custody types other than DRIVER and AGENCY are left as they are.
            if (local.currentCustodianType == "DRIVER") {
                if (remote == null) {
                    // Pacote ausente no servidor: remove localmente se nao houver operacao pendente.
                    if (!hasPendingLocalOp) {
                        // Route memberships, events and occurrence cases are deleted before the
                        // package row itself.
                        packageDao.deleteRouteMemberships(local.id)
                        packageEventDao.deleteByPackageId(local.id)
                        pnrCaseDao.deleteByPackageId(local.id)
                        packageDao.deleteById(local.id)
                        updated++
                    }
                    return@forEach
                }
                // Same custodian means the server also has the package with this exact driver, so
                // nothing needs to change.
                val sameCustodian =
                    remote.currentCustodianType == "DRIVER" &&
                        remote.currentCustodianId == local.currentCustodianId
                // A queued local operation only protects driver custody: local DRIVER with pending
                // op and server AGENCY is still overwritten, while local driver A with pending op
                // and server driver B is kept.
                if ((!hasPendingLocalOp || remote.currentCustodianType != "DRIVER") && !sameCustodian) {
                    val remoteUpdated = parseUtcEpochMs(remote.updatedAtUtc)
                    packageDao.update(
                        local.copy(
                            state = remote.state,
                            currentCustodianType = remote.currentCustodianType,
                            currentCustodianId = remote.currentCustodianId,
                            rowVersion = maxOf(remote.rowVersion, local.rowVersion),
                            updatedAtEpochMs = remoteUpdated,
                            currentRouteId = remote.currentRouteId
                        )
                    )
                    // Route memberships are kept only while the package stays with a driver.
                    if (remote.currentCustodianType != "DRIVER") {
                        packageDao.deleteRouteMemberships(local.id)
                    }
                    updated++
                }
            } else if (local.currentCustodianType == "AGENCY") {
                // An agency-held row is only changed when the server has it and no local operation
                // is queued for its code.
                if (remote == null || hasPendingLocalOp) {
                    return@forEach
                }
                // A server row still held by the agency in a non-terminal state means local and
                // server agree, so nothing is written.
                val remoteStateTerminal = remote.state == "ENTREGUE" || remote.state == "EXCLUIDO_DA_AGENCIA"
                val remoteCustodyChanged =
                    remote.currentCustodianType != "AGENCY"
                if (!remoteStateTerminal && !remoteCustodyChanged) {
                    return@forEach
                }
                val parsed = parseUtcEpochMs(remote.updatedAtUtc)
                // An unparseable server time falls back to the current time so updatedAtEpochMs is
                // never stored as 0 in this branch.
                val safeUpdatedAtEpochMs = if (parsed > 0L) parsed else System.currentTimeMillis()
                packageDao.update(
                    local.copy(
                        state = remote.state,
                        currentCustodianType = remote.currentCustodianType,
                        currentCustodianId = remote.currentCustodianId,
                        rowVersion = maxOf(remote.rowVersion, local.rowVersion),
                        updatedAtEpochMs = safeUpdatedAtEpochMs,
                        currentRouteId = remote.currentRouteId
                    )
                )
                // Memberships are cleared even when the server custody is DRIVER, unlike the
                // driver branch above.
                packageDao.deleteRouteMemberships(local.id)
                updated++
            }
        }
        return updated
    }

    /**
     * Returns the number of events inserted or whose creation time was changed.
     */
    private suspend fun pullEventsInternal(apiBaseUrl: String, bearer: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        val events = api.packageEvents(bearer)
        // Uses listUnsynced rather than listPending, so operations of any not-yet-synced status
        // protect their events.
        val pendingOps = syncDao.listUnsynced().map { it.operationId }.toHashSet()
        var updatedOrInserted = 0
        events.forEach { evt ->
            val createdAtEpochMs = parseUtcEpochMs(evt.createdAtUtc)
            // Events whose time parses to 0 or less are ignored entirely.
            if (createdAtEpochMs <= 0L) {
                return@forEach
            }
            val current = packageEventDao.findByOperationId(evt.operationId)
            if (current != null) {
                // The empty branch is intentional: the local copy wins while its operation is
                // still queued.
                if (evt.operationId in pendingOps) {
                    // Preserva estado local enquanto houver operacao pendente de sincronizacao.
                } else {
                    // An existing event only ever gets its creation time replaced; its type and
                    // states stay as stored locally.
                    if (current.createdAtEpochMs == createdAtEpochMs) {
                        return@forEach
                    }
                    packageEventDao.updateCreatedAtByOperationId(
                        operationId = evt.operationId,
                        createdAtEpochMs = createdAtEpochMs
                    )
                    updatedOrInserted++
                }
            } else {
                // Counted even when insertIgnore writes nothing.
                packageEventDao.insertIgnore(
                    PackageEventEntity(
                        id = evt.id,
                        packageId = evt.packageId,
                        packageCode = evt.packageCode,
                        eventType = evt.eventType,
                        previousState = evt.previousState,
                        newState = evt.newState,
                        actorUserId = evt.actorUserId,
                        deviceId = "",
                        operationId = evt.operationId,
                        createdAtEpochMs = createdAtEpochMs,
                        metadataJson = evt.metadataJson
                    )
                )
                updatedOrInserted++
            }
        }
        return updatedOrInserted
    }

    /** Traz o razão financeiro do servidor e grava localmente; devolve quantos lançamentos foram gravados. */
    private suspend fun pullLedgerInternal(apiBaseUrl: String, bearer: String, agencyId: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        // Returns remote.size, the number of server entries processed, not the number that
        // changed.
        val remote = api.ledger(bearer)
        // Set of server operation ids, used to decide which local entries to delete below.
        val remoteOpIds = remote.mapTo(HashSet()) { it.operationId }
        // A queued DELIVERY_CONFERENCE with operation id X protects local entries X_earn and X_pnr
        // from deletion before the server has them.
        val pendingConferenceOpIds = syncDao.listPending()
            .filter { it.type == "DELIVERY_CONFERENCE" }
            .flatMapTo(HashSet()) { st ->
                listOf("${st.operationId}_earn", "${st.operationId}_pnr")
            }
        remote.forEach { dto ->
            val existing = ledgerDao.findByOperationId(dto.operationId)
            val serverTime = parseUtcEpochMs(dto.createdAtUtc)
            // An existing row keeps its id, agencyId and operationId; a server time of 0 keeps the
            // stored creation time.
            val entity = if (existing != null) {
                existing.copy(
                    driverId = dto.driverId,
                    packageId = dto.packageId,
                    packageCode = dto.packageCode,
                    entryType = dto.entryType,
                    amountCents = dto.amountCents,
                    createdAtEpochMs = if (serverTime > 0L) serverTime else existing.createdAtEpochMs,
                )
            } else {
                LedgerEntryEntity(
                    id = dto.id,
                    agencyId = agencyId,
                    driverId = dto.driverId,
                    packageId = dto.packageId,
                    packageCode = dto.packageCode,
                    entryType = dto.entryType,
                    amountCents = dto.amountCents,
                    operationId = dto.operationId,
                    createdAtEpochMs = serverTime,
                )
            }
            // Upserted one entry at a time.
            ledgerDao.upsert(entity)
        }
        // Remove lançamentos locais que o servidor já não tem, exceto os de conferências ainda pendentes.
        ledgerDao.listByAgency(agencyId).forEach { local ->
            val stillOnServer = local.operationId in remoteOpIds ||
                local.operationId in pendingConferenceOpIds
            // Only this agency's rows are checked, so other agencies' entries survive.
            if (!stillOnServer) {
                ledgerDao.deleteById(local.id)
            }
        }
        return remote.size
    }

    /** Corrige localmente lançamentos de ganho zerados cuja conferência ainda está pendente de sync. */
    private suspend fun healZeroLedgerLocal(agencyId: String) {
        // Without a stored pay config for the agency nothing is changed.
        val pay = payConfigDao.findByAgency(agencyId) ?: return
        // 205 centavos quando a agência não tem ganho por entrega configurado
        val fallbackCents = if (pay.deliveryEarningCents > 0) {
            // With deliveryEarningCents of 300 the fallback is 300; with 0 or less the default
            // constant from PayRules is used.
            pay.deliveryEarningCents
        } else {
            PayRules.DEFAULT_DELIVERY_EARNING_CENTS
        }
        // Only zero-amount DELIVERY_EARNING entries whose operation id ends in _earn are
        // candidates.
        ledgerDao.listZeroAmountByAgency(agencyId)
            .filter { it.entryType == "DELIVERY_EARNING" && it.operationId.endsWith("_earn") }
            .forEach { entry ->
                val stepOperationId = entry.operationId.removeSuffix("_earn")
                // Entry X_earn is healed only while a DELIVERY_CONFERENCE with operation id X is
                // still returned by listPending; the pending list is read again for each entry.
                val hasPendingConference = syncDao.listPending().any {
                    it.type == "DELIVERY_CONFERENCE" && it.operationId == stepOperationId
                }
                // The positive check keeps a zero or negative default from being written.
                if (hasPendingConference && fallbackCents > 0) {
                    ledgerDao.upsert(entry.copy(amountCents = fallbackCents))
                }
            }
    }

    /** Pede ao servidor que repare o razão financeiro; falhas são ignoradas. */
    private suspend fun apiHealLedger(apiBaseUrl: String, bearer: String) {
        // Any reply or exception is discarded; the call only asks the server to repair its own
        // ledger before the next pull.
        runCatching {
            ApiClientFactory.create(apiBaseUrl).healFinanceLedger(bearer)
        }
    }

    /** Traz as regras de pagamento do servidor e grava localmente. */
    private suspend fun pullPayRulesInternal(apiBaseUrl: String, bearer: String, agencyId: String) {
        // One agency row is rebuilt from the server reply each time, with a fresh local update
        // time.
        val dto = ApiClientFactory.create(apiBaseUrl).payRules(bearer)
        // A blank periodType becomes QUINZENA and periodStartDay is clamped to 1..28, so 31 is
        // stored as 28 and 0 as 1.
        payConfigDao.upsert(
            PayConfigEntity(
                agencyId = agencyId,
                mlBaseCents = dto.mlBaseCents,
                bonusPerDeliveryCents = dto.bonusPerDeliveryCents,
                successTargetPermille = dto.successTargetPermille,
                deliveryEarningCents = dto.deliveryEarningCents,
                pnrReserveCents = dto.pnrReserveCents,
                analysisDaysAfterClose = dto.analysisDaysAfterClose,
                periodType = dto.periodType.ifBlank { "QUINZENA" },
                periodStartDay = dto.periodStartDay.coerceIn(1, 28),
                updatedAtEpochMs = System.currentTimeMillis(),
            )
        )
    }

    /**
     * Returns the number of cases stored; the list is fetched before anything is deleted, so a
     * failed call leaves the stored cases untouched.
     */
    private suspend fun pullPnrCasesInternal(session: StoredSession): Int {
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val bearer = session.bearer
        // Cases are tagged with the session's agency, not one sent by the server.
        val cases = api.listPnrCases(bearer).map { it.toEntity(session.agencyId) }
        // Managers replace the whole agency's cases; drivers only their own.
        if (session.role.equals("GERENCIA", ignoreCase = true)) {
            // A manager replaces every case of the agency; any other role only replaces the cases
            // whose driver is the session's own user.
            pnrCaseDao.deleteByAgency(session.agencyId)
        } else {
            pnrCaseDao.deleteByDriver(session.userId)
        }
        // An empty server list still clears the scope deleted above.
        if (cases.isNotEmpty()) {
            pnrCaseDao.upsertAll(cases)
        }
        return cases.size
    }

    /**
     * Timestamps that cannot be parsed become 0; a null confirmedAtUtc stays null.
     */
    private fun PnrCaseDto.toEntity(agencyId: String) = PnrCaseEntity(
        id = id,
        agencyId = agencyId,
        driverId = driverId,
        packageId = packageId,
        packageCode = packageCode,
        status = status,
        reason = reason,
        productValueCents = productValueCents,
        deliverySnapshotJson = deliverySnapshotJson,
        faultDriverId = faultDriverId,
        openedAtEpochMs = parseUtcEpochMs(openedAtUtc),
        confirmedAtEpochMs = confirmedAtUtc?.let { parseUtcEpochMs(it) },
    )

    /**
     * Returns the number of drivers on the server; every one is upserted before the stale local
     * drivers are removed.
     */
    private suspend fun pullDriversInternal(apiBaseUrl: String, bearer: String, agencyId: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        val remote = api.listDrivers(bearer)
        // Matching is by id, so a driver renamed on the server is updated, not deleted.
        val remoteIds = remote.map { it.id }.toSet()
        remote.forEach { dto -> cacheDriverFromServer(dto, agencyId) }
        // Drop local drivers that no longer exist on the server, with their data.
        localUserDao.listDrivers(agencyId).forEach { local ->
            if (local.id !in remoteIds) {
                // Ledger entries and occurrence cases of the removed driver go first, then the
                // user row.
                ledgerDao.deleteByDriverId(local.id)
                pnrCaseDao.deleteByDriver(local.id)
                localUserDao.deleteById(local.id)
            }
        }
        return remote.size
    }

    /**
     * For pending payload {"packageCode":"AB12","x":1} the result holds AB12; codes from queued
     * operations and from pending remove payloads are merged into one set.
     */
    private suspend fun pendingPackageCodes(): Set<String> {
        // Only the first "packageCode" field in each payload counts; payloads without one are skipped.
        val fromUpsert = syncDao.listPending().mapNotNull { op ->
            PACKAGE_CODE_REGEX.find(op.payloadJson)?.groupValues?.getOrNull(1)
        }
        // Remove payloads are searched the same way as the pending operations.
        val fromRemove = syncDao.listPendingRemovePayloads().mapNotNull { payload ->
            PACKAGE_CODE_REGEX.find(payload)?.groupValues?.getOrNull(1)
        }
        return (fromUpsert + fromRemove).toSet()
    }

    /**
     * True only when the code has a queued local operation and the server says a driver holds the
     * package; all other server rows go on to the merge.
     */
    private suspend fun shouldSkipRemotePackage(
        dto: PackageDto,
        pendingCodes: Set<String>,
    ): Boolean {
        // A pending code still merges if the server custody is not DRIVER, so server agency
        // custody or release overrides the local queue.
        if (dto.code !in pendingCodes) return false
        if (dto.currentCustodianType != CUSTODIAN_DRIVER) return false
        return true
    }

    /**
     * Removes local packages whose codes are neither on the server nor queued; rows already in
     * EXCLUIDO_DA_AGENCIA are kept even when absent.
     */
    private suspend fun purgeLocalPackagesAbsentOnServer(
        remoteCodes: Set<String>,
        pendingCodes: Set<String>
    ): Int {
        var removed = 0
        // Reads all local rows again, after merge and reconcile, so rows already deleted there are
        // not counted twice.
        packageDao.listAll().forEach { local ->
            if (local.code !in remoteCodes &&
                local.code !in pendingCodes &&
                local.state != "EXCLUIDO_DA_AGENCIA"
            ) {
                // Dependent rows are deleted before the package row, as in
                // reconcileLocalCustodyWithServer.
                packageDao.deleteRouteMemberships(local.id)
                packageEventDao.deleteByPackageId(local.id)
                pnrCaseDao.deleteByPackageId(local.id)
                packageDao.deleteById(local.id)
                removed++
            }
        }
        return removed
    }

    /** Merges a server package into the local store; returns false when the local row is kept. */
    private suspend fun mergePackageFromServer(dto: PackageDto): Boolean {
        // Unparseable times become 0 and are replaced below by the local values when a row exists.
        val createdAt = parseUtcEpochMs(dto.createdAtUtc)
        val updatedAt = parseUtcEpochMs(dto.updatedAtUtc)
        // Matched by code, so a server row with a new id but a known code updates the existing
        // local row.
        val local = packageDao.findByCode(dto.code)
        // A local exclusion wins over any server non-excluded state with the same or lower
        // rowVersion; only a higher version can bring the package back.
        if (local != null &&
            local.state == "EXCLUIDO_DA_AGENCIA" &&
            dto.state != "EXCLUIDO_DA_AGENCIA" &&
            dto.rowVersion <= local.rowVersion
        ) {
            return false
        }
        // An older server version is only applied when it carries a terminal state,
        // releases driver custody, or moves the package to a different driver.
        val olderAuthoritativeTerminal = local != null && dto.rowVersion < local.rowVersion &&
            (dto.state == "ENTREGUE" || dto.state == "EXCLUIDO_DA_AGENCIA")
        // A release means the server no longer gives the package to a driver while the local row
        // still does.
        val olderAuthoritativeCustodyRelease = local != null && dto.rowVersion < local.rowVersion &&
            dto.currentCustodianType != "DRIVER" &&
            local.currentCustodianType == "DRIVER"
        // Needs a non-blank server driver id that differs from the local one; a null or blank id
        // never counts as a change.
        val olderDifferentAuthoritativeCustodian = local != null && dto.rowVersion < local.rowVersion &&
            dto.currentCustodianType == "DRIVER" &&
            local.currentCustodianType == "DRIVER" &&
            !dto.currentCustodianId.isNullOrBlank() &&
            dto.currentCustodianId != local.currentCustodianId
        // With local rowVersion 5 held by driver A: server version 3 ENTREGUE is applied, version
        // 3 with driver B is applied, version 3 still with driver A is rejected; the kept
        // rowVersion stays 5.
        if (local != null && dto.rowVersion < local.rowVersion &&
            !olderAuthoritativeTerminal && !olderAuthoritativeCustodyRelease &&
            !olderDifferentAuthoritativeCustodian
        ) return false
        // Equal versions with a local exclusion were already rejected at the first check, so this
        // branch keeps the same rule.
        if (local != null && dto.rowVersion == local.rowVersion &&
            local.state == "EXCLUIDO_DA_AGENCIA" &&
            dto.state != "EXCLUIDO_DA_AGENCIA") return false
        // A new row takes every value from the server, including times that may be 0.
        val merged = if (local == null) {
            PackageEntity(
                dto.id,
                dto.code,
                dto.state,
                dto.currentCustodianType,
                dto.currentCustodianId,
                dto.rowVersion,
                createdAt,
                updatedAt,
                dto.currentRouteId
            )
        } else {
            // rowVersion never goes down, so a stale server copy applied above cannot lower the
            // local version.
            local.copy(
                state = dto.state,
                currentCustodianType = dto.currentCustodianType,
                currentCustodianId = dto.currentCustodianId,
                rowVersion = maxOf(dto.rowVersion, local.rowVersion),
                createdAtEpochMs = createdAt.takeIf { it > 0L } ?: local.createdAtEpochMs,
                updatedAtEpochMs = updatedAt.takeIf { it > 0L } ?: local.updatedAtEpochMs,
                currentRouteId = dto.currentRouteId
            )
        }
        // insert for unknown codes, update otherwise; memberships are cleared right after for any
        // custody other than DRIVER.
        if (local == null) packageDao.insert(merged) else packageDao.update(merged)
        // Only driver custody keeps route memberships.
        if (merged.currentCustodianType != "DRIVER") {
            packageDao.deleteRouteMemberships(merged.id)
        }
        return true
    }

    /** Moves non-terminal packages to the terminal state recorded by their latest local event. */
    private suspend fun healTerminalPackagesFromEvents() {
        // Reads every local package and checks only the newest event of each non-terminal one.
        packageDao.listAll().forEach { pkg ->
            if (pkg.state == "EXCLUIDO_DA_AGENCIA" ||
                pkg.state == "ENTREGUE") return@forEach
            // Packages with no events are left as they are.
            val latest = packageEventDao.listByPackageIdDesc(pkg.id).firstOrNull() ?: return@forEach
            // The exclusion case is tested first, so an event that matches both cases leaves the
            // package excluded.
            when {
                // The local row is bumped by one version, which in mergePackageFromServer makes a
                // server copy with the old version count as older.
                latest.eventType == "EXCLUSAO_AGENCIA" ||
                    latest.newState == "EXCLUIDO_DA_AGENCIA" -> packageDao.update(
                    pkg.copy(
                        state = "EXCLUIDO_DA_AGENCIA",
                        currentCustodianType = "NONE",
                        currentCustodianId = null,
                        rowVersion = pkg.rowVersion + 1,
                        updatedAtEpochMs = System.currentTimeMillis(),
                        currentRouteId = null
                    )
                ).also { packageDao.deleteRouteMemberships(pkg.id) }
                // Either delivery event type, or any event whose new state is ENTREGUE, marks the
                // package delivered and drops custody and route.
                latest.eventType == "ENTREGA_CONFIRMADA" ||
                    latest.eventType == "BAIXA_HUB_ENTREGUE" ||
                    latest.newState == "ENTREGUE" -> packageDao.update(
                    pkg.copy(
                        state = "ENTREGUE",
                        currentCustodianType = "NONE",
                        currentCustodianId = null,
                        rowVersion = pkg.rowVersion + 1,
                        updatedAtEpochMs = System.currentTimeMillis(),
                        currentRouteId = null
                    )
                ).also { packageDao.deleteRouteMemberships(pkg.id) }
            }
        }
    }

    /**
     * Stores the driver's display name from a package so the driver can be shown by name; needs
     * DRIVER custody, an id, a non-blank trimmed name and a session.
     */
    private suspend fun cacheCustodianDisplayName(dto: PackageDto) {
        if (dto.currentCustodianType != "DRIVER") return
        val id = dto.currentCustodianId ?: return
        // Surrounding spaces are trimmed, so a name made only of spaces is not stored.
        val name = dto.currentCustodianDisplayName?.trim().orEmpty()
        if (name.isEmpty()) return
        // The session is read for each package handled.
        val agencyId = prefs.sessionFlow.first()?.agencyId ?: return
        val existing = localUserDao.findById(id)
        // Login, password hash, active flag, creation time and pix key are kept from an existing
        // row; a new row takes the first 8 characters of the id as login, so id 1a2b3c4d-99 gives
        // 1a2b3c4d.
        localUserDao.upsert(
            LocalUserEntity(
                id = id,
                login = existing?.login ?: id.take(8),
                displayName = name,
                role = "MOTORISTA",
                passwordHash = existing?.passwordHash ?: "",
                agencyId = agencyId,
                active = existing?.active ?: true,
                createdAtEpochMs = existing?.createdAtEpochMs ?: System.currentTimeMillis(),
                pixKey = existing?.pixKey ?: "",
            ),
        )
    }

    /**
     * Server values replace everything except the password hash, which is kept from an existing
     * row; the role is always MOTORISTA.
     */
    private suspend fun cacheDriverFromServer(dto: DriverDto, agencyId: String) {
        val existing = localUserDao.findById(dto.id)
        // The creation time comes from the server each time, so an unparseable value stores 0 even
        // over an existing row.
        localUserDao.upsert(
            LocalUserEntity(
                id = dto.id,
                login = dto.login,
                displayName = dto.displayName,
                role = "MOTORISTA",
                passwordHash = existing?.passwordHash ?: "",
                agencyId = agencyId,
                active = dto.active,
                createdAtEpochMs = parseUtcEpochMs(dto.createdAtUtc),
                pixKey = dto.pixKey,
            ),
        )
    }

    /**
     * Returns epoch milliseconds, or 0 for null, blank or unparseable text; callers treat 0 or
     * less as missing.
     */
    private fun parseUtcEpochMs(raw: String?): Long {
        if (raw.isNullOrBlank()) return 0L
        // First try: the trimmed text as an ISO instant with its own zone or offset.
        return runCatching { Instant.parse(raw.trim()).toEpochMilli() }
            .getOrElse {
                runCatching {
                    val normalized = raw.trim()
                    // Second try: text without Z, a plus sign or a trailing -hh:mm offset gets Z
                    // appended, so a zone-less timestamp is read as UTC.
                    val str = when {
                        normalized.endsWith("Z", ignoreCase = true) -> normalized
                        normalized.contains('+') -> normalized
                        // Matches a negative offset such as -03:00 at the end of the text.
                        normalized.matches(Regex(""".*-\d{2}:\d{2}$""")) -> normalized
                        else -> "${normalized}Z"
                    }
                    Instant.parse(str).toEpochMilli()
                }.getOrElse {
                    runCatching {
                        // Last try reads the text as a local date-time and places it in UTC.
                        LocalDateTime.parse(raw.trim())
                            .toInstant(ZoneOffset.UTC)
                            .toEpochMilli()
                    }.getOrElse { 0L }
                }
            }
    }

    /**
     * Returns SYNCING operations to pending, requeues failed delivery conferences and calls the
     * app-version endpoint; every failure is swallowed.
     */
    private suspend fun requeueDeliverySyncIfServerReady(apiBaseUrl: String, bearer: String?) {
        runCatching {
            syncDao.resetStuckSyncingToPending()
            // Because one runCatching wraps all three calls, a failure in the first skips the
            // later ones.
            syncDao.requeueFailedDeliveryConference()
            // The reply is not read; the block completes whether or not the endpoint answers.
            ApiClientFactory.create(apiBaseUrl).appVersion()
        }
    }

    /**
     * Cuts the message to 120 characters and replaces any message containing 404 with a fixed
     * outdated-server text; a null message becomes the unknown-error text.
     */
    private fun readableMessage(error: Throwable): String {
        val raw = error.message?.take(120) ?: "erro desconhecido"
        return when {
            // Any message containing 404 anywhere is mapped, not only HTTP status texts.
            raw.contains("404", ignoreCase = true) ->
                "servidor desatualizado (HTTP 404)"
            else -> raw
        }
    }

    /**
     * Only managers may call this; it throws with no session, a non-manager session, or when
     * online mode is offline.
     */
    suspend fun clearAgencyInventoryForTests(): ClearInventoryResponseDto {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia) { "Somente a gerência pode limpar o estoque." }
        // Local mode clears only the device data and reports zero for every count.
        if (session.isLocalMode) {
            clearLocalInventory(session.agencyId)
            return ClearInventoryResponseDto(0, 0, 0, 0, 0)
        }
        // Checked before the server call so an offline manager gets the connect message and the
        // local data is kept.
        check(NetworkUtils.isOnline(context)) {
            "Conecte à internet para limpar o estoque no servidor."
        }
        // The server is cleared first; if that call throws, local data is not touched.
        val result = ApiClientFactory.create(session.apiBaseUrl)
            .clearAgencyInventory(session.bearer)
        // Runs only after the server call returned.
        clearLocalInventory(session.agencyId)
        return result
    }

    /**
     * Silently does nothing with no session, in local mode, offline, or for a token shorter than
     * 20 characters; server errors propagate.
     */
    suspend fun registerFcmToken(token: String) {
        val session = prefs.sessionFlow.first() ?: return
        if (session.isLocalMode || !NetworkUtils.isOnline(context)) return
        if (token.length < 20) return
        ApiClientFactory.create(session.apiBaseUrl).registerFcmToken(
            session.bearer,
            FcmTokenRegisterRequestDto(token),
        )
    }

    /** Contagem local de pacotes sob custódia da agência. */
    suspend fun localAgencyCustodyCount(): Int =
        packageDao.observeAgencyCustodyCount().first()

    /**
     * Requires a manager session and returns the local agency-custody count; no server call is
     * made.
     */
    suspend fun fetchHubPickupCount(): Int {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia) { "Somente a gerência consulta pacotes no Hub." }
        return localAgencyCustodyCount()
    }

    /**
     * Throws for a missing session, a non-manager, local mode or offline, in that order.
     */
    suspend fun createHubPickupAlert(packageCountOverride: Int? = null): HubPickupAlertDto {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        require(session.isGerencia) { "Somente a gerência pode avisar os motoristas." }
        check(!session.isLocalMode) { "Aviso do Hub exige conexão com o servidor." }
        check(NetworkUtils.isOnline(context)) { "Conecte à internet para avisar os motoristas." }
        // A negative override is ignored and the local agency-custody count is used instead; 0 is
        // accepted.
        val count = packageCountOverride?.takeIf { it >= 0 }
            ?: localAgencyCustodyCount()
        return try {
            ApiClientFactory.create(session.apiBaseUrl).createHubPickupAlert(
                session.bearer,
                HubPickupAlertCreateRequestDto(packageCount = count),
            )
        } catch (e: HttpException) {
            // HTTP 404 is turned into an IllegalStateException carrying the outdated-server text;
            // every other HTTP error is rethrown as is.
            if (e.code() == 404) {
                error(
                    "Servidor desatualizado (HTTP 404). " +
                        "Publique a API com suporte a /api/hub/pickup-alert.",
                )
            }
            throw e
        }
    }

    /**
     * Returns null with no session, in local mode, offline, on any failure or when the reply has
     * no body.
     */
    suspend fun fetchHubPickupAlert(): HubPickupAlertDto? {
        val session = prefs.sessionFlow.first() ?: return null
        if (session.isLocalMode || !NetworkUtils.isOnline(context)) return null
        return runCatching {
            ApiClientFactory.create(session.apiBaseUrl).getHubPickupAlert(session.bearer).body()
        }.getOrNull()
    }

    /**
     * Returns null for non-managers, local mode or offline, but lets server and parsing errors
     * propagate.
     */
    suspend fun fetchGerenciaHomeCounts(): GerenciaOperationCounts? {
        val session = prefs.sessionFlow.first() ?: return null
        if (!session.isGerencia || session.isLocalMode || !NetworkUtils.isOnline(context)) {
            return null
        }
        // The server counts are copied field by field into the domain type.
        val dto = ApiClientFactory.create(session.apiBaseUrl).hubHomeCounts(session.bearer)
        return GerenciaOperationCounts(
            atAgency = dto.atAgency,
            withDrivers = dto.withDrivers,
            deliveredToday = dto.deliveredToday,
            pending = dto.pending,
        )
    }

    /**
     * Local mode returns without doing anything, while being offline throws; server errors
     * propagate.
     */
    suspend fun ackHubPickupAlert(alertId: String) {
        val session = prefs.sessionFlow.first() ?: error("Sessão ausente")
        // Returning here means a local-mode acknowledgement is never sent anywhere.
        if (session.isLocalMode) return
        check(NetworkUtils.isOnline(context)) { "Conecte à internet para confirmar o aviso." }
        ApiClientFactory.create(session.apiBaseUrl).ackHubPickupAlert(
            session.bearer,
            HubPickupAlertAckRequestDto(alertId),
        )
    }

    /**
     * Packages, events and the sync queue are cleared in full, while ledger entries and occurrence
     * cases are removed only for this agency.
     */
    private suspend fun clearLocalInventory(agencyId: String) {
        packageDao.deleteAll()
        packageEventDao.deleteAll()
        ledgerDao.deleteByAgency(agencyId)
        pnrCaseDao.deleteByAgency(agencyId)
        syncDao.deleteAll()
    }
}
