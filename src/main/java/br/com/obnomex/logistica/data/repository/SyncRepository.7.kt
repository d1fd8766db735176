package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.PackageDto

class SyncRepository(
    private val syncDao: SyncOperationDao,
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val pnrCaseDao: PnrCaseDao
) {

    /**
     * Returns how many local packages were updated or deleted.
     */
    private suspend fun reconcileLocalCustodyWithServer(remoteByCode: Map<String, PackageDto>, pendingCodes: Set<String>): Int {
        var updated = 0
        val locals = packageDao.listAll()
        locals.forEach { local ->
            if (local.state == "ENTREGUE" || local.state == "EXCLUIDO_DA_AGENCIA") {
                return@forEach
            }
            val remote = remoteByCode[local.code]
            val hasPendingLocalOp = local.code in pendingCodes
            if (local.currentCustodianType == "DRIVER") {
                if (remote == null) {
                    // Pacote ausente no servidor: remove localmente se nao houver operacao pendente.
                    if (!hasPendingLocalOp) {
                        // Dependent route, event and PNR rows are deleted before the package row
                        // itself.
                        packageDao.deleteRouteMemberships(local.id)
                        packageEventDao.deleteByPackageId(local.id)
                        pnrCaseDao.deleteByPackageId(local.id)
                        packageDao.deleteById(local.id)
                        updated++
                    }
                    return@forEach
                }
                val sameCustodian =
                    remote.currentCustodianType == "DRIVER" &&
                        remote.currentCustodianId == local.currentCustodianId
                // A pending local operation only protects the row while the server still shows
                // driver custody; if the server moved custody elsewhere, the server copy wins
                // anyway.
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
                    // Route memberships are dropped only when custody left the driver.
                    if (remote.currentCustodianType != "DRIVER") {
                        packageDao.deleteRouteMemberships(local.id)
                    }
                    updated++
                }
            } else if (local.currentCustodianType == "AGENCY") {
                // Unlike driver custody, an agency package missing from the server is kept as is.
                if (remote == null || hasPendingLocalOp) {
                    return@forEach
                }
                val remoteStateTerminal = remote.state == "ENTREGUE" || remote.state == "EXCLUIDO_DA_AGENCIA"
                val remoteCustodyChanged =
                    remote.currentCustodianType != "AGENCY"
                // Server data is applied only when it reports a terminal state or custody outside
                // the agency.
                if (!remoteStateTerminal && !remoteCustodyChanged) {
                    return@forEach
                }
                val parsed = parseUtcEpochMs(remote.updatedAtUtc)
                // A timestamp that parses to zero or less falls back to the device clock.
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
                packageDao.deleteRouteMemberships(local.id)
                updated++
            }
        }
        return updated
    }

    private suspend fun pullEventsInternal(apiBaseUrl: String, bearer: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        val events = api.packageEvents(bearer)
        val pendingOps = syncDao.listUnsynced().map { it.operationId }.toHashSet()
        var updatedOrInserted = 0
        events.forEach { evt ->
            val createdAtEpochMs = parseUtcEpochMs(evt.createdAtUtc)
            // Events whose time parses to zero or less are skipped entirely.
            if (createdAtEpochMs <= 0L) {
                return@forEach
            }
            val current = packageEventDao.findByOperationId(evt.operationId)
            if (current != null) {
                // Pending operations leave the stored event untouched and are not counted.
                if (evt.operationId in pendingOps) {
                    // Preserva estado local enquanto houver operacao pendente de sincronizacao.
                } else {
                    // Only the creation time is refreshed on a known event; the other stored
                    // fields are never rewritten here.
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
                packageEventDao.insertIgnore(
                    PackageEventEntity(
                        serverEventId = evt.id,
                        packageId = evt.packageId,
                        packageCode = evt.packageCode,
                        eventType = evt.eventType,
                        previousState = evt.previousState,
                        newState = evt.newState,
                        actorUserId = evt.actorUserId,
                        actorName = "",
                        operationId = evt.operationId,
                        createdAtEpochMs = createdAtEpochMs,
                        metadataJson = evt.metadataJson
                    )
                )
                // Counted even when insertIgnore skips the row, so the total may exceed the real
                // inserts.
                updatedOrInserted++
            }
        }
        return updatedOrInserted
    }

}
