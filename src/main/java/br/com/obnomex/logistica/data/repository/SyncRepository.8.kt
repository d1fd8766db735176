package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.PayConfigDao
import br.com.obnomex.logistica.data.local.dao.SyncOperationDao
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import br.com.obnomex.logistica.data.remote.ApiClientFactory

// Remote pull and heal operations that write ledger and pay-configuration rows locally.
class SyncRepository(
    private val syncDao: SyncOperationDao,
    private val ledgerDao: LedgerDao,
    private val payConfigDao: PayConfigDao,
) {
    /** Traz o razão financeiro do servidor e grava localmente; devolve quantos lançamentos foram gravados. */
    private suspend fun pullLedgerInternal(apiBaseUrl: String, bearer: String, agencyId: String): Int {
        val api = ApiClientFactory.create(apiBaseUrl)
        val remote = api.ledger(bearer)
        val remoteOpIds = remote.mapTo(HashSet()) { it.operationId }
        // Ledger rows for a pending conference are named after its step id with "_earn" or "_pnr"
        // added, so step "abc" protects "abc_earn" and "abc_pnr" from deletion below.
        val pendingConferenceOpIds = syncDao.listPending()
            .filter { it.type == "DELIVERY_CONFERENCE" }
            .flatMapTo(HashSet()) { st ->
                listOf("${st.operationId}_earn", "${st.operationId}_pnr")
            }
        remote.forEach { dto ->
            val existing = ledgerDao.findByOperationId(dto.operationId)
            val serverTime = parseUtcEpochMs(dto.createdAtUtc)
            val entity = if (existing != null) {
                // Updating keeps the local id and agencyId, and keeps the local timestamp when the
                // parsed server time is not positive.
                existing.copy(
                    driverId = dto.driverId,
                    packageId = dto.packageId,
                    packageCode = dto.packageCode,
                    entryType = dto.entryType,
                    amountCents = dto.amountCents,
                    createdAtEpochMs = if (serverTime > 0L) serverTime else existing.createdAtEpochMs,
                )
            } else {
                LedgerEntryEntity(
                    id = dto.id,
                    agencyId = agencyId,
                    driverId = dto.driverId,
                    packageId = dto.packageId,
                    packageCode = dto.packageCode,
                    entryType = dto.entryType,
                    amountCents = dto.amountCents,
                    operationId = dto.operationId,
                    createdAtEpochMs = serverTime,
                )
            }
            ledgerDao.upsert(entity)
        }
        // Remove lançamentos locais que o servidor já não tem, exceto os de conferências ainda pendentes.
        ledgerDao.listByAgency(agencyId).forEach { local ->
            val stillOnServer = local.operationId in remoteOpIds ||
                local.operationId in pendingConferenceOpIds
            // A local row is deleted only when the server lacks it and no pending conference owns
            // it.
            if (!stillOnServer) {
                ledgerDao.deleteById(local.id)
            }
        }
        // This counts every server entry, both inserted and updated, and leaves deleted rows out.
        return remote.size
    }

    /** Corrige localmente lançamentos de ganho zerados cuja conferência ainda está pendente de sync. */
    private suspend fun healZeroLedgerLocal(agencyId: String) {
        // With no pay configuration for the agency, no row is healed.
        val pay = payConfigDao.findByAgency(agencyId) ?: return
        // 205 centavos quando a agência não tem ganho por entrega configurado
        val fallbackCents = if (pay.deliveryEarningCents > 0) {
            pay.deliveryEarningCents
        } else {
            205L
        }
        ledgerDao.listZeroAmountByAgency(agencyId)
            .filter { it.entryType == "DELIVERY_EARNING" && it.operationId.endsWith("_earn") }
            .forEach { entry ->
                val stepOperationId = entry.operationId.removeSuffix("_earn")
                // The pending list is read again for each entry.
                val hasPendingConference = syncDao.listPending().any {
                    it.type == "DELIVERY_CONFERENCE" && it.operationId == stepOperationId
                }
                if (hasPendingConference && fallbackCents > 0) {
                    ledgerDao.upsert(entry.copy(amountCents = fallbackCents))
                }
            }
    }

    /** Pede ao servidor que repare o razão financeiro; falhas são ignoradas. */
    private suspend fun apiHealLedger(apiBaseUrl: String, bearer: String) {
        // Every error from the heal call is dropped, so callers continue either way.
        runCatching {
            ApiClientFactory.create(apiBaseUrl).healFinanceLedger(bearer)
        }
    }

    /** Traz as regras de pagamento do servidor e grava localmente. */
    private suspend fun pullPayRulesInternal(apiBaseUrl: String, bearer: String, agencyId: String) {
        val dto = ApiClientFactory.create(apiBaseUrl).payRules(bearer)
        // A blank periodType becomes "QUINZENA", periodStartDay is clamped to 1..28 (31 becomes
        // 28), and updatedAtEpochMs is the device clock, not server time.
        payConfigDao.upsert(
            PayConfigEntity(
                agencyId = agencyId,
                mlBaseCents = dto.mlBaseCents,
                bonusPerDeliveryCents = dto.bonusPerDeliveryCents,
                successTargetPermille = dto.successTargetPermille,
                deliveryEarningCents = dto.deliveryEarningCents,
                pnrReserveCents = dto.pnrReserveCents,
                analysisDaysAfterClose = dto.analysisDaysAfterClose,
                periodType = dto.periodType.ifBlank { "QUINZENA" },
                periodStartDay = dto.periodStartDay.coerceIn(1, 28),
                updatedAtEpochMs = System.currentTimeMillis(),
            )
        )
    }

    companion object
}
