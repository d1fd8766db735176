package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.domain.packageid.PackageCode
import br.com.obnomex.logistica.domain.packageid.PackageCodeNormalizer
import br.com.obnomex.logistica.domain.packageid.PackageCodeParseResult
import java.util.UUID

/**
 * Applies package custody changes locally and queues each one for sync. Every change is recorded
 * as an event keyed by operationId.
 */
class PackageRepository(
    private val database: PacotteDatabase,
    private val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val sessionDao: SessionDao,
    private val outboxRepository: OutboxRepository,
    private val contextValidators: Map<String, ContextStateValidator>,
    private val localUserDao: br.com.obnomex.logistica.data.local.dao.LocalUserDao? = null
) {
    suspend fun assignToDriverForGerencia(
        codeValue: String,
        targetDriverId: String,
        operationId: String
    ): ScanApplyResult {
        val session = sessionDao.getSession()
            ?: return ScanApplyResult.Rejected("Sessão local ausente")
        // The role is uppercased so stored case does not matter. Only GERENCIA, OPERADOR_AGENCIA
        // and ADMIN may assign.
        val role = session.role.uppercase()
        if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
            return ScanApplyResult.Rejected("Somente a gerência pode colocar pacote na rota.")
        }
        if (targetDriverId.isBlank()) {
            return ScanApplyResult.Rejected("Selecione o motorista.")
        }
        // With no localUserDao injected, every driver counts as not found, so assignment always
        // fails.
        val driver = localUserDao?.findById(targetDriverId)
            ?: return ScanApplyResult.Rejected("Motorista não encontrado neste aparelho. Sincronize e tente de novo.")
        if (!driver.active || !driver.role.equals("MOTORISTA", ignoreCase = true)) {
            return ScanApplyResult.Rejected("Usuário selecionado não é um entregador ativo.")
        }
        // Checked before parsing so that a retry with the same operationId reports success without
        // moving custody or writing a second event. The reply echoes the raw codeValue as given.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Created(
                packageCode = PackageCode(codeValue),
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
        // Delivered packages and packages in PNR (confirmed or under analysis) are never
        // reassigned.
        if (existing.state == "ENTREGUE" ||
            existing.state == "PNR_CONFIRMADA" ||
            existing.state == "PNR_EM_ANALISE"
        ) {
            return ScanApplyResult.Rejected(
                "Pacote não pode ser atribuído neste estado (${existing.state})."
            )
        }
        // Checked before the AGENCY test so that a package already held by a driver gets a message
        // naming that driver, not the generic one.
        if (existing.currentCustodianType == "DRIVER") {
            val current = resolveDriverName(existing.currentCustodianId)
            return ScanApplyResult.Rejected(
                "Pacote já está com $current. Remova a custódia antes."
            )
        }
        // Any custodian type other than AGENCY is rejected, so only packages at the agency can go
        // onto a route.
        if (existing.currentCustodianType != "AGENCY") {
            return ScanApplyResult.Rejected(
                "Pacote precisa estar na agência para ser colocado na rota."
            )
        }
        val now = System.currentTimeMillis()
        val previousState = existing.state
        // rowVersion goes up by one on each custody change, for example 3 becomes 4.
        val updated = existing.copy(
            state = "EM_CUSTODIA_DO_MOTORISTA",
            currentCustodianType = "DRIVER",
            currentCustodianId = targetDriverId,
            rowVersion = existing.rowVersion + 1,
            updatedAt = now
        )
        // The package row is written before the event and outbox entry, which record the
        // transition from previousState.
        packageDao.update(updated)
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
            packageCode = parsed,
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
        // With no session or a blank user, the probe is dropped silently instead of raising an
        // error.
        val session = sessionDao.getSession() ?: return
        if (session.userId.isBlank()) return
        val normalized = codeValue.trim()
        // Codes with no local package are not logged. The code is only trimmed, not normalized, so
        // it must match the stored form.
        val existing = packageDao.findByCode(normalized) ?: return
        val operationId = UUID.randomUUID().toString()
        if (eventDao.findByOperationId(operationId) != null) return
        val now = System.currentTimeMillis()
        // Quotes are replaced because the text is placed directly into JSON strings. The caps of
        // 120 and 40 characters keep each event small.
        val safeReason = reason.replace("\"", "'").take(120)
        val safeContext = contextLabel.replace("\"", "'").take(40)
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
}
