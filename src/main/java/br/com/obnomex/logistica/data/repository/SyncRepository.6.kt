package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.PackageDto

class SyncRepository(
    private val syncDao: SyncOperationDao,
) {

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
        val api = ApiClientFactory.create(apiBaseUrl)
        val remote = api.packages(bearer)
        // Read once before any merge, so skipping, reconciling and purging all judge against the
        // same pending snapshot.
        val pendingCodes = pendingPackageCodes()
        val remoteCodes = remote.map { it.code }.toSet()
        // If the server repeats a code, the last entry wins here.
        val remoteByCode = remote.associateBy { it.code }
        // Only merges returning true are counted; skipped packages add nothing.
        val mergedCount = remote.count { dto ->
            if (shouldSkipRemotePackage(dto, pendingCodes)) {
                false
            } else {
                cacheCustodianDisplayName(dto)
                mergePackageFromServer(dto)
            }
        }
        // Runs after the merges, so it sees the freshly merged rows.
        val reconciled = reconcileLocalCustodyWithServer(remoteByCode, pendingCodes)
        return mergedCount + reconciled +
            purgeLocalPackagesAbsentOnServer(remoteCodes, pendingCodes)
    }

}
