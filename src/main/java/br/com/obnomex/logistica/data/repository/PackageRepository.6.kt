package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.prefs.ReceiveSessionPrefs
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult

class PackageRepository(
    private val packageDao: PackageDao,
    private val syncDao: SyncOperationDao,
    private val sessionDao: SessionDao,
    private val syncRepository: SyncRepository? = null,
    private val localUserDao: LocalUserDao? = null,
    private val pnrCaseDao: PnrCaseDao? = null,
    private val receiveSessionPrefs: ReceiveSessionPrefs? = null
) {

    /**
     * Exclui logicamente do estoque da agência (histórico preservado).
     * Bloqueado para pacotes ENTREGUE ou com ocorrência; permitido apenas com base na agência /
     * sem custódia, sem PNR aberto e sem motorista ainda com posse.
     */
    suspend fun removePackageFromAgency(
        codeValue: String,
        operationId: String
    ): ScanApplyResult {
        // Only hub roles may exclude; the role is compared upper-cased, so "gerencia" is accepted
        // too.
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        val role = session.role.uppercase()
        val allowed = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!allowed) return ScanApplyResult.Rejected("Somente o hub pode excluir pacote da agência.")

        // A repeated operationId returns success without touching the row, so a retried scan or
        // resend cannot apply the removal or append the event twice.
        if (syncDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.RemovedFromAgency(PackageCode(codeValue.trim()), "Operação já aplicada (idempotência).")
        }

        val parsed = PackageCodeNormalizer.fromScan(codeValue.trim())
        val packageCode = when (parsed) {
            is PackageCodeParseResult.Rejected -> return ScanApplyResult.Rejected(parsed.reason)
            is PackageCodeParseResult.Ok -> parsed.code
        }

        // A package absent locally counts as already removed, so the call stays idempotent instead
        // of failing.
        val row = packageDao.findByCode(packageCode.value)
            ?: return ScanApplyResult.RemovedFromAgency(packageCode, "Pacote já não está na agência.")

        if (row.state == "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote já entregue — exclusão bloqueada.")
        }
        if (row.state == "PNR_EM_ANALISE" || row.state == "PNR_CONFIRMADA") {
            return ScanApplyResult.Rejected("Pacote com ocorrência — exclusão bloqueada.")
        }
        // The driver check runs before the generic custody check so a driver in possession gets a
        // specific message asking for the return first.
        if (row.currentCustodianType == "DRIVER") {
            return ScanApplyResult.Rejected("Devolva o pacote à agência antes de excluir.")
        }
        if (row.currentCustodianType != "AGENCY" &&
            row.currentCustodianType != "NONE"
        ) {
            return ScanApplyResult.Rejected("Pacote não está disponível para exclusão na agência.")
        }
        // With no PNR DAO wired in, the open-case count is taken as zero and only the state checks
        // guard against an open occurrence.
        if ((pnrCaseDao?.countOpenByPackageId(row.id) ?: 0) > 0) {
            return ScanApplyResult.Rejected("Há ocorrência aberta neste pacote — feche ou confirme antes.")
        }

        // The state is read before the update because the event must record the transition from
        // the previous state.
        val now = System.currentTimeMillis()
        val fromState = row.state
        // Route memberships are cleared before the state change so the excluded package no longer
        // shows up on any route.
        packageDao.deleteRouteMemberships(row.id)
        packageDao.update(
            row.copy(
                state = "EXCLUIDO_DA_AGENCIA",
                currentCustodianType = "NONE",
                currentCustodianRef = null,
                rowVersion = row.rowVersion + 1,
                updatedAt = now,
                lastOperationId = null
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
        // A prefs failure is swallowed: the removal is already persisted and the event queued, so
        // it must not turn into a rejection.
        runCatching { receiveSessionPrefs?.removeConfirmed(packageCode.value) }
        syncRepository?.requestSyncSoon(true)
        return ScanApplyResult.RemovedFromAgency(
            packageCode,
            "Pacote ${packageCode.value} saiu do estoque da agência (histórico mantido)."
        )
    }

    /**
     * Falls back to a generic label when the id is blank, the user is unknown or the display name
     * is blank.
     */
    private suspend fun resolveDriverName(driverId: String?): String {
        if (driverId.isNullOrBlank()) return "outro motorista"
        return localUserDao?.findById(driverId)?.displayName?.trim().orEmpty().ifBlank { "outro motorista" }
    }
}
