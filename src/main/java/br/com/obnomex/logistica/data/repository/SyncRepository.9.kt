package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.PackageDto
import br.com.obnomex.logistica.data.remote.PnrCaseDto

class SyncRepository(
    private val syncDao: SyncOperationDao,
    private val localUserDao: LocalUserDao,
    private val pnrCaseDao: PnrCaseDao,
    private val ledgerDao: LedgerDao,
) {
    private suspend fun pullPnrCasesInternal(session: StoredSession): Int {
        val api = ApiClientFactory.create(session.apiBaseUrl)
        val bearer = session.bearer
        // The server list is fetched and mapped before anything is deleted, so a failed call or
        // parse leaves the local cases untouched.
        val cases = api.listPnrCases(bearer).map { it.toEntity(session.agencyId) }
        // Managers replace the whole agency's cases; drivers only their own.
        if (session.role.equals("GERENCIA", ignoreCase = true)) {
            pnrCaseDao.deleteByAgency(session.agencyId)
        } else {
            pnrCaseDao.deleteByDriver(session.userId)
        }
        // The delete above still runs when the list is empty, so an empty server response clears
        // the local cases.
        if (cases.isNotEmpty()) {
            pnrCaseDao.upsertAll(cases)
        }
        return cases.size
    }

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
        openedAtUtcEpochMs = parseUtcEpochMs(openedAtUtc),
        confirmedAtUtcEpochMs = parseUtcEpochMs(confirmedAtUtc),
    )

    private suspend fun pullDriversInternal(apiBaseUrl: String, bearer: String, agencyId: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        val remote = api.listDrivers(bearer)
        val remoteIds = remote.map { it.id }.toSet()
        remote.forEach { dto -> cacheDriverFromServer(dto, agencyId) }
        // Drop local drivers that no longer exist on the server, with their data.
        localUserDao.listDrivers(agencyId).forEach { local ->
            if (local.id !in remoteIds) {
                // The driver's ledger and PNR rows are removed before the user row itself.
                ledgerDao.deleteByDriverId(local.id)
                pnrCaseDao.deleteByDriver(local.id)
                localUserDao.deleteById(local.id)
            }
        }
        // Returns the server's driver count, not how many were removed.
        return remote.size
    }

    private suspend fun pendingPackageCodes(): Set<String> {
        // Only the first "code" field in each payload counts; payloads without one are skipped.
        val fromUpsert = syncDao.listPending().mapNotNull { op ->
            PACKAGE_CODE_REGEX.find(op.payloadJson)?.groupValues?.getOrNull(1)
        }
        val fromRemove = syncDao.listPendingRemovePayloads().mapNotNull { payload ->
            PACKAGE_CODE_REGEX.find(payload)?.groupValues?.getOrNull(1)
        }
        return (fromUpsert + fromRemove).toSet()
    }

    private suspend fun shouldSkipRemotePackage(
        dto: PackageDto,
        pendingCodes: Set<String>,
    ): Boolean {
        // A remote package is skipped only when its code has a pending local operation and the
        // server shows a driver holding it.
        if (dto.code !in pendingCodes) return false
        if (dto.currentCustodianType != CUSTODIAN_DRIVER) return false
        return true
    }

    private companion object {
        private val PACKAGE_CODE_REGEX = Regex("\"code\"\\s*:\\s*\"([^\"]+)\"")
        private const val CUSTODIAN_DRIVER = "DRIVER"
    }
}
