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
    private val authFailed: AuthFailSignal
) {
    companion object {
        private const val THROTTLE_MS = 5_000L
    }

    private val syncMutex = Mutex()
    private var lastSyncAtMs: Long = 0L

    private var authRejectedInRun: Boolean = false

    suspend fun syncIfOnline(force: Boolean = false): SyncResult {
        if (!NetworkUtils.isOnline(context)) return SyncResult.skippedOffline()
        val sessionSnapshot =
            prefs.sessionFlow.first() ?: return SyncResult.skippedNoSession()
        if (sessionSnapshot.isLocalMode) return SyncResult.skippedLocal()
        // Checked before taking the lock so a throttled caller returns at once instead of waiting
        // for a running sync; `force` bypasses both checks.
        if (!force && System.currentTimeMillis() - lastSyncAtMs < THROTTLE_MS) {
            return SyncResult.skippedThrottled()
        }

        syncMutex.withLock {
            // Another run may have finished while waiting for the lock.
            if (!force && System.currentTimeMillis() - lastSyncAtMs < THROTTLE_MS) {
                return SyncResult.skippedThrottled()
            }
            // Cleared at the start of every run so a rejection from an earlier run cannot cut this
            // one short.
            authRejectedInRun = false
            val session = ensureFreshToken(sessionSnapshot)
            val apiUrl = session.apiBaseUrl
            val token = session.bearer
            requeueDeliverySyncIfServerReady(apiUrl, token)
            val errors = mutableListOf<String>()
            // Each step runs in its own runCatching: a failure adds a labelled message and the
            // later steps still run, with that step's count falling back to 0.
            val pushed = runCatching { pushPendingInternal(apiUrl, token) }
                .onFailure { errors.add("envio: ${readableMessage(it)}") }
                .getOrDefault(0)
            // After an auth rejection during the push, every pull is skipped, but the time is
            // still stamped so unforced calls stay throttled for 5 s.
            if (authRejectedInRun) {
                lastSyncAtMs = System.currentTimeMillis()
                return SyncResult(
                    pushed = pushed,
                    errors = listOf("sessão expirada — entre de novo com a senha para enviar")
                )
            }
            val pulled = runCatching { pullPackagesInternal(apiUrl, token) }
                .onSuccess { prefs.setSyncAuthRejected(false) }
                .onFailure { errors.add("pacotes: ${readableMessage(it)}") }
                .getOrDefault(0)
            val events = runCatching { pullEventsInternal(apiUrl, token) }
                .onFailure { errors.add("eventos: ${readableMessage(it)}") }
                .getOrDefault(0)
            // Runs after packages and events are pulled, so it works on the freshest local rows.
            runCatching { healTerminalPackagesFromEvents() }
                .onFailure { errors.add("estados terminais: ${readableMessage(it)}") }
            val ledger = runCatching { pullLedgerInternal(apiUrl, token, session.agencyId) }
                .onFailure { errors.add("financeiro: ${readableMessage(it)}") }
                .getOrDefault(0)
            runCatching { pullPayRulesInternal(apiUrl, token, session.agencyId) }
                .onFailure { errors.add("pagamento: ${readableMessage(it)}") }
            // The server adjustment runs first; if it throws, the local adjustment is skipped and
            // one error is recorded.
            runCatching {
                apiHealLedger(apiUrl, token)
                healZeroLedgerLocal(session.agencyId)
            }.onFailure { errors.add("ajuste financeiro: ${readableMessage(it)}") }
            val pnrSynced = runCatching { pullPnrCasesInternal(session) }
                .onFailure { errors.add("ocorrências: ${readableMessage(it)}") }
                .getOrDefault(0)
            // Only the GERENCIA role (any case) pulls drivers; other roles report 0.
            val manager = if (session.role.equals("GERENCIA", ignoreCase = true)) {
                runCatching { pullDriversInternal(apiUrl, token, session.agencyId) }
                    .onFailure { errors.add("motoristas: ${readableMessage(it)}") }
                    .getOrDefault(0)
            } else 0
            // Stamped even when steps failed, so a failing sync is also throttled unless forced.
            lastSyncAtMs = System.currentTimeMillis()
            return SyncResult(pushed, pulled, events, ledger, manager, errors = errors)
        }
    }

    private suspend fun pullPackagesInternal(apiUrl: String, token: String): Int {
        val remote = ApiClient.service(apiUrl)
            .listPackages("Bearer $token")
            .items
            .map { dto ->
                Pacote(
                    trackingCode = dto.rastreio,
                    agencyId = dto.loja,
                    station = dto.base,
                    driverPseudo = dto.entregador,
                    status = dto.status,
                    paymentType = dto.tipoPagamento,
                    createdAt = dto.dataCriacao,
                    updatedAt = dto.dataAtualizacao,
                    deliveredAt = dto.dataEntrega
                )
            }
        packageDao.upsertServer(remote)
        return remote.size
    }

    private suspend fun pullDriversInternal(
        apiUrl: String,
        token: String,
        agencyId: String
    ): Int {
        val response = ApiClient.service(apiUrl).listDrivers("Bearer $token")
        val remote = response.drivers.map { d ->
            val shift = d.activeShift
            DriverLocation(
                id = d.id,
                agencyId = d.agencyId,
                driverName = d.driverName,
                lastLat = d.lastLat,
                lastLng = d.lastLng,
                lastAccuracy = d.lastAccuracy,
                lastUpdateAt = d.lastUpdateAt,
                online = d.online,
                activeShiftStation = shift?.station,
                activeShiftStartedAt = shift?.startedAt,
                activeShiftStartKm = shift?.startOdometerKm,
                activeShiftEndKm = shift?.endOdometerKm,
                deliveriesAtClose = shift?.deliveriesAtClose
            )
        }
        // Replaces this agency's stored drivers with the server list; an empty response leaves
        // none.
        driverLocationDao.replaceAll(agencyId, remote)
        return remote.size
    }

    private suspend fun pullEventsInternal(apiUrl: String, token: String): Int {
        val items = ApiClient.service(apiUrl).listEvents("Bearer $token").items
            .map {
                EventoLocal(
                    id = it.id,
                    agencyId = it.loja,
                    trackingCode = it.rastreio,
                    phase = it.fase,
                    driverPseudo = it.entregador,
                    station = it.base,
                    receiverName = it.nomeRecebedor,
                    receiptRef = it.comprovante,
                    photoRef = it.fotoRef,
                    hasLocation = it.latitude != null && it.longitude != null,
                    latitude = it.latitude,
                    longitude = it.longitude,
                    accuracyMeters = it.accuracyMeters,
                    causeCode = it.causeCode,
                    previousCause = it.previousCause,
                    eventAt = it.dataEvento,
                    updatedAt = it.dataAtualizacao
                )
            }
        eventDao.upsertServer(items)
        return items.size
    }

    private suspend fun pullLedgerInternal(
        apiUrl: String,
        token: String,
        agencyId: String
    ): Int {
        val allLedger = ApiClient.service(apiUrl).listLedger("Bearer $token").items
        // Grouped over all entries, including those left out of `credits`, so the last entry for a
        // tracking code decides amount and type. For example, entries 10.0 then 12.5 for one code
        // give 12.5; a reversal always gives 0.0.
        val byTracking = allLedger.groupBy { it.rastreio }
        val (credits, legacyToReverse) = allLedger
            .partition { !it.directPayment && (it.kind == "CREDIT" || it.isReversal) }
        val workList = mutableListOf<LedgerEntry>()
        val seenTrackings = mutableSetOf<String>()
        for (item in credits) {
            val group = byTracking[item.rastreio].orEmpty()
            val amount = if (item.isReversal) 0.0 else group.lastOrNull()?.amount ?: item.amount
            workList.add(
                LedgerEntry(
                    id = item.rastreio,
                    agencyId = agencyId,
                    trackingCode = item.rastreio,
                    network = item.loja,
                    entryType = group.lastOrNull()?.entryType ?: item.entryType,
                    amount = amount,
                    createdAt = item.dataCriacao
                )
            )
            seenTrackings.add(item.rastreio)
        }
        for (item in legacyToReverse) {
            // add() returns false for a code already handled, so each remaining code is considered
            // once and never after a credit.
            if (!seenTrackings.add(item.rastreio)) continue
            // Falls back to the network's default rule; only a direct-payment rule writes a zeroed
            // entry, otherwise nothing is written.
            val rule = payRuleDao.getRule(agencyId, item.loja, item.entryType)
                ?: payRuleDao.getDefaultRule(agencyId, item.loja)
            if (rule?.directPayment == true) {
                workList.add(
                    LedgerEntry(
                        id = item.rastreio,
                        agencyId = agencyId,
                        trackingCode = item.rastreio,
                        network = item.loja,
                        entryType = item.entryType,
                        amount = 0.0,
                        createdAt = item.dataCriacao
                    )
                )
            }
        }
        ledgerDao.upsertServer(workList)
        return workList.size
    }

    private suspend fun pullPayRulesInternal(apiUrl: String, token: String, agencyId: String) {
        val remoteLogicForPayRules = ApiClient.service(apiUrl).listPayRules("Bearer $token").items
        val workList = remoteLogicForPayRules.map {
            // `freightValue` and `fraciona` are fixed here, not taken from the server.
            PayRule(
                agencyId = it.loja,
                entryType = it.tipo,
                directPayment = it.pagamentoDireto,
                freightValue = null,
                fraciona = true,
                updatedAt = it.atualizadoEm
            )
        }
        payRuleDao.upsertServer(workList)
    }

}
