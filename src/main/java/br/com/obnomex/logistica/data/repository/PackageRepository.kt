/*
 * Applies custody changes to packages in the local database and queues each change for sync. A
 * typical write method goes through the same steps. It may first reject through the commercial
 * access gate. It then reads the single local session, checks userId and role, and returns early
 * when the operationId already exists. Next it loads the package by code, checks its state and
 * custodian, writes the row with rowVersion plus one, and calls appendEventAndSync, which stores
 * an event, a PENDING sync operation and a sync request. Several entry points delegate to others:
 * hubBipPackage goes to receiveAtAgency, returnToAgency or reopenDeliveredAtAgency, and only
 * receiveAtAgency holds receiveMutex. The observe methods pass DAO flows through or combine them
 * with local users or the start of the current day.
 */
package br.com.obnomex.logistica.data.repository

import android.database.sqlite.SQLiteConstraintException
import br.com.obnomex.logistica.billing.CommercialAccessGate
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.local.entity.SyncOperationEntity
import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.home.GerenciaHomeCounts
import br.com.obnomex.logistica.domain.home.GerenciaOfflineAdjustments
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The six trailing dependencies default to null and are only reached through ?. or ?:. A missing
 * one turns its step into a fallback: zero open PNR cases, an empty user list, the generic driver
 * name, no earnings record, no sync request. In assignToDriverForGerencia a missing user DAO
 * produces a rejection instead.
 */
