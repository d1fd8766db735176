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
    private val sessionDao: SessionDao
) {
    /**
     * BIP no HUB (recebimento / conferência).
     */
    suspend fun hubBipPackage(
        code: PackageCode,
        operationId: String,
        scanSource: String,
    ): ScanApplyResult {
        rejectIfNoCommercialAccess()?.let { return it }
        val existing = packageDao.findByCode(code.value)
        if (existing == null) {
            return receiveAtAgency(code, operationId = operationId, scanSource = scanSource)
        }
        // A package previously excluded from the agency is received again as if new, through the
        // same path as an unknown code.
        if (existing.state == "EXCLUIDO_DA_AGENCIA") {
            return receiveAtAgency(code, operationId = operationId, scanSource = scanSource)
        }
        // A delivered package is reopened at the agency instead of rejected; this needs a local
        // session, so a missing session rejects before any change.
        if (existing.state == PackageState.ENTREGUE.name) {
            val session = sessionDao.getSession()
                ?: return ScanApplyResult.Rejected("Sessão local ausente")
            return reopenDeliveredAtAgency(
                existing = existing,
                code = code,
                operationId = operationId,
                session = session,
                scanSource = scanSource,
            )
        }
        // Já no hub: só informa que o pacote já foi bipado.
        if (existing.currentCustodianType != "DRIVER") {
            return ScanApplyResult.AlreadyExists(
                code = code,
                currentState = PackageState.valueOf(existing.state),
                message = "Pacote já bipado — já está no hub.",
            )
        }
        // Ainda com o entregador: volta para a custódia do hub.
        return reclaimFromDriverToHub(code, operationId)
    }

    private suspend fun reclaimFromDriverToHub(
        code: PackageCode,
        operationId: String,
    ): ScanApplyResult {
        // Only ReturnedToAgency is rewritten as Created with the hub message; any other result,
        // including rejections, passes through unchanged.
        return returnToAgency(code, operationId = operationId).let { result ->
            if (result is ScanApplyResult.ReturnedToAgency) {
                ScanApplyResult.Created(
                    code,
                    "Voltou ao hub: saiu da custódia do entregador.",
                )
            } else {
                result
            }
        }
    }

    /**
     * Resultado da consulta de uma entrega fora de rota.
     */
    data class OffRouteDeliveryPeek(
        val code: String,
        val canOfferAssume: Boolean,
        val fromLabel: String,
        /** Motivo da recusa, quando houver. */
        val rejectReason: String?,
    )

    /**
     * Central (hub) dá baixa de custódia de um pacote, marcando-o como entregue.
     * Gera o evento `BAIXA_HUB_ENTREGUE`.
     */
    suspend fun hubConfirmDelivery(
        code: PackageCode,
        operationId: String = UUID.randomUUID().toString(),
    ): ScanApplyResult {
        /**
         * The access check runs before the session and role checks, so its rejection wins even for
         * a logged-in hub user.
         */
        rejectIfNoCommercialAccess()?.let { return it }
        val session = sessionDao.getSession()
            ?: return ScanApplyResult.Rejected("Sessão local ausente")
        if (session.userId.isBlank()) {
            return ScanApplyResult.Rejected("Faça login antes de operar.")
        }
        val role = session.role.uppercase()
        /**
         * The role is upper-cased first, so "gerencia" and "GERENCIA" are treated alike; drivers
         * and any other role are refused.
         */
        if (role != "GERENCIA" && role != "OPERADOR_AGENCIA" && role != "ADMIN") {
            return ScanApplyResult.Rejected("Somente o hub/agência dá baixa de custódia.")
        }
        // Idempotência: se essa mesma `operationId` já gerou um evento nesta app,
        // não repete a operação.
        if (eventDao.findByOperationId(operationId) != null) {
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.ENTREGUE,
                "Operação já aplicada.",
            )
        }
        val existing = packageDao.findByCode(code.value)
            ?: return ScanApplyResult.Rejected("Pacote ${code.value} não encontrado.")
        if (existing.state == PackageState.ENTREGUE.name) {
            return ScanApplyResult.AlreadyExists(
                code,
                PackageState.ENTREGUE,
                "Pacote já baixado (entregue).",
            )
        }
        /**
         * The same timestamp goes into updatedAt and the event, keeping the row and its event
         * aligned.
         */
        val at = System.currentTimeMillis()
        val before = existing.state
        /**
         * syncedAt is cleared and rowVersion incremented so the row counts as changed locally; a
         * row at version 3 is written as 4.
         */
        val after = existing.copy(
            state = PackageState.ENTREGUE.name,
            currentCustodianType = "NONE",
            syncedAt = null,
            rowVersion = existing.rowVersion + 1,
            updatedAt = at,
        )
        /**
         * The package row is written before the event is appended, so the event records "before"
         * as the prior state and ENTREGUE as the new one.
         */
        packageDao.update(after)
        appendEventAndSync(
            existing.id,
            code.value,
            "BAIXA_HUB_ENTREGUE",
            before,
            PackageState.ENTREGUE.name,
            operationId,
            session.userId,
            session.deviceId,
            "HUB_CONFIRM_DELIVERY",
            at,
        )
        return ScanApplyResult.Created(
            code,
            "Baixa no hub: pacote saiu da custódia e foi marcado como entregue.",
        )
    }

}
