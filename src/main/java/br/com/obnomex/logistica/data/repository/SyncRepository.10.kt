package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.remote.PackageDto

class SyncRepository(
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val pnrCaseDao: PnrCaseDao
) {
    private suspend fun purgeLocalPackagesAbsentOnServer(
        remoteCodes: Set<String>,
        pendingCodes: Set<String>
    ): Int {
        var removed = 0
        // A local package is kept if the server still lists it, it has pending changes, or it is
        // excluded.
        packageDao.listAll().forEach { local ->
            if (local.code !in remoteCodes &&
                local.code !in pendingCodes &&
                local.state != "EXCLUIDO_DA_AGENCIA"
            ) {
                // Dependent rows are removed before the package row, so none is left referring to
                // a deleted id.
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
        val createdAt = parseUtcEpochMs(dto.createdAtUtc)
        val updatedAt = parseUtcEpochMs(dto.updatedAtUtc)
        val local = packageDao.findByCode(dto.code)
        // A locally excluded row is kept against any non-excluded server copy whose rowVersion is
        // equal or lower.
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
        val olderAuthoritativeCustodyRelease = local != null && dto.rowVersion < local.rowVersion &&
            dto.currentCustodianType != "DRIVER" &&
            local.currentCustodianType == "DRIVER"
        val olderDifferentAuthoritativeCustodian = local != null && dto.rowVersion < local.rowVersion &&
            dto.currentCustodianType == "DRIVER" &&
            local.currentCustodianType == "DRIVER" &&
            !dto.currentCustodianId.isNullOrBlank() &&
            dto.currentCustodianId != local.currentCustodianId
        // An older server copy is dropped unless one of the three exceptions above holds.
        if (local != null && dto.rowVersion < local.rowVersion &&
            !olderAuthoritativeTerminal && !olderAuthoritativeCustodyRelease &&
            !olderDifferentAuthoritativeCustodian
        ) return false
        if (local != null && dto.rowVersion == local.rowVersion &&
            local.state == "EXCLUIDO_DA_AGENCIA" &&
            dto.state != "EXCLUIDO_DA_AGENCIA") return false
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
        if (local == null) packageDao.insert(merged) else packageDao.update(merged)
        // Only driver custody keeps route memberships.
        if (merged.currentCustodianType != "DRIVER") {
            // This also runs for newly inserted rows.
            packageDao.deleteRouteMemberships(merged.id)
        }
        return true
    }

    /** Moves non-terminal packages to the terminal state recorded by their latest local event. */
    private suspend fun healTerminalPackagesFromEvents() {
        packageDao.listAll().forEach { pkg ->
            if (pkg.state == "EXCLUIDO_DA_AGENCIA" ||
                pkg.state == "ENTREGUE") return@forEach
            // The list is newest first, so the first entry is the latest event. Packages with no
            // events are left unchanged.
            val latest = packageEventDao.listByPackageIdDesc(pkg.id).firstOrNull() ?: return@forEach
            when {
                // Exclusion is tested first, so an event that matches both branches marks the
                // package excluded.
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
}
