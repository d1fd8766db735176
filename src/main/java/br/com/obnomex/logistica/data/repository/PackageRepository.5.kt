package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.domain.packageid.PackageCode

class PackageRepository(
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val financeRepository: FinanceRepository? = null,
    private val pnrCaseDao: PnrCaseDao? = null
) {
    /**
     * Reverts a delivered package back into the session's agency stock; a repeated operationId is
     * reported as Created so retries stay idempotent.
     */
    private suspend fun reopenDeliveredAtAgency(
        existing: PackageEntity,
        code: PackageCode,
        operationId: String,
        session: AppSessionEntity,
        scanSource: String
    ): ScanApplyResult {
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Created(code, "Operação já aplicada (idempotência).")
        }
        if (existing.state != "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote não está entregue.")
        }
        // Without a PnrCaseDao the open-case count is 0, so this check never blocks.
        val pnrOpen = pnrCaseDao?.countOpenByPackageId(existing.id) ?: 0
        if (pnrOpen > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — resolva antes.")
        }

        // Resolved before the finance reversal below, since the finance record is the first place
        // the driver is looked up.
        val cancelledDriverId = resolveDriverIdForCancel(existing.id)
        val now = System.currentTimeMillis()
        val previous = existing.state
        val newState = "RECEBIDO_NA_AGENCIA"

        packageDao.update(
            existing.copy(
                state = newState,
                ownerType = "AGENCY",
                ownerId = session.agencyId,
                rowVersion = existing.rowVersion + 1L,
                updatedAt = now,
                pendingSync = null
            )
        )
        // The package leaves every route once it is back at the agency.
        packageDao.deleteRouteMemberships(existing.id)
        financeRepository?.reverseDeliveryEarnings(existing.id)

        val metadata = buildString {
            append("{")
            append("\"source\":\"HUB_REENTRY\",")
            append("\"reason\":\"pacote_voltou_ao_hub\",")
            // Values are interpolated without escaping, so a quote inside scanSource or the driver
            // id would break the JSON.
            append("\"scanSource\":\"$scanSource\"")
            if (!cancelledDriverId.isNullOrBlank()) {
                append(",\"driverId\":\"$cancelledDriverId\"")
            }
            append("}")
        }

        // A fragment without braces, unlike metadata; the driver id key appears only when one was
        // resolved.
        val driverMeta = buildString {
            append("\"returnToAgency\":true")
            if (!cancelledDriverId.isNullOrBlank()) {
                append(",\"driverId\":\"$cancelledDriverId\"")
            }
        }

        appendEventAndSync(
            existing.id,
            code.value,
            "ENTREGA_CANCELADA",
            previous,
            newState,
            operationId,
            session.userId,
            session.deviceId,
            "CANCEL_DELIVERY",
            now,
            metadata,
            driverMeta
        )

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
        financeRepository?.findDeliveryDriverId(packageId)?.let { return it }

        val events = eventDao.listByPackageIdDesc(packageId)
        for (event in events) {
            // Events come newest first, so the most recent delivery event wins.
            val isDeliveryEvent = event.eventType == "ENTREGA_CONFIRMADA" ||
                event.eventType == "BAIXA_HUB_ENTREGUE" ||
                event.newState == "ENTREGUE"
            if (!isDeliveryEvent) continue

            val metaDriver = Regex("\"driverId\"\\s*:\\s*\"([^\"]+)\"")
                .find(event.metadataJson.orEmpty())
                ?.groupValues
                ?.getOrNull(1)
                ?.takeIf { it.isNotBlank() }
            // An explicit driverId in metadata takes precedence over the event's actor.
            if (metaDriver != null) return metaDriver

            val actorId = event.actorUserId
            if (!actorId.isNullOrBlank()) {
                val source = Regex("\"source\"\\s*:\\s*\"([^\"]+)\"")
                    .find(event.metadataJson.orEmpty())
                    ?.groupValues
                    ?.getOrNull(1)
                // Actors of HUB_MANUAL or GERENCIA_CANCEL events are skipped, and the scan moves
                // on to older events; a missing source still accepts the actor.
                if (!source.equals("HUB_MANUAL", ignoreCase = true) &&
                    !source.equals("GERENCIA_CANCEL", ignoreCase = true)
                ) {
                    return actorId
                }
            }
        }

        // Fallback pass over the same list: the latest custody transfer to a driver, preferring
        // targetDriverId and then the actor.
        for (event in events) {
            if (event.eventType == "TRANSFERENCIA_CUSTODIA" && event.newState == "EM_CUSTODIA_DO_MOTORISTA") {
                val targetId = Regex("\"targetDriverId\"\\s*:\\s*\"([^\"]+)\"")
                    .find(event.metadataJson.orEmpty())
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.takeIf { it.isNotBlank() }
                if (targetId != null) return targetId
                if (!event.actorUserId.isNullOrBlank()) return event.actorUserId
            }
        }
        // Null when no driver is found; the message then omits the earnings note.
        return null
    }
}
