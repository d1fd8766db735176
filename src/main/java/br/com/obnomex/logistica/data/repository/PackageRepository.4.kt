package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.AppSessionEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult

class PackageRepository(
    private val database: AppDatabase,
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val driverDao: DriverDao,
    private val pnrCaseDao: PnrCaseDao? = null,
    private val companyAccessBlock: CompanyAccessBlock? = null,
    private val financeRepository: FinanceRepository? = null,
) {
    /**
     * Returns null when access is allowed or when no access block is configured; only an explicit
     * isAllowed == false rejects.
     */
    private suspend fun rejectIfNoCommercialAccess(): ScanApplyResult.Rejected? {
        if (companyAccessBlock?.requireFullAccess()?.isAllowed == false) {
            return ScanApplyResult.Rejected(REASON_ACCESS_BLOCKED)
        }
        return null
    }

    /**
     * Unlike a plain cancel, this clears deliveryCommittedAt and sets handoffStatus, and always
     * targets the session's agency regardless of any driver.
     */
    private suspend fun reopenDeliveredAtAgency(
        existing: PackageEntity,
        code: PackageCode,
        operationId: String,
        session: AppSessionEntity,
        scanSource: String,
    ): ScanApplyResult {
        val now = System.currentTimeMillis()
        val previousState = existing.state
        val newHolderId = session.agencyId
        packageDao.update(
            existing.copy(
                state = PackageLifecycleState.DEVOLVIDO_AGENCIA,
                currentHolderType = HolderType.AGENCY,
                currentHolderId = newHolderId,
                handoffStatus = HandoffStatus.IN_DRIVER_CUSTODY,
                deliveryCommittedAt = null,
                rowVersion = existing.rowVersion + 1,
                updatedAt = now,
            ),
        )
        // Earnings are reversed after the state update; if this throws, the package row has
        // already changed and no event or sync entry is written.
        financeRepository?.reverseDeliveryEarnings(existing.id)
        val metadataJson =
            """{"reopened":true,"reason":"operador_reincluir","source":"$scanSource"}"""
        appendEventAndSync(
            packageId = existing.id,
            packageCode = code.value,
            eventType = EventType.ENTREGA_REABERTA,
            previousState = previousState,
            newState = PackageLifecycleState.DEVOLVIDO_AGENCIA,
            operationId = operationId,
            actorUserId = session.userId,
            deviceId = session.deviceId,
            syncType = SYNC_REOPEN_DELIVERED,
            now = now,
            metadataJson = metadataJson,
        )
        val message =
            when (scanSource) {
                SCAN_SOURCE_CANCEL_UI -> "Entrega cancelada — pacote voltou para a agência."
                else -> "Encomenda reincluída — entrega reaberta na agência."
            }
        return ScanApplyResult.DeliveryReactivated(code, message)
    }

    /**
     * Driver is resolved in order: the session's selected driver, then the actor of the latest
     * ENTREGUE event, then the only registered driver. With zero or several drivers and no earlier
     * match, null is returned and the package goes to the agency.
     */
    private suspend fun resolveDriverIdForCancel(packageId: String): String? {
        val session = sessionDao.getSession()
        val selected = session?.selectedDriverId?.takeIf { it.isNotBlank() }
        if (selected != null) return selected
        val deliveredEvents = packageEventDao.listByPackageId(packageId)
        // lastOrNull takes the final matching event in list order, so this relies on
        // listByPackageId returning events oldest first.
        val fromEvent = deliveredEvents.lastOrNull { it.eventType == EventType.ENTREGUE }?.actorUserId
        if (!fromEvent.isNullOrBlank()) return fromEvent
        return driverDao.listAll().singleOrNull()?.id
    }

    /**
     * Undoes a delivery: the package goes back to the driver when one is known,
     * otherwise to the session's agency, and the cancellation is recorded for sync.
     */
    suspend fun cancelDelivery(
        codeValue: String,
        operationId: String,
        reopenAtAgency: Boolean = false,
    ): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val session =
            sessionDao.getSession()
                ?: return ScanApplyResult.Rejected(REASON_SESSION_MISSING)
        if (session.userId.isBlank()) {
            return ScanApplyResult.Rejected(REASON_LOGIN_REQUIRED)
        }
        // Role matching ignores case; any other role, including blank, is rejected.
        val role = session.role.uppercase()
        val canCancel =
            role == "GERENCIA" ||
                role == "ADMIN" ||
                role == "OPERADOR_AGENCIA"
        if (!canCancel) {
            return ScanApplyResult.Rejected("Somente a gerência pode cancelar entrega.")
        }
        // The duplicate check runs before parsing and lookup, so a replayed operationId returns
        // success even if the package has since changed state; it echoes the trimmed raw input
        // rather than the normalized code.
        if (syncDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.DeliveryCancelled(
                PackageCode(codeValue.trim()),
                "Operação já aplicada (idempotência).",
            )
        }
        val code =
            when (val parsed = PackageCodeNormalizer.fromScan(codeValue.trim())) {
                is PackageCodeParseResult.Ok -> parsed.code
                is PackageCodeParseResult.Rejected -> return ScanApplyResult.Rejected(parsed.reason)
            }
        val existing =
            packageDao.findByCode(code.value)
                ?: return ScanApplyResult.Rejected(REASON_PACKAGE_NOT_FOUND)
        // Only ENTREGUE packages can be cancelled; repeating a cancel with a new operationId is
        // rejected here because the state has already moved on.
        if (existing.state != "ENTREGUE") {
            return ScanApplyResult.Rejected("Só é possível cancelar pacote marcado como entregue.")
        }
        if (reopenAtAgency) {
            return reopenDeliveredAtAgency(existing, code, operationId, session, SCAN_SOURCE_CANCEL_UI)
        }
        // Open cases block only a cancel back to the driver; the reopen-at-agency path above
        // returns before this check.
        val openCases = pnrCaseDao?.countOpenByPackageId(existing.id) ?: 0
        if (openCases > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — resolva antes.")
        }
        val driverId = resolveDriverIdForCancel(existing.id)
        val now = System.currentTimeMillis()
        val fromState = existing.state
        val (toState, holderType, holderId) =
            if (!driverId.isNullOrBlank()) {
                Triple("EM_CUSTODIA_DO_MOTORISTA", "DRIVER", driverId)
            } else {
                Triple("DEVOLVIDO_AGENCIA", "AGENCY", session.agencyId)
            }
        packageDao.update(
            existing.copy(
                state = toState,
                currentHolderType = holderType,
                currentHolderId = holderId,
                rowVersion = existing.rowVersion + 1,
                updatedAt = now,
            ),
        )
        financeRepository?.reverseDeliveryEarnings(existing.id)
        val metadataJson =
            if (!driverId.isNullOrBlank()) {
                """{"source":"GERENCIA_CANCEL","reason":"entrega_cancelada","driverId":"$driverId"}"""
            } else {
                """{"source":"GERENCIA_CANCEL","reason":"entrega_cancelada"}"""
            }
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
        val label =
            if (!driverId.isNullOrBlank()) {
                "Entrega cancelada — pacote voltou para o motorista."
            } else {
                "Entrega cancelada — pacote voltou para a agência."
            }
        return ScanApplyResult.DeliveryCancelled(code, label)
    }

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
