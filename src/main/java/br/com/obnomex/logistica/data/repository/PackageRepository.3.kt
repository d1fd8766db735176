package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.packageid.PackageCode
import java.util.UUID

class PackageRepository(
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val syncOutboxDao: SyncOutboxDao,
    private val sessionDao: SessionDao,
    private val pendingClientActionDao: PendingClientActionDao,
    private val webApi: WebApi,
    private val commercialAccessGate: CommercialAccessGate
) {
    /**
     * A fresh UUID per call means only callers that reuse an explicit operationId get
     * deduplication.
     */
    suspend fun returnToAgency(code: PackageCode, operationId: String = UUID.randomUUID().toString()): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val user = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (user.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        // A repeated operationId returns success without touching the package again, so a retried
        // call with the same id can't write a second return event.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.ReturnedToAgency(code, "Operação já aplicada (idempotência).")
        }
        val packageEntity = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected("Pacote ${code.value} não encontrado.")
        // valueOf throws IllegalArgumentException if the stored state string is not a PackageState
        // constant.
        if (PackageState.valueOf(packageEntity.state) == PackageState.ENTREGUE) {
            return ScanApplyResult.Rejected("Pacote já entregue — devolução bloqueada.")
        }
        if (packageEntity.currentCustodianType != "DRIVER") {
            return ScanApplyResult.Rejected("Pacote não está sob custódia de motorista.")
        }
        // Authorization gate: only the custodian driver or a manager can return a package.
        val isOwnerCustodian = packageEntity.currentCustodianId == user.userId
        val role = user.role.uppercase()
        // Role comparison ignores case because the stored role is uppercased first.
        val isManager = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!isOwnerCustodian && !isManager) {
            return ScanApplyResult.Rejected("Só o motorista custodiante ou a gerência podem devolver.")
        }
        val now = System.currentTimeMillis()
        val prevState = packageEntity.state
        val newState = "DEVOLVIDO_AGENCIA"
        // The package moves to the user's agency even when a manager, not the custodian driver,
        // performs the return. rowVersion is bumped by one on every return.
        val updated = packageEntity.copy(
            state = newState,
            currentCustodianType = "AGENCY",
            currentCustodianId = user.agencyId,
            rowVersion = packageEntity.rowVersion + 1,
            updatedAt = now
        )
        packageDao.update(updated)
        // Custódia morta: o motorista não segue mais. Limpa as
        // memberships em qualquer rota em que o pacote esteja.
        packageDao.deleteRouteMemberships(packageEntity.id)
        appendEventAndSync(
            packageId = packageEntity.id,
            codeValue = code.value,
            eventType = "DEVOLUCAO_PARA_AGENCIA",
            previousState = prevState,
            newState = newState,
            operationId = operationId,
            userId = user.userId,
            deviceId = user.deviceId,
            action = "RETURN_TO_AGENCY",
            occurredAt = now
        )
        return ScanApplyResult.ReturnedToAgency(code, "Custódia removida do motorista. Pacote voltou à agência (ainda pendente no Hub).")
    }

    /**
     * Remove a custódia do motorista a pedido da gerência. Restrito aos
     * papéis GERENCIA, OPERADOR_AGENCIA e ADMIN; reaproveita o
     * `returnToAgency` existente com um novo operationId.
     */
    suspend fun releaseCustodyForGerencia(codeValue: String): ScanApplyResult {
        val user = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (user.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        val role = user.role.uppercase()
        val isManager = role == "GERENCIA" || role == "OPERADOR_AGENCIA" || role == "ADMIN"
        if (!isManager) return ScanApplyResult.Rejected("Somente a gerência pode remover custódia.")
        val code = PackageCode(codeValue)
        // No operationId is passed, so each call gets a new UUID and is never treated as a repeat.
        // The role check is done again inside returnToAgency, along with the access, state and
        // custody checks.
        return returnToAgency(code)
    }

}
