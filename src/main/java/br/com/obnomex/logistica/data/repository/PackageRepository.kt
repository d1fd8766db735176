package br.com.obnomex.logistica.data.repository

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
import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.home.GerenciaHomeCounts
import br.com.obnomex.logistica.domain.home.GerenciaOfflineAdjustments
import br.com.obnomex.logistica.domain.home.GerenciaOperationCounts
import br.com.obnomex.logistica.domain.packageid.PackageCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex

class PackageRepository(
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val syncRepository: SyncRepository? = null,
    private val localUserDao: LocalUserDao? = null,
    private val financeRepository: FinanceRepository? = null,
    private val pnrCaseDao: PnrCaseDao? = null,
    private val commercialAccessGate: CommercialAccessGate? = null,
    private val receiveSessionPrefs: ReceiveSessionPrefs? = null,
) {
    /**
     * Serializes receive operations so concurrent scans cannot interleave their writes.
     */
    private val receiveMutex = Mutex()

    /** Returns a rejection when the commercial access gate reports a block reason. */
    private suspend fun rejectIfNoCommercialAccess(): ScanApplyResult.Rejected? {
        // With no gate configured, scans are never rejected for commercial access.
        val gate = commercialAccessGate ?: return null
        // A null block reason means access is allowed; any message becomes the rejection text.
        val message = gate.blockReasonOrNull() ?: return null
        return ScanApplyResult.Rejected(message)
    }

    fun observeDriverPendingCount(driverId: String): Flow<Int> =
        packageDao.observeDriverPendingCount(driverId)

    fun observeHubPendingDeliveryCount(): Flow<Int> = packageDao.observeHubPendingDeliveryCount()

    fun observeGerenciaOperationCounts(agencyId: String): Flow<GerenciaOperationCounts> {
        // With no PNR case DAO the open-case count is a constant zero and never blocks the
        // combine.
        val openPnrCases = pnrCaseDao?.observeOpenCount(agencyId) ?: flowOf(0)
        return GerenciaHomeCounts.observeStartOfTodayEpochMs()
                .transformLatest { startOfTodayMs ->
                    emitAll(
                            combine(
                                    packageDao.observeHubPendingDeliveryCount(),
                                    packageDao.observeOutForDeliveryCount(),
                                    packageDao.observeDeliveredTodayCount(startOfTodayMs),
                                    openPnrCases,
                                    packageDao.observePossibleDuplicatesCount(),
                                    packageDao.observeHubOutOfCustodyCount(),
                                    packageDao.observeHubStaleCustodyCount(startOfTodayMs),
                                    packageDao.observeDestinationCorrectionRequestedCount(startOfTodayMs),
                                    packageDao.observeDestinationCorrectionReturnConfirmedCount(startOfTodayMs),
                                    financeRepository?.observeOpenTreasuryAlertCount() ?: flowOf(0),
                            ) { flows ->
                                @Suppress("UNCHECKED_CAST")
                                GerenciaOperationCounts(
                                        pendingAgencyReceipt = flows[0] as Int,
                                        outForDelivery = flows[1] as Int,
                                        deliveredToday = flows[2] as Int,
                                        pendingPnr = flows[3] as Int,
                                        possibleDuplicates = flows[4] as Int,
                                        recentOutOfCustody = flows[5] as Int,
                                        staleReceivedPackages = flows[6] as Int,
                                        destinationCorrectionsRequested = flows[7] as Int,
                                        destinationCorrectionReturnsConfirmed = flows[8] as Int,
                                        pendingTreasuryAlerts = flows[9] as Int,
                                )
                            },
                    )
                }
    }

    fun observeGerenciaOfflineAdjustments(): Flow<GerenciaOfflineAdjustments> =
        GerenciaHomeCounts.observeStartOfTodayEpochMs()
                .transformLatest { startOfTodayMs ->
                    emitAll(
                            combine(
                                    packageDao.observePostedOperationalEventsTodayCount(startOfTodayMs),
                                    syncRepository?.observePendingCount() ?: flowOf(0),
                                    syncRepository?.observeFailedCount() ?: flowOf(0),
                            ) { posted, pending, failed ->
                                GerenciaOfflineAdjustments(
                                        postedOperationalEventsToday = posted,
                                        localOfflinePendingCount = pending,
                                        syncErrorCount = failed,
                                )
                            },
                    )
                }

    fun observeDriverPackages(driverId: String): Flow<List<PackageEntity>> =
        packageDao.observeDriverPackages(driverId)

    fun observeHubPendingPackages(): Flow<List<PackageEntity>> = packageDao.observeHubPendingPackages()

    fun observeDeliveredPackages(): Flow<List<PackageEntity>> = packageDao.observeDeliveredPackages()

    /** Hub pending packages combined with the local users into inventory groups. */
    fun observeHubInventory(): Flow<List<HubInventoryGroup>> {
        val userDao = localUserDao
        // Without a user DAO the user list is empty, so groups are built from the pending packages
        // alone.
        return combine(
            packageDao.observeHubPendingPackages(),
            userDao?.observeAll() ?: flowOf(emptyList()),
        ) { pending, users -> groupHubInventory(pending, users) }
    }

    suspend fun listActiveDrivers(): List<Pair<String, String>> {
        // With no session there is no agency to look up, so the list is empty.
        val session = sessionDao.getSession() ?: return emptyList()
        val dao = localUserDao ?: return emptyList()
        val drivers = dao.listDrivers(session.agencyId)
        // Inactive drivers are dropped; pairs are the driver id and display name.
        return drivers.filter { it.active }.map { it.id to it.displayName }
    }

    suspend fun resolveUserNames(ids: Collection<String>): Map<String, String> {
        // Skips the DAO query for an empty id set.
        if (ids.isEmpty()) return emptyMap()
        val dao = localUserDao ?: return emptyMap()
        // Ids with no matching user are absent from the map, so callers must handle missing names.
        return dao.findByIds(ids.toList()).associate { it.id to it.displayName }
    }

    suspend fun loadPackageTimeline(packageCode: String): List<PackageEventEntity> =
        eventDao.listByCode(packageCode.trim())

    suspend fun findPackageByCode(code: String): PackageEntity? =
        packageDao.findByCode(code.trim())

    /** Hub pending packages with their custody labels. */
    fun observeHubPendingWithCustody(): Flow<List<PackageWithCustodyLabel>> {
        val dao = localUserDao
        // Without a user DAO custody labels are attached against an empty user list.
        return combine(
            observeHubPendingPackages(),
            dao?.observeAll() ?: flowOf(emptyList()),
        ) { packages, users -> attachCustodyLabels(packages, users) }
    }

    fun observeSession(): Flow<AppSessionEntity?> = sessionDao.observeSession()

    suspend fun identify(code: PackageCode): ScanApplyResult {
        // Looks up by the code value as given, without trimming, unlike the lookups above.
        val existing = packageDao.findByCode(code.value)
        return if (existing == null) {
            // An unknown code is still identified, with no current state.
            ScanApplyResult.Identified(packageId = code, known = false, currentState = null)
        } else {
            ScanApplyResult.Identified(
                packageId = code,
                known = true,
                currentState = PackageState.valueOf(existing.state),
            )
        }
    }

}
