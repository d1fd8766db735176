package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.SessionDao
import br.com.obnomex.logistica.domain.custody.PackageState
import br.com.obnomex.logistica.domain.packageid.PackageCode
import java.util.UUID

class PackageRepository(
    internal val packageDao: PackageDao,
    private val eventDao: PackageEventDao,
    private val sessionDao: SessionDao,
) {

    /**
     * Consulta sem escrita: se o pacote pode ser assumido "on-the-fly" para entregar,
     * e de quem. Usa a mesma regra de [assignToCurrentDriver] (recebido na agencia =
     * AGENCY, e nao o proprio motorista). Da msg acionavel no limbo (ja na rota,
     * em PNR, entregue).
     */
    suspend fun peekOffRouteForDelivery(codeValue: String): OffRouteDeliveryPeek {
        val session = sessionDao.getSession()
            ?: return OffRouteDeliveryPeek(codeValue, false, "", "Sessão ausente.")
        // The code is trimmed here, unlike assignToCurrentDriver, which looks up code.value as
        // given.
        val pkg = packageDao.findByCode(codeValue.trim())
            ?: return OffRouteDeliveryPeek(codeValue, false, "", "Pacote não encontrado. Precisa ter sido recebido na agência.")
        if (pkg.state == "ENTREGUE") return OffRouteDeliveryPeek(codeValue, false, "", "Pacote já entregue.")
        if (pkg.state == "PNR_CONFIRMADA" || pkg.state == "PNR_EM_ANALISE") {
            return OffRouteDeliveryPeek(codeValue, false, "", "Pacote em PNR — não pode ser entregue neste fluxo.")
        }
        // This check runs before the custodian switch, so your own package gets a retry hint
        // instead of being offered as available.
        if (pkg.currentCustodianType == "DRIVER" && pkg.currentCustodianId == session.userId) {
            return OffRouteDeliveryPeek(codeValue, false, "", "Pacote já está na sua rota — tente bipar de novo.")
        }
        // Only DRIVER and AGENCY custodians can be taken over; any other custodian type is refused
        // with a message.
        return when (pkg.currentCustodianType) {
            "DRIVER" -> OffRouteDeliveryPeek(
                codeValue, true, resolveDriverName(pkg.currentCustodianId), null)
            "AGENCY" -> OffRouteDeliveryPeek(codeValue, true, "agência", null)
            else -> OffRouteDeliveryPeek(codeValue, false, "", "Pacote não está disponível para assumir nesta entrega.")
        }
    }

    /**
     * Assume a custódia de um pacote recebido na agência (ou de outro motorista) para o
     * usuário logado.
     *
     * Registra a troca como evento TRANSFERENCIA_CUSTODIA e a enfileira para sincronização.
     * Quando o pacote pertencia a outro motorista, grava `fromDriverId` no payload e atualiza
     * o agregado.
     *
     * Retorno `Created` em sucesso; `Identified` se a operação já foi registrada;
     * `AlreadyExists` se o pacote já é do mesmo motorista; `Rejected` se falta sessão,
     * login ou permissão, o pacote não existe ou o estado não admite assumir carga agora.
     */
    suspend fun assignToCurrentDriver(
        code: PackageCode,
        operationId: String = UUID.randomUUID().toString(),
        source: String = "BIP_MOTORISTA",
    ): ScanApplyResult {
        // Commercial access is checked first, so a blocked account is refused even without a
        // session.
        rejectIfNoCommercialAccess()?.let { return it }
        val session = sessionDao.getSession() ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) return ScanApplyResult.Rejected("Faça login antes de operar.")
        if (session.role != "MOTORISTA" &&
            session.role != "OPERADOR_AGENCIA" &&
            session.role != "ADMIN"
        ) {
            return ScanApplyResult.Rejected("Papel sem permissão para assumir carga.")
        }

        // A repeated operationId returns Identified before any read or write, so a retried scan
        // never appends a second transfer event or bumps rowVersion again.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.Identified(code, true, PackageState.EM_CUSTODIA_DO_MOTORISTA)
        }

        val pkg = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected(
                "Pacote ${code.value} não encontrado. Receba na agência antes.",
            )
        if (pkg.state == "ENTREGUE") {
            return ScanApplyResult.Rejected("Pacote já entregue.")
        }
        if (pkg.state == "EXCLUIDO_DA_AGENCIA") {
            return ScanApplyResult.Rejected(
                "Pacote foi excluído do estoque — receba de novo na agência antes.",
            )
        }
        if (pkg.currentCustodianType == "DRIVER" &&
            pkg.currentCustodianId == session.userId
        ) {
            // AlreadyExists comes before any update, so re-scanning your own package leaves
            // rowVersion and the event log untouched; valueOf throws if the stored state is not a
            // PackageState name.
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.valueOf(pkg.state),
                "Pacote já está sob sua custódia.",
            )
        }

        // Only a DRIVER custodian counts as a previous driver; an AGENCY or other custodian id is
        // never written as fromDriverId.
        val previousDriverId = pkg.currentCustodianId
            ?.takeIf { pkg.currentCustodianType == "DRIVER" }
        val previousDriverName = previousDriverId?.let { resolveDriverName(it) }
        val previousAgencyCustody = pkg.currentCustodianType == "AGENCY"

        val now = System.currentTimeMillis()
        val prevState = pkg.state
        // rowVersion goes up by one on every successful transfer, e.g. 4 becomes 5, and updatedAt
        // shares the same timestamp as the appended event.
        val updated = pkg.copy(
            state = "EM_CUSTODIA_DO_MOTORISTA",
            currentCustodianType = "DRIVER",
            currentCustodianId = session.userId,
            rowVersion = pkg.rowVersion + 1,
            updatedAt = now,
        )
        // The package row is written before the event is appended, and nothing here rolls it back
        // if appending fails.
        packageDao.update(updated)

        // The payload is built by hand: double quotes in the name and source become single quotes
        // so they cannot end the JSON string early, and source is cut to 40 characters.
        val extraFrom = when {
            previousDriverId != null ->
                ",\"fromDriverId\":\"${previousDriverId}\"" +
                    ",\"fromDriverName\":\"${(previousDriverName ?: "").replace("\"", "'")}\""
            previousAgencyCustody -> ",\"fromCustodian\":\"AGENCY\""
            else -> ""
        }
        val payload =
            "{\"source\":\"${source.replace("\"", "'").take(40)}\",\"targetDriverId\":\"${session.userId}\"$extraFrom}"
        appendEventAndSync(
            entityId = pkg.id,
            packageCode = code.value,
            eventType = "TRANSFERENCIA_CUSTODIA",
            fromState = prevState,
            toState = "EM_CUSTODIA_DO_MOTORISTA",
            operationId = operationId,
            userId = session.userId,
            deviceId = session.deviceId,
            kind = "CUSTODY_TRANSFER",
            timestamp = now,
            payload = payload,
        )

        // The message follows the same priority as extraFrom: a previous driver first, then the
        // agency.
        val message = when {
            previousDriverName != null -> "Custódia assumida de $previousDriverName."
            previousAgencyCustody -> "Custódia assumida da agência."
            else -> "Pacote sob sua custódia."
        }
        return ScanApplyResult.Created(code, message)
    }

}