class PackageRepository(
    internal val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    internal val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val syncRepository: SyncRepository? = null,
    private val localUserDao: LocalUserDao? = null,
    private val financeRepository: FinanceRepository? = null,
    private val pnrCaseDao: PnrCaseDao? = null,
    private val commercialAccessGate: CommercialAccessGate? = null,
    private val receiveSessionPrefs: ReceiveSessionPrefs? = null,
) {
    /**
     * Held only by receiveAtAgency, so two receive scans of the same code cannot both pass the
     * findByCode check before inserting. If an insert still collides, the
     * SQLiteConstraintException catch handles it.
     */
    private val receiveMutex = Mutex()

    /** Returns a rejection when the commercial access gate reports a block reason. */
    private suspend fun rejectIfNoCommercialAccess(): ScanApplyResult.Rejected? {
        // With no gate configured every operation proceeds, because callers use the null result to
        // mean "continue".
        val gate = commercialAccessGate ?: return null
        // Only a non-null block reason from the gate turns into a rejection, and that reason text
        // is shown to the user unchanged.
        val message = gate.blockReasonOrNull() ?: return null
        return ScanApplyResult.Rejected(message)
    }

    /**
     * Passes the DAO flow through; the pending count is defined entirely by the DAO query.
     */
    fun observeDriverPendingCount(driverId: String): Flow<Int> =
        packageDao.observeDriverPendingCount(driverId)

    fun observeHubPendingDeliveryCount(): Flow<Int> = packageDao.observeHubPendingDeliveryCount()

    /**
     * Without a PNR DAO the open-case count is a constant flow emitting 0, so the counts still
     * emit.
     */
    fun observeGerenciaOperationCounts(agencyId: String): Flow<GerenciaOperationCounts> {
        val openPnrCases = pnrCaseDao?.observeOpenCount(agencyId) ?: flowOf(0)
        // transformLatest cancels the block still running for the previous day whenever a new
        // start-of-day value arrives, so only the current day is ever counted.
        return GerenciaHomeCounts.observeStartOfTodayEpochMs()
                .transformLatest { startOfTodayMs -> emitOperationCounts(this, startOfTodayMs, openPnrCases) }
    }

    /**
     * Uses the same day-boundary flow as the operation counts, so both views roll over together.
     */
    fun observeGerenciaOfflineAdjustments(): Flow<GerenciaOfflineAdjustments> =
        GerenciaHomeCounts.observeStartOfTodayEpochMs()
                .transformLatest { startOfTodayMs -> emitOfflineAdjustments(this, startOfTodayMs) }

    fun observeDriverPackages(driverId: String): Flow<List<PackageEntity>> =
        packageDao.observeDriverPackages(driverId)

    fun observeHubPendingPackages(): Flow<List<PackageEntity>> = packageDao.observeHubPendingPackages()

    fun observeDeliveredPackages(): Flow<List<PackageEntity>> = packageDao.observeDeliveredPackages()

    /** Hub pending packages combined with the local users into inventory groups. */
    fun observeHubInventory(): Flow<List<HubInventoryGroup>> {
        val userDao = localUserDao
        // combine waits until each source has emitted once. flowOf(emptyList()) emits immediately,
        // so groups are still built when there is no user DAO.
        return combine(
            packageDao.observeHubPendingPackages(),
            userDao?.observeAll() ?: flowOf(emptyList()),
        ) { pending, users -> buildHubInventoryGroups(pending, users) }
    }

    /**
     * Returns (id, displayName) pairs for the active drivers of the session's agency, and an empty
     * list when there is no session or no user DAO.
     */
    suspend fun listActiveDrivers(): List<Pair<String, String>> {
        val session = sessionDao.getSession() ?: return emptyList()
        val dao = localUserDao ?: return emptyList()
        val drivers = dao.listDrivers(session.agencyId)
        return drivers.filter { it.active }.map { it.id to it.displayName }
    }

    /**
     * Ids with no matching local user are simply absent from the map. An empty input returns
     * before any query.
     */
    suspend fun resolveUserNames(ids: Collection<String>): Map<String, String> {
        if (ids.isEmpty()) return emptyMap()
        val dao = localUserDao ?: return emptyMap()
        return dao.findByIds(ids.toList()).associate { it.id to it.displayName }
    }

    /**
     * Only trims the code; no normalizer runs, so the code must already match the stored form.
     */
    suspend fun loadPackageTimeline(packageCode: String): List<PackageEventEntity> =
        eventDao.listByCode(packageCode.trim())

    /**
     * Same trimming as the timeline lookup. Returns null when no row has this exact code.
     */
    suspend fun findPackageByCode(code: String): PackageEntity? =
        packageDao.findByCode(code.trim())

    /** Hub pending packages with their custody labels. */
    fun observeHubPendingWithCustody(): Flow<List<PackageWithCustodyLabel>> {
        // With no user DAO, every package is labelled against an empty user list.
        val dao = localUserDao
        return combine(
            observeHubPendingPackages(),
            dao?.observeAll() ?: flowOf(emptyList()),
        ) { packages, users -> buildPendingWithCustody(packages, users) }
    }

    fun observeSession(): Flow<AppSessionEntity?> = sessionDao.observeSession()

    /**
     * Read-only. PackageState.valueOf throws IllegalArgumentException if the stored state text is
     * not an enum constant name.
     */
    suspend fun identify(code: PackageCode): ScanApplyResult {
        val existing = packageDao.findByCode(code.value)
        return if (existing == null) {
            ScanApplyResult.Identified(code = code, known = false, state = null)
        } else {
            ScanApplyResult.Identified(
                code = code,
                known = true,
                state = PackageState.valueOf(existing.state),
            )
        }
    }


    /**
     * Decides what a hub receive scan means for the stored package. A delivered package is
     * reopened at the agency. An excluded package is received again under its old id. A
     * driver-held package is returned to the agency. Any other known package is reported as
     * already scanned, and an unknown code is inserted as a new row.
     */
    suspend fun receiveAtAgency(code: PackageCode, operationId: String, scanSource: String): ScanApplyResult {
        // The gate check runs before the mutex is acquired, so a blocked account never waits on
        // the lock.
        rejectIfNoCommercialAccess()?.let { return it }
        // withLock is inline and unlocks in a finally block, so each early return inside the
        // lambda still releases the mutex.
        return receiveMutex.withLock {
            val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
            if (session.userId.isBlank()) {
                return ScanApplyResult.Rejected("Faça login antes de operar.")
            }
            // Role is uppercased before comparison, so "gerencia" passes, while MOTORISTA is
            // rejected here.
            val role = session.role.uppercase()
            if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
                return ScanApplyResult.Rejected("Somente a gerência pode receber pacotes na agência.")
            }
            // A repeated operationId is answered from the stored package without writing anything.
            if (eventDao.findByOperationId(operationId) != null) {
                // On a replayed operationId the current row decides the answer. If an event exists
                // without a package row, the result is the orphan rejection.
                val current = packageDao.findByCode(code.value)
                return if (current != null) {
                    ScanApplyResult.AlreadyExists(code, PackageState.valueOf(current.state), "Pacote já bipado.")
                } else {
                    ScanApplyResult.Rejected("Operação órfã — contate suporte")
                }
            }
            // Branches are checked in order: delivered, excluded, driver custody, everything else.
            val existing = packageDao.findByCode(code.value)
            if (existing != null) {
                if (existing.state == "ENTREGUE") {
                    return reopenDeliveredAtAgency(existing, code, operationId, session, scanSource)
                }
                // A package excluded from the agency is received again under its existing id.
                if (existing.state == "EXCLUIDO_DA_AGENCIA") {
                    // One timestamp is used for both the row update and the event.
                    val now = System.currentTimeMillis()
                    // Always EXCLUIDO_DA_AGENCIA at this point; it is captured so the event
                    // records the transition.
                    val previous = existing.state
                    // The row keeps its id and createdAt. Only state, custody, version and
                    // updatedAt change, so the earlier event history stays linked to the same
                    // package.
                    packageDao.update(existing.copy(state = "RECEBIDO_NA_AGENCIA", currentCustodianType = "AGENCY", currentCustodianId = session.agencyId, rowVersion = existing.rowVersion + 1, updatedAtEpochMs = now))
                    // The reentry flag in the metadata marks this event apart from a first
                    // receive, which uses the same event and sync types.
                    appendEventAndSync(existing.id, code.value, "RECEBIDO_NA_AGENCIA", previous, "RECEBIDO_NA_AGENCIA", operationId, session.userId, session.deviceId, "RECEIVE_AT_AGENCY", now, "{\"scanSource\":\"$scanSource\",\"reentry\":true}")
                    return ScanApplyResult.Created(code, "Pacote recebido na agência.")
                }
                // A package held by a driver is handled as a return to the agency.
                if (existing.currentCustodianType == "DRIVER") {
                    // Runs inside the held mutex with the same operationId. returnToAgency does
                    // not lock, so it cannot deadlock. It repeats the gate and session checks and
                    // returns ReturnedToAgency rather than Created.
                    return returnToAgency(code, operationId)
                }
                // Reached for rows held by the agency or by no one that are neither delivered nor
                // excluded, such as the PNR states.
                val state = PackageState.valueOf(existing.state)
                return ScanApplyResult.AlreadyExists(code, state, "Pacote já bipado.")
            }
            val now = System.currentTimeMillis()
            // A new random id and rowVersion 1 mark a row created on this device.
            val id = UUID.randomUUID().toString()
            val pkg = PackageEntity(
                id = id,
                code = code.value,
                state = "RECEBIDO_NA_AGENCIA",
                currentCustodianType = "AGENCY",
                currentCustodianId = session.agencyId,
                rowVersion = 1,
                createdAtEpochMs = now,
                updatedAtEpochMs = now,
            )
            // The unique code constraint is the final guard against a duplicate insert.
            try {
                packageDao.insert(pkg)
            } catch (_: SQLiteConstraintException) {
                // Another receive inserted the same code first.
                val current = packageDao.findByCode(code.value)
                // If the conflicting row cannot be read back, the state falls back to
                // RECEBIDO_NA_AGENCIA. This branch writes no event or sync operation.
                val state = current?.state?.let { PackageState.valueOf(it) } ?: PackageState.RECEBIDO_NA_AGENCIA
                return ScanApplyResult.AlreadyExists(code, state, "Pacote já bipado.")
            }
            // previousState null marks the event as the package's creation.
            appendEventAndSync(id, code.value, "RECEBIDO_NA_AGENCIA", null, "RECEBIDO_NA_AGENCIA", operationId, session.userId, session.deviceId, "RECEIVE_AT_AGENCY", now, "{\"scanSource\":\"$scanSource\"}")
            return ScanApplyResult.Created(code, "Pacote recebido na agência.")
        }
    }

    /**
     * The default operationId is a fresh UUID, so only callers that pass their own id can hit the
     * replay check.
     */
    suspend fun returnToAgency(code: PackageCode, operationId: String = UUID.randomUUID().toString()): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        if (eventDao.findByOperationId(operationId) != null) {
            // A replay reports success without reloading the package.
            return ScanApplyResult.ReturnedToAgency(code, "Operação já aplicada (idempotência).")
        }
        val packageEntity = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected("Pacote ${code.value} não encontrado.")
        // Delivered packages are rejected before the custody check, so they get the specific
        // message.
        if (PackageState.valueOf(packageEntity.state) == PackageState.ENTREGUE) {
            return ScanApplyResult.Rejected("Pacote já entregue — devolução bloqueada.")
        }
        // Packages held by the agency or by no one are rejected; only driver custody can be
        // returned.
        if (packageEntity.currentCustodianType != "DRIVER") {
            return ScanApplyResult.Rejected("Pacote não está sob custódia de motorista.")
        }
        // Authorization gate: only the custodian driver or a manager can return a package.
        val isOwnerCustodian = packageEntity.currentCustodianId == session.userId
        val role = session.role.uppercase()
        val isManager = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!isOwnerCustodian && !isManager) {
            return ScanApplyResult.Rejected("Só o motorista custodiante ou a gerência podem devolver.")
        }
        // Every returned package lands in DEVOLVIDO_AGENCIA under the session's agency, whatever
        // state it had before.
        val now = System.currentTimeMillis()
        val prevState = packageEntity.state
        val newState = "DEVOLVIDO_AGENCIA"
        val updated = packageEntity.copy(
            state = newState,
            currentCustodianType = "AGENCY",
            currentCustodianId = session.agencyId,
            rowVersion = packageEntity.rowVersion + 1,
            updatedAtEpochMs = now
        )
        packageDao.update(updated)
        // Custódia morta: o motorista não segue mais. Limpa as
        // memberships em qualquer rota em que o pacote esteja.
        packageDao.deleteRouteMemberships(packageEntity.id)
        // No metadata or payload extra is passed, so the sync payload holds only packageCode and
        // eventType.
        appendEventAndSync(
            packageId = packageEntity.id,
            packageCode = code.value,
            eventType = "DEVOLUCAO_PARA_AGENCIA",
            previousState = prevState,
            newState = newState,
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "RETURN_TO_AGENCY",
            now = now
        )
        return ScanApplyResult.ReturnedToAgency(code, "Custódia removida do motorista. Pacote voltou à agência (ainda pendente no Hub).")
    }

    /**
     * Remove a custódia do motorista a pedido da gerência. Restrito aos
     * papéis GERENCIA, OPERADOR_AGENCIA e ADMIN; reaproveita o
     * `returnToAgency` existente com um novo operationId.
     */
    suspend fun releaseCustodyForGerencia(codeValue: String): ScanApplyResult {
        // This role check rejects drivers here, even though returnToAgency would accept the
        // custodian driver.
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        val role = session.role.uppercase()
        val isManager = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!isManager) return ScanApplyResult.Rejected("Somente a gerência pode remover custódia.")
        // The raw string goes straight into PackageCode, without the trim or PackageCodeNormalizer
        // step that cancelDelivery applies.
        val code = PackageCode(codeValue)
        // Omits operationId, so each call gets a new UUID and is never treated as a replay.
        return returnToAgency(code)
    }

    /**
     * Undoes a delivery: the package goes back to the driver when one is known,
     * otherwise to the session's agency, and the cancellation is recorded for sync.
     */
    suspend fun cancelDelivery(
        codeValue: String,
        operationId: String = UUID.randomUUID().toString(),
        reopenAtAgency: Boolean = false,
    ): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val session =
            sessionDao.getSession()
                ?: return ScanApplyResult.Rejected(REASON_SESSION_MISSING)
        if (session.userId.isBlank()) {
            return ScanApplyResult.Rejected(REASON_LOGIN_REQUIRED)
        }
        val role = session.role.uppercase()
        val canCancel =
            role == "GERENCIA" ||
                role == "ADMIN" ||
                role == "OPERADOR_AGENCIA"
        if (!canCancel) {
            return ScanApplyResult.Rejected("Somente a gerência pode cancelar entrega.")
        }
        // Replay is detected in the sync table. appendEventAndSync writes the event and the sync
        // row with the same operationId, so either table reveals a previous run.
        if (syncDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.DeliveryCancelled(
                PackageCode(codeValue.trim()),
                "Operação já aplicada (idempotência).",
            )
        }
        // Invalid codes are rejected with the normalizer's own reason before any package lookup.
        val code =
            when (val parsed = PackageCodeNormalizer.fromScan(codeValue.trim())) {
                is PackageCodeParseResult.Ok -> parsed.code
                is PackageCodeParseResult.Rejected -> return ScanApplyResult.Rejected(parsed.reason)
            }
        val existing =
            packageDao.findByCode(code.value)
                ?: return ScanApplyResult.Rejected(REASON_PACKAGE_NOT_FOUND)
        // Only ENTREGUE can be cancelled; every other state is rejected here.
        if (existing.state != "ENTREGUE") {
            return ScanApplyResult.Rejected("Só é possível cancelar pacote marcado como entregue.")
        }
        // The reopen path runs its own replay and PNR checks, then sends the package to agency
        // stock instead of back to a driver.
        if (reopenAtAgency) {
            return reopenDeliveredAtAgency(existing, code, operationId, session, SCAN_SOURCE_CANCEL_UI)
        }
        // The PNR check below only guards the path that sends the package back to a driver or to
        // the agency.
        val openCases = pnrCaseDao?.countOpenByPackageId(existing.id) ?: 0
        if (openCases > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — resolva antes.")
        }
        // When a driver is found, the package returns to that driver's custody; otherwise it goes
        // to the session's agency.
        val driverId = resolveDriverIdForCancel(existing.id)
        val now = System.currentTimeMillis()
        val fromState = existing.state
        // A blank driverId counts as unknown, so the agency triple is chosen.
        val (toState, holderType, holderId) =
            if (!driverId.isNullOrBlank()) {
                Triple("EM_CUSTODIA_DO_MOTORISTA", "DRIVER", driverId)
            } else {
                Triple("DEVOLVIDO_AGENCIA", "AGENCY", session.agencyId)
            }
        // Route memberships are left as they are on this path. reopenDeliveredAtAgency and
        // returnToAgency both delete them.
        packageDao.update(
            existing.copy(
                state = toState,
                currentCustodianType = holderType,
                currentCustodianId = holderId,
                rowVersion = existing.rowVersion + 1,
                updatedAtEpochMs = now,
            ),
        )
        // Earnings are reversed after the row update and before the event is written. Without a
        // finance repository, the step is skipped.
        financeRepository?.reverseDeliveryEarnings(existing.id)
        // The metadata carries driverId only when one was resolved, keeping the audit trail
        // aligned with the custody target.
        val metadataJson =
            if (!driverId.isNullOrBlank()) {
                """{"source":"GERENCIA_CANCEL","reason":"entrega_cancelada","driverId":"$driverId"}"""
            } else {
                """{"source":"GERENCIA_CANCEL","reason":"entrega_cancelada"}"""
            }
        // A bare "key":"value" fragment. appendEventAndSync strips any surrounding braces before
        // merging, so fragments with or without braces both work.
        val payloadExtra =
            if (!driverId.isNullOrBlank()) {
                """"driverId":"$driverId""""
            } else {
                null
            }
        appendEventAndSync(
            packageId = existing.id,
            packageCode = code.value,
            eventType = "ENTREGA_CANCELADA",
            previousState = fromState,
            newState = toState,
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = SYNC_CANCEL_DELIVERY,
            now = now,
            metadataJson = metadataJson,
            payloadExtraJson = payloadExtra,
        )
        // The message tells the user which custody branch was taken.
        val label =
            if (!driverId.isNullOrBlank()) {
                "Entrega cancelada — pacote voltou para o motorista."
            } else {
                "Entrega cancelada — pacote voltou para a agência."
            }
        return ScanApplyResult.DeliveryCancelled(code, label)
    }

    /**
     * Called from receiveAtAgency (under the mutex), cancelDelivery and hubBipPackage. It returns
     * Created rather than DeliveryCancelled, even though it records a cancellation event.
     */
    private suspend fun reopenDeliveredAtAgency(
        existing: PackageEntity,
        code: PackageCode,
        operationId: String,
        session: AppSessionEntity,
        scanSource: String
    ): ScanApplyResult {
        // A replayed operationId is answered as success without touching the row.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Created(code, "Operação já aplicada (idempotência).")
        }
        // Callers check ENTREGUE first; this guard keeps the method's precondition in one place.
        if (existing.state != "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote não está entregue.")
        }
        // Open PNR cases block the reopen; with no PNR DAO the count is 0.
        val pnrOpen = pnrCaseDao?.countOpenByPackageId(existing.id) ?: 0
        if (pnrOpen > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — resolva antes.")
        }

        // Resolved before any write so the id can go into both the metadata and the payload
        // fragment.
        val cancelledDriverId = resolveDriverIdForCancel(existing.id)
        val now = System.currentTimeMillis()
        val previous = existing.state
        val newState = "RECEBIDO_NA_AGENCIA"

        // The package goes back to agency stock as RECEBIDO_NA_AGENCIA, not DEVOLVIDO_AGENCIA as
        // on the driver-return path.
        packageDao.update(
            existing.copy(
                state = newState,
                currentCustodianType = "AGENCY",
                currentCustodianId = session.agencyId,
                rowVersion = existing.rowVersion + 1L,
                updatedAtEpochMs = now
            )
        )
        // Removes the package from any route, so a reopened package no longer shows on a driver's
        // route.
        packageDao.deleteRouteMemberships(existing.id)
        financeRepository?.reverseDeliveryEarnings(existing.id)

        // With scanSource "S" and driver "d1" this builds
        // {"source":"HUB_REENTRY","reason":"pacote_voltou_ao_hub","scanSource":"S","driverId":"d1"}.
        val metadata = buildString {
            append("{")
            append("\"source\":\"HUB_REENTRY\",")
            append("\"reason\":\"pacote_voltou_ao_hub\",")
            append("\"scanSource\":\"$scanSource\"")
            if (!cancelledDriverId.isNullOrBlank()) {
                append(",\"driverId\":\"$cancelledDriverId\"")
            }
            append("}")
        }

        // The fragment has no braces. For code P1 the merged sync payload becomes
        // {"packageCode":"P1","eventType":"ENTREGA_CANCELADA","returnToAgency":true,"driverId":"d1"}.
        val driverMeta = buildString {
            append("\"returnToAgency\":true")
            if (!cancelledDriverId.isNullOrBlank()) {
                append(",\"driverId\":\"$cancelledDriverId\"")
            }
        }

        // Uses the same event type and sync type as cancelDelivery; only the metadata source
        // HUB_REENTRY and the returnToAgency flag tell the two apart.
        appendEventAndSync(
            existing.id,
            code.value,
            "ENTREGA_CANCELADA",
            previous,
            newState,
            operationId,
            session.userId,
            session.deviceId,
            SYNC_CANCEL_DELIVERY,
            now,
            metadata,
            driverMeta
        )

        // The note about removed earnings depends only on whether a driver id was resolved, not on
        // whether a finance repository exists.
        val msg = buildString {
            append("Entrega estornada — pacote voltou ao estoque da agência")
            if (!cancelledDriverId.isNullOrBlank()) {
                append(" (ganho do motorista removido)")
            }
            append(".")
        }
        return ScanApplyResult.Created(code, msg)
    }

    // Looks up the finance record first, then the latest delivery event, then a custody transfer to a driver.
    private suspend fun resolveDriverIdForCancel(packageId: String): String? {
        // A finance record wins outright; the event scan below runs only when it gives nothing.
        financeRepository?.findDeliveryDriverId(packageId)?.let { return it }

        // The list is walked front to back, so the first matching event in the DAO's order wins.
        val events = eventDao.listByPackageIdDesc(packageId)
        for (event in events) {
            // Any event ending in ENTREGUE counts, whatever its type.
            val isDeliveryEvent = event.eventType == "ENTREGA_CONFIRMADA" ||
                event.eventType == "BAIXA_HUB_ENTREGUE" ||
                event.newState == "ENTREGUE"
            if (!isDeliveryEvent) continue

            // Takes the first "driverId":"..." pair in the metadata. For metadata
            // {"driverId":"d1"} the result is d1, while an empty value is ignored.
            val metaDriver = Regex("\"driverId\"\\s*:\\s*\"([^\"]+)\"")
                .find(event.metadataJson.orEmpty())
                ?.groupValues
                ?.getOrNull(1)
                ?.takeIf { it.isNotBlank() }
            if (metaDriver != null) return metaDriver

            // Example: an ENTREGA_CONFIRMADA written by recordDeliveryConference has recipient
            // metadata with no driverId and no source. The source is null, so the actor, the
            // delivering driver, is returned.
            val actorId = event.actorUserId
            if (!actorId.isNullOrBlank()) {
                val source = Regex("\"source\"\\s*:\\s*\"([^\"]+)\"")
                    .find(event.metadataJson.orEmpty())
                    ?.groupValues
                    ?.getOrNull(1)
                // HUB_MANUAL deliveries are recorded with the manager as actor, so their actor is
                // skipped. An event with no metadata has a null source and its actor is returned.
                if (!source.equals("HUB_MANUAL", ignoreCase = true) &&
                    !source.equals("GERENCIA_CANCEL", ignoreCase = true)
                ) {
                    return actorId
                }
            }
        }

        // Second pass over the same list: the custody transfer that put the package with a driver.
        for (event in events) {
            if (event.eventType == "TRANSFERENCIA_CUSTODIA" && event.newState == "EM_CUSTODIA_DO_MOTORISTA") {
                // assignToDriverForGerencia and assignToCurrentDriver both write targetDriverId
                // into the metadata, so either transfer resolves here.
                val targetId = Regex("\"targetDriverId\"\\s*:\\s*\"([^\"]+)\"")
                    .find(event.metadataJson.orEmpty())
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.takeIf { it.isNotBlank() }
                if (targetId != null) return targetId
                // If the transfer has no usable target, the actor of the transfer is used instead.
                if (!event.actorUserId.isNullOrBlank()) return event.actorUserId
            }
        }
        // Returning null makes cancelDelivery send the package to the agency instead of to a
        // driver.
        return null
    }

    /**
     * Exclui logicamente do estoque da agência (histórico preservado).
     * Bloqueado para pacotes ENTREGUE ou com ocorrência; permitido apenas com base na agência /
     * sem custódia, sem PNR aberto e sem motorista ainda com posse.
     */
    suspend fun removePackageFromAgency(
        codeValue: String,
        operationId: String = UUID.randomUUID().toString()
    ): ScanApplyResult {
        // No commercial access gate is consulted here, unlike the receive and delivery operations.
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        val role = session.role.uppercase()
        val allowed = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!allowed) return ScanApplyResult.Rejected("Somente o hub pode excluir pacote da agência.")

        // Replay is checked in the sync table before the code is parsed, using the trimmed raw
        // text for the result.
        if (syncDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.RemovedFromAgency(PackageCode(codeValue.trim()), "Operação já aplicada (idempotência).")
        }

        val parsed = PackageCodeNormalizer.fromScan(codeValue.trim())
        val packageCode = when (parsed) {
            is PackageCodeParseResult.Rejected -> return ScanApplyResult.Rejected(parsed.reason)
            is PackageCodeParseResult.Ok -> parsed.code
        }

        // A missing row is reported as already removed rather than as an error.
        val row = packageDao.findByCode(packageCode.value)
            ?: return ScanApplyResult.RemovedFromAgency(packageCode, "Pacote já não está na agência.")

        // The checks run in order: delivered, PNR states, driver custody, any custodian other than
        // AGENCY or NONE, then open PNR cases.
        if (row.state == "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote já entregue — exclusão bloqueada.")
        }
        if (row.state == "PNR_EM_ANALISE" || row.state == "PNR_CONFIRMADA") {
            return ScanApplyResult.Rejected("Pacote com ocorrência — exclusão bloqueada.")
        }
        if (row.currentCustodianType == "DRIVER") {
            return ScanApplyResult.Rejected("Devolva o pacote à agência antes de excluir.")
        }
        if (row.currentCustodianType != "AGENCY" &&
            row.currentCustodianType != "NONE"
        ) {
            return ScanApplyResult.Rejected("Pacote não está disponível para exclusão na agência.")
        }
        // Also catches an open case whose package state is not a PNR state.
        if ((pnrCaseDao?.countOpenByPackageId(row.id) ?: 0) > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — feche ou confirme antes.")
        }

        val now = System.currentTimeMillis()
        val fromState = row.state
        // Route memberships are cleared before the row update.
        packageDao.deleteRouteMemberships(row.id)
        // Custody becomes NONE with a null id. A later receive scan turns this back into
        // RECEBIDO_NA_AGENCIA under the same id.
        packageDao.update(
            row.copy(
                state = "EXCLUIDO_DA_AGENCIA",
                currentCustodianType = "NONE",
                currentCustodianId = null,
                rowVersion = row.rowVersion + 1,
                updatedAtEpochMs = now
            )
        )
        appendEventAndSync(
            row.id,
            packageCode.value,
            "EXCLUSAO_AGENCIA",
            fromState,
            "EXCLUIDO_DA_AGENCIA",
            operationId,
            session.userId,
            session.deviceId,
            "REMOVE_FROM_AGENCY",
            now
        )
        // runCatching keeps a failure in the receive-session prefs from surfacing after the
        // database changes are already written.
        runCatching { receiveSessionPrefs?.removeConfirmed(packageCode.value) }
        // appendEventAndSync already made the same request; this is a second call.
        syncRepository?.requestSyncSoon(true)
        return ScanApplyResult.RemovedFromAgency(
            packageCode,
            "Pacote ${packageCode.value} saiu do estoque da agência (histórico mantido)."
        )
    }

    /**
     * The generic label covers a null or blank id, a missing DAO, an unknown user and a blank
     * display name.
     */
    private suspend fun resolveDriverName(driverId: String?): String {
        if (driverId.isNullOrBlank()) return "outro motorista"
        return localUserDao?.findById(driverId)?.displayName?.trim().orEmpty().ifBlank { "outro motorista" }
    }

    /**
     * Consulta sem escrita: se o pacote pode ser assumido "on-the-fly" para entregar,
     * e de quem. Usa a mesma regra de [assignToCurrentDriver] (recebido na agencia =
     * AGENCY, e nao o proprio motorista). Da msg acionavel no limbo (ja na rota,
     * em PNR, entregue).
     */
    suspend fun peekOffRouteForDelivery(codeValue: String): OffRouteDeliveryPeek {
        // Read-only, with no gate or role check; it only needs a session to compare the custodian
        // with the current user.
        val session = sessionDao.getSession()
            ?: return OffRouteDeliveryPeek(codeValue, false, "", "Sessão ausente.")
        // Trims but does not normalize the code, so it must match the stored form.
        val pkg = packageDao.findByCode(codeValue.trim())
            ?: return OffRouteDeliveryPeek(codeValue, false, "", "Pacote não encontrado. Precisa ter sido recebido na agência.")
        if (pkg.state == "ENTREGUE") return OffRouteDeliveryPeek(codeValue, false, "", "Pacote já entregue.")
        if (pkg.state == "PNR_CONFIRMADA" || pkg.state == "PNR_EM_ANALISE") {
            return OffRouteDeliveryPeek(codeValue, false, "", "Pacote em PNR — não pode ser entregue neste fluxo.")
        }
        // The user's own package cannot be offered for assumption.
        if (pkg.currentCustodianType == "DRIVER" && pkg.currentCustodianId == session.userId) {
            return OffRouteDeliveryPeek(codeValue, false, "", "Pacote já está na sua rota — tente bipar de novo.")
        }
        // A package held by another driver is offered with that driver's name, and one held by the
        // agency with the agency label. Custodian NONE, which includes excluded packages, cannot
        // be assumed.
        return when (pkg.currentCustodianType) {
            "DRIVER" -> OffRouteDeliveryPeek(
                codeValue, true, resolveDriverName(pkg.currentCustodianId), null)
            "AGENCY" -> OffRouteDeliveryPeek(codeValue, true, "agência", null)
            else -> OffRouteDeliveryPeek(codeValue, false, "", "Pacote não está disponível para assumir nesta entrega.")
        }
    }

    /**
     * Assume a custódia de um pacote recebido na agência (ou de outro motorista) para o
     * usuário logado.
     *
     * Registra a troca como evento TRANSFERENCIA_CUSTODIA e a enfileira para sincronização.
     * Quando o pacote pertencia a outro motorista, grava `fromDriverId` no payload e atualiza
     * o agregado.
     *
     * Retorno `Created` em sucesso; `Identified` se a operação já foi registrada;
     * `AlreadyExists` se o pacote já é do mesmo motorista; `Rejected` se falta sessão,
     * login ou permissão, o pacote não existe ou o estado não admite assumir carga agora.
     */
    suspend fun assignToCurrentDriver(
        code: PackageCode,
        operationId: String = UUID.randomUUID().toString(),
        source: String = "BIP_MOTORISTA",
    ): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        // Roles are compared exactly as stored, without uppercasing. Unlike the other checks,
        // GERENCIA is not allowed and MOTORISTA is.
        if (session.role != "MOTORISTA" &&
            session.role != "OPERADOR_AGENCIA" &&
            session.role != "ADMIN"
        ) {
            return ScanApplyResult.Rejected("Papel sem permissão para assumir carga.")
        }

        // A replay reports driver custody without reading the row.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Identified(code, true, PackageState.EM_CUSTODIA_DO_MOTORISTA)
        }

        val pkg = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected(
                "Pacote ${code.value} não encontrado. Receba na agência antes.",
            )
        // The checks mirror peekOffRouteForDelivery: delivered, PNR and excluded packages cannot
        // be taken.
        if (pkg.state == "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote já entregue.")
        }
        if (pkg.state == "PNR_CONFIRMADA" || pkg.state == "PNR_EM_ANALISE") {
            return ScanApplyResult.Rejected("Pacote em PNR — não pode ser assumido.")
        }
        if (pkg.state == "EXCLUIDO_DA_AGENCIA") {
            return ScanApplyResult.Rejected(
                "Pacote foi excluído do estoque — receba de novo na agência antes.",
            )
        }
        if (pkg.currentCustodianType == "DRIVER" &&
            pkg.currentCustodianId == session.userId
        ) {
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.valueOf(pkg.state),
                "Pacote já está sob sua custódia.",
            )
        }

        // Set only when another driver holds the package; the agency and NONE custody cases leave
        // it null.
        val previousDriverId = pkg.currentCustodianId
            ?.takeIf { pkg.currentCustodianType == "DRIVER" }
        val previousDriverName = previousDriverId?.let { resolveDriverName(it) }
        // Selects the agency wording and payload marker when the package leaves agency custody.
        val previousAgencyCustody = pkg.currentCustodianType == "AGENCY"

        val now = System.currentTimeMillis()
        val prevState = pkg.state
        val updated = pkg.copy(
            state = "EM_CUSTODIA_DO_MOTORISTA",
            currentCustodianType = "DRIVER",
            currentCustodianId = session.userId,
            rowVersion = pkg.rowVersion + 1,
            updatedAtEpochMs = now,
        )
        packageDao.update(updated)

        // For driver d2 named Ana the suffix is ,"fromDriverId":"d2","fromDriverName":"Ana", with
        // double quotes in the name turned into single quotes.
        val extraFrom = when {
            previousDriverId != null ->
                ",\"fromDriverId\":\"${previousDriverId}\"" +
                    ",\"fromDriverName\":\"${(previousDriverName ?: "").replace("\"", "'")}\""
            previousAgencyCustody -> ",\"fromCustodian\":\"AGENCY\""
            else -> ""
        }
        // With the default source, user u1 and agency custody, this builds
        // {"source":"BIP_MOTORISTA","targetDriverId":"u1","fromCustodian":"AGENCY"}. The source is
        // cut to 40 characters.
        val payload =
            "{\"source\":\"${source.replace("\"", "'").take(40)}\",\"targetDriverId\":\"${session.userId}\"$extraFrom}"
        // The origin details go only into the event metadata. No payload extra is passed, so the
        // sync payload holds just packageCode and eventType.
        appendEventAndSync(
            packageId = pkg.id,
            packageCode = code.value,
            eventType = "TRANSFERENCIA_CUSTODIA",
            previousState = prevState,
            newState = "EM_CUSTODIA_DO_MOTORISTA",
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "CUSTODY_TRANSFER",
            now = now,
            metadataJson = payload,
        )

        // Driver origin takes priority, then agency origin; otherwise a neutral message is used.
        val message = when {
            previousDriverName != null -> "Custódia assumida de $previousDriverName."
            previousAgencyCustody -> "Custódia assumida da agência."
            else -> "Pacote sob sua custódia."
        }
        return ScanApplyResult.Created(code, message)
    }

    suspend fun assignToDriverForGerencia(
        codeValue: String,
        targetDriverId: String,
        operationId: String = UUID.randomUUID().toString()
    ): ScanApplyResult {
        val session = sessionDao.getSession()
            ?: return ScanApplyResult.Rejected("Sessão local ausente")
        // Role is uppercased before comparison, so lowercase manager roles pass.
        val role = session.role.uppercase()
        if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
            return ScanApplyResult.Rejected("Somente a gerência pode colocar pacote na rota.")
        }
        if (targetDriverId.isBlank()) {
            return ScanApplyResult.Rejected("Selecione o motorista.")
        }
        // The target must exist in the local user table, be active and have the MOTORISTA role
        // (compared ignoring case).
        val driver = localUserDao?.findById(targetDriverId)
            ?: return ScanApplyResult.Rejected("Motorista não encontrado neste aparelho. Sincronize e tente de novo.")
        if (!driver.active || !driver.role.equals("MOTORISTA", ignoreCase = true)) {
            return ScanApplyResult.Rejected("Usuário selecionado não é um entregador ativo.")
        }
        // This replay check runs after the target validation, so a replay with a now-invalid
        // driver is rejected rather than reported as applied.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Created(
                code = PackageCode(codeValue),
                message = "Operação já aplicada (idempotência)."
            )
        }
        val parsed = when (val r = PackageCodeNormalizer.fromScan(codeValue.trim())) {
            is PackageCodeParseResult.Ok -> r.code
            is PackageCodeParseResult.Rejected -> return ScanApplyResult.Rejected(r.reason)
        }
        val existing = packageDao.findByCode(parsed.value)
            ?: return ScanApplyResult.Rejected(
                "Pacote ${parsed.value} não encontrado. Bipe no hub antes."
            )
        if (existing.state == "ENTREGUE" ||
            existing.state == "PNR_CONFIRMADA" ||
            existing.state == "PNR_EM_ANALISE"
        ) {
            return ScanApplyResult.Rejected(
                "Pacote não pode ser atribuído neste estado (${existing.state})."
            )
        }
        // A driver-held package must first go through releaseCustodyForGerencia or returnToAgency
        // before it can be reassigned.
        if (existing.currentCustodianType == "DRIVER") {
            val current = resolveDriverName(existing.currentCustodianId)
            return ScanApplyResult.Rejected(
                "Pacote já está com $current. Remova a custódia antes."
            )
        }
        // Only agency custody can be assigned; NONE is rejected.
        if (existing.currentCustodianType != "AGENCY") {
            return ScanApplyResult.Rejected(
                "Pacote precisa estar na agência para ser colocado na rota."
            )
        }
        val now = System.currentTimeMillis()
        val previousState = existing.state
        val updated = existing.copy(
            state = "EM_CUSTODIA_DO_MOTORISTA",
            currentCustodianType = "DRIVER",
            currentCustodianId = targetDriverId,
            rowVersion = existing.rowVersion + 1,
            updatedAtEpochMs = now
        )
        packageDao.update(updated)
        // The metadata source GERENCIA_MANUAL is read back by resolveDriverIdForCancel through
        // targetDriverId. Braces on the payload extra are stripped when it is merged.
        appendEventAndSync(
            packageId = existing.id,
            packageCode = parsed.value,
            eventType = "TRANSFERENCIA_CUSTODIA",
            previousState = previousState,
            newState = "EM_CUSTODIA_DO_MOTORISTA",
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "ASSIGN_TO_DRIVER",
            now = now,
            metadataJson = """{"source":"GERENCIA_MANUAL","targetDriverId":"$targetDriverId","targetDriverName":"${driver.displayName.replace("\"", "")}","assignedByUserId":"${session.userId}"}""",
            payloadExtraJson = """{"targetDriverId":"$targetDriverId"}"""
        )
        return ScanApplyResult.Created(
            code = parsed,
            message = "Pacote ${parsed.value} colocado na rota de ${driver.displayName}."
        )
    }

    /**
     * Registra uma tentativa de bipe como evento BIP_TENTATIVA, sem mudar o estado do pacote.
     * [contextLabel] identifica a tela/papel de onde veio o bipe.
     */
    suspend fun logScanProbe(
        codeValue: String,
        reason: String,
        contextLabel: String,
        outcome: String = "REJECTED"
    ) {
        // Each failed precondition returns silently. Only scans of packages already stored are
        // logged.
        val session = sessionDao.getSession() ?: return
        if (session.userId.isBlank()) return
        val normalized = codeValue.trim()
        val existing = packageDao.findByCode(normalized) ?: return
        val operationId = UUID.randomUUID().toString()
        if (eventDao.findByOperationId(operationId) != null) return
        val now = System.currentTimeMillis()
        // Double quotes become single quotes. The reason is cut to 120 characters and the context
        // to 40.
        val safeReason = reason.replace("\"", "'").take(120)
        val safeContext = contextLabel.replace("\"", "'").take(40)
        // previousState equals newState, so the log records the attempt without a transition but
        // still queues a SCAN_PROBE sync operation.
        appendEventAndSync(
            packageId = existing.id,
            packageCode = existing.code,
            eventType = "BIP_TENTATIVA",
            previousState = existing.state,
            newState = existing.state,
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = "SCAN_PROBE",
            now = now,
            metadataJson = """{"outcome":"$outcome","reason":"$safeReason","context":"$safeContext"}""",
            payloadExtraJson = "\"outcome\":\"$outcome\",\"reason\":\"$safeReason\",\"context\":\"$safeContext\""
        )
    }

    /**
     * The session is a single row with fixed id 1, so each upsert replaces the previous login.
     */
    suspend fun applyLoggedSession(
        userId: String,
        displayName: String,
        role: String,
        deviceId: String,
        agencyId: String,
        agencyNumber: String = ""
    ) {
        // Keeps only digits, so "AG-012" is stored as "012".
        val digits = agencyNumber.filter { it.isDigit() }
        sessionDao.upsert(
            AppSessionEntity(
                id = 1,
                userId = userId,
                displayName = displayName,
                role = role,
                deviceId = deviceId,
                agencyId = agencyId,
                agencyNumber = digits
            )
        )
    }

    suspend fun clearLocalSession() {
        // Afterwards every operation that reads the session is rejected or returns early.
        sessionDao.clear()
    }

    /**
     * Confirma a entrega dos pacotes que estão sob posse do motorista da sessão:
     * cada um passa para `ENTREGUE`, gera evento e operação de sincronização.
     * Retorna quantos pacotes foram marcados como entregues.
     */
    suspend fun recordDeliveryConference(
        codes: Collection<String>,
        recipientName: String,
        recipientCpf: String,
        latitude: Double? = null,
        longitude: Double? = null,
        locationAccuracyM: Float? = null
    ): Int {
        // A gate block returns 0, which looks the same as a call where no package qualified.
        rejectIfNoCommercialAccess()?.let { return 0 }
        val session = sessionDao.getSession() ?: return 0
        if (session.userId.isBlank()) return 0
        // One timestamp and one metadata string are shared by every package in the batch.
        val now = System.currentTimeMillis()
        val cleanName = recipientName.trim()
        // Only digits are kept, so "12.3-4" becomes "1234".
        val cleanCpf = recipientCpf.filter { it.isDigit() }
        val geoFragment = buildGeoJsonFragment(latitude, longitude, locationAccuracyM)
        val metaJson = "{\"recipientName\":\"${cleanName.replace("\"", "'")}\",\"recipientCpf\":\"$cleanCpf\"$geoFragment}"
        var applied = 0
        // Duplicate codes are processed once. Codes are used exactly as given, without trimming or
        // normalization.
        codes.distinct().forEach { code ->
            val pkg = packageDao.findByCode(code) ?: return@forEach
            // Delivered packages, and packages not held by this driver, are skipped without any
            // error.
            if (pkg.state == "ENTREGUE") return@forEach
            if (pkg.currentCustodianType != "DRIVER" || pkg.currentCustodianId != session.userId) {
                return@forEach
            }

            // Each package gets its own operationId, shared by its event, its sync row and its
            // earnings record.
            val opId = UUID.randomUUID().toString()
            val previous = pkg.state
            packageDao.update(
                pkg.copy(
                    state = "ENTREGUE",
                    currentCustodianType = "NONE",
                    currentCustodianId = null,
                    rowVersion = pkg.rowVersion + 1,
                    updatedAtEpochMs = now
                )
            )
            // The payload extra is the metadata without braces plus driverId. For user u1:
            // "recipientName":"N","recipientCpf":"1234","driverId":"u1".
            appendEventAndSync(
                packageId = pkg.id,
                packageCode = code,
                eventType = "ENTREGA_CONFIRMADA",
                previousState = previous,
                newState = "ENTREGUE",
                operationId = opId,
                actorUserId = session.userId,
                deviceId = session.deviceId,
                syncType = "DELIVERY_CONFERENCE",
                now = now,
                metadataJson = metaJson,
                payloadExtraJson = metaJson.removePrefix("{").removeSuffix("}") +
                    "," + "\"driverId\":\"${session.userId}\""
            )
            // Earnings are credited to the session driver after the event is queued; without a
            // finance repository the step is skipped.
            financeRepository?.recordDeliveryEarnings(
                agencyId = session.agencyId,
                driverUserId = session.userId,
                packageId = pkg.id,
                packageCode = code,
                operationId = opId,
                occurredAtMillis = now
            )
            applied++
        }
        // Counts only the packages actually moved to ENTREGUE.
        return applied
    }

    /**
     * Every state change and scan probe in this class ends here. The event insert and the sync
     * insert are two separate DAO calls sharing one operationId.
     */
    private suspend fun appendEventAndSync(
        packageId: String,
        packageCode: String,
        eventType: String,
        previousState: String?,
        newState: String,
        operationId: String,
        actorUserId: String,
        deviceId: String,
        syncType: String,
        now: Long,
        metadataJson: String? = null,
        payloadExtraJson: String? = null
    ) {
        eventDao.insert(
            PackageEventEntity(
                id = UUID.randomUUID().toString(),
                packageId = packageId,
                packageCode = packageCode,
                eventType = eventType,
                previousState = previousState,
                newState = newState,
                actorUserId = actorUserId,
                deviceId = deviceId,
                operationId = operationId,
                createdAtEpochMs = now,
                metadataJson = metadataJson
            )
        )
        // The base always carries packageCode and eventType, which any extra fields extend.
        val basePayload = "{\"packageCode\":\"$packageCode\",\"eventType\":\"$eventType\"}"
        // Base {"packageCode":"P1","eventType":"X"} merged with extra {"a":1} gives
        // {"packageCode":"P1","eventType":"X","a":1}. A blank extra or "{}" leaves the base
        // unchanged.
        val merged = if (!payloadExtraJson.isNullOrBlank() && payloadExtraJson != "{}") {
            basePayload.dropLast(1) + "," + payloadExtraJson.removePrefix("{").removeSuffix("}") + "}"
        } else {
            basePayload
        }
        syncDao.insert(
            SyncOperationEntity(
                id = UUID.randomUUID().toString(),
                operationId = operationId,
                type = syncType,
                payloadJson = merged,
                syncStatus = "PENDING",
                createdAtEpochMs = now
            )
        )
        // Requested after every write, so each queued operation is followed by a sync request.
        syncRepository?.requestSyncSoon(true)
    }

    /**
     * Monta o fragmento de geolocalização do payload (incluso somente quando a coordenada é válida).
     */
    private fun buildGeoJsonFragment(latitude: Double?, longitude: Double?, accuracyM: Float?): String {
        // Both coordinates must be present and finite; otherwise no geo fields are added at all.
        if (latitude == null || longitude == null) return ""
        if (latitude.isNaN() || latitude.isInfinite() || longitude.isNaN() || longitude.isInfinite()) return ""
        // Accuracy is dropped unless it is finite and positive, and the coordinates are still
        // written without it.
        val acc = accuracyM?.takeIf { !it.isNaN() && !it.isInfinite() && it > 0f }
        // Locale.US forces a dot decimal separator so the JSON stays valid on any device locale.
        // Latitude -23.5 becomes -23.5000000.
        val latStr = String.format(Locale.US, "%.7f", latitude)
        val lonStr = String.format(Locale.US, "%.7f", longitude)
        return buildString {
            append(",\"latitude\":").append(latStr)
            append(",\"longitude\":").append(lonStr)
            if (acc != null) {
                // One decimal place: 12.34 is written as 12.3.
                val accStr = String.format(Locale.US, "%.1f", acc)
                append(",\"locationAccuracyM\":").append(accStr)
            }
        }
    }

    suspend fun hubRecordDeliveryConference(
        codes: Collection<String>,
        recipientName: String,
        recipientCpf: String,
        reason: String = ""
    ): Int {
        rejectIfNoCommercialAccess()?.let { return 0 }
        val session = sessionDao.getSession() ?: return 0
        if (session.userId.isBlank()) return 0
        // Only manager roles may record hub deliveries; anyone else gets 0.
        if (session.role.uppercase() !in setOf("GERENCIA", "OPERADOR_AGENCIA", "ADMIN")) return 0
        val now = System.currentTimeMillis()
        val name = recipientName.trim()
        val cpf = recipientCpf.filter { it.isDigit() }
        // Quotes are replaced but the reason is not truncated, unlike the scan probe.
        val reasonSafe = reason.trim().replace("\"", "'")
        var delivered = 0
        codes.distinct().forEach { rawCode ->
            val code = rawCode
            // Unlike recordDeliveryConference, any custodian is accepted; only unknown or already
            // delivered codes are skipped.
            val pkg = packageDao.findByCode(code) ?: return@forEach
            if (pkg.state == "ENTREGUE") return@forEach
            val operationId = UUID.randomUUID().toString()
            val previousState = pkg.state
            // Recorded only for driver custody; otherwise the payload carries an empty driverId.
            val driverId = if (pkg.currentCustodianType == "DRIVER") pkg.currentCustodianId else null
            packageDao.update(
                pkg.copy(
                    state = "ENTREGUE",
                    currentCustodianType = "NONE",
                    currentCustodianId = null,
                    rowVersion = pkg.rowVersion + 1,
                    updatedAtEpochMs = now
                )
            )
            // The source HUB_MANUAL makes resolveDriverIdForCancel ignore this event's actor, the
            // manager.
            val payload = """{"recipientName":"${name.replace("\"", "'")}","recipientCpf":"$cpf","reason":"$reasonSafe","source":"HUB_MANUAL"}"""
            // With no driver the fragment ends in ,"driverId":"".
            val extra = payload.removePrefix("{").removeSuffix("}") +
                ""","driverId":"${driverId.orEmpty()}""""
            appendEventAndSync(
                packageId = pkg.id,
                packageCode = code,
                eventType = "BAIXA_HUB_ENTREGUE",
                previousState = previousState,
                newState = "ENTREGUE",
                operationId = operationId,
                actorUserId = session.userId,
                deviceId = session.deviceId,
                syncType = "DELIVERY_CONFERENCE",
                now = now,
                metadataJson = payload,
                payloadExtraJson = extra
            )
            // Earnings go to the driver who held the package, never to the manager recording it.
            if (!driverId.isNullOrBlank()) {
                financeRepository?.recordDeliveryEarnings(
                    agencyId = session.agencyId,
                    driverUserId = driverId,
                    packageId = pkg.id,
                    packageCode = code,
                    operationId = operationId,
                    occurredAtMillis = now
                )
            }
            delivered++
        }
        return delivered
    }

    /**
     * BIP no HUB (recebimento / conferência).
     */
    suspend fun hubBipPackage(
        code: PackageCode,
        operationId: String,
        scanSource: String,
    ): ScanApplyResult {
        // The gate is checked here and again inside each delegate.
        rejectIfNoCommercialAccess()?.let { return it }
        // This read happens outside receiveMutex; receiveAtAgency reads the row again under the
        // lock.
        val existing = packageDao.findByCode(code.value)
        if (existing == null) {
            return receiveAtAgency(code, operationId = operationId, scanSource = scanSource)
        }
        // An excluded package is re-received through the same path as a new one.
        if (existing.state == "EXCLUIDO_DA_AGENCIA") {
            return receiveAtAgency(code, operationId = operationId, scanSource = scanSource)
        }
        // Reopening a delivered package needs a manager role, checked here because
        // reopenDeliveredAtAgency does not check roles.
        if (existing.state == PackageState.ENTREGUE.name) {
            val session = sessionDao.getSession()
                ?: return ScanApplyResult.Rejected("Sessão local ausente")
            if (session.userId.isBlank()) {
                return ScanApplyResult.Rejected("Faça login antes de operar.")
            }
            val role = session.role.uppercase()
            if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
                return ScanApplyResult.Rejected("Somente a gerência pode reabrir pacote entregue.")
            }
            return reopenDeliveredAtAgency(
                existing = existing,
                code = code,
                operationId = operationId,
                session = session,
                scanSource = scanSource,
            )
        }
        // Já no hub: só informa que o pacote já foi bipado.
        if (existing.currentCustodianType != "DRIVER") {
            return ScanApplyResult.AlreadyExists(
                code = code,
                state = PackageState.valueOf(existing.state),
                message = "Pacote já bipado — já está no hub.",
            )
        }
        // Ainda com o entregador: volta para a custódia do hub.
        return reclaimFromDriverToHub(code, operationId)
    }

    private suspend fun reclaimFromDriverToHub(
        code: PackageCode,
        operationId: String,
    ): ScanApplyResult {
        // Both a fresh return and a replayed operationId come back as ReturnedToAgency and are
        // reported as Created; rejections pass through unchanged.
        return returnToAgency(code, operationId = operationId).let { result ->
            if (result is ScanApplyResult.ReturnedToAgency) {
                ScanApplyResult.Created(
                    code,
                    "Voltou ao hub: saiu da custódia do entregador.",
                )
            } else {
                result
            }
        }
    }

    /**
     * Resultado da consulta de uma entrega fora de rota.
     */
    data class OffRouteDeliveryPeek(
        val code: String,
        val canOfferAssume: Boolean,
        val fromLabel: String,
        /** Motivo da recusa, quando houver. */
        val rejectReason: String?,
    )

    /**
     * Central (hub) dá baixa de custódia de um pacote, marcando-o como entregue.
     * Gera o evento `BAIXA_HUB_ENTREGUE`.
     */
    suspend fun hubConfirmDelivery(
        code: PackageCode,
        operationId: String = UUID.randomUUID().toString(),
    ): ScanApplyResult {
        /**
         * Restricted to manager roles, uppercased before comparison.
         */
        rejectIfNoCommercialAccess()?.let { return it }
        val session = sessionDao.getSession()
            ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) {
            return ScanApplyResult.Rejected("Faça login antes de operar.")
        }
        val role = session.role.uppercase()
        if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
            return ScanApplyResult.Rejected("Somente o hub/agência dá baixa de custódia.")
        }
        // Idempotência: se essa mesma `operationId` já gerou um evento nesta app,
        // não repete a operação.
        if (eventDao.findByOperationId(operationId) != null) {
            // A replay always reports ENTREGUE, without reading the row.
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.ENTREGUE,
                "Operação já aplicada.",
            )
        }
        val existing = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected("Pacote ${code.value} não encontrado.")
        /**
         * Delivered rows are answered as already done instead of being written again.
         */
        if (existing.state == PackageState.ENTREGUE.name) {
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.ENTREGUE,
                "Pacote já baixado (entregue).",
            )
        }
        val at = System.currentTimeMillis()
        val before = existing.state
        /**
         * rowVersion is incremented so the row counts as changed locally; a row at version 3 is
         * written as 4.
         */
        val after = existing.copy(
            state = PackageState.ENTREGUE.name,
            currentCustodianType = "NONE",
            rowVersion = existing.rowVersion + 1,
            updatedAtEpochMs = at,
        )
        packageDao.update(after)
        /**
         * No metadata is written, so this event has no source and resolveDriverIdForCancel may
         * return its actor.
         */
        appendEventAndSync(
            existing.id,
            code.value,
            "BAIXA_HUB_ENTREGUE",
            before,
            PackageState.ENTREGUE.name,
            operationId,
            session.userId,
            session.deviceId,
            "HUB_CONFIRM_DELIVERY",
            at,
        )
        return ScanApplyResult.Created(
            code,
            "Baixa no hub: pacote saiu da custódia e foi marcado como entregue.",
        )
    }

    /**
     * String constants for rejection messages, sync types and the cancel scan source.
     */
    companion object {
        private const val SYNC_TYPE_RECEIVE_AGENCY = "RECEIVE_AGENCY"
        private const val REASON_SESSION_MISSING = "Sessão local ausente"
        private const val SYNC_REOPEN_DELIVERED = "REOPEN_DELIVERED"
        private const val SYNC_CANCEL_DELIVERY = "CANCEL_DELIVERY"
        private const val REASON_LOGIN_REQUIRED = "Faça login antes de operar."
        private const val REASON_PACKAGE_NOT_FOUND = "Pacote não encontrado."
        private const val REASON_ACCESS_BLOCKED =
            "Acesso ao aplicativo bloqueado — contate o suporte."
        private const val SCAN_SOURCE_CANCEL_UI = "CANCEL_UI"
    }
}
