/*
 * Writes delivery earnings and PNR reserves into the local Room ledger and builds the driver's
 * finance snapshot and the agency dashboards from DAO flows, recomputing the financial period from
 * the current time on each emission. The driver flow combines that driver's ledger, PNR cases and
 * the pay config of the session's agency. The dashboard flows combine the agency's pay config, all
 * packages and events, the agency ledger and the users. The remaining methods forward management
 * actions (PNR cases, driver payments, pay rules, DS config) to the server, building a Retrofit
 * client from the session's base URL and passing its bearer on each call. Most of them go through
 * requireSession, which throws when no user is logged in.
 */
package br.com.obnomex.logistica.data.repository

import br.com.obnomex.logistica.data.local.dao.LedgerDao
import br.com.obnomex.logistica.data.local.dao.LocalUserDao
import br.com.obnomex.logistica.data.local.dao.PackageDao
import br.com.obnomex.logistica.data.local.dao.PackageEventDao
import br.com.obnomex.logistica.data.local.dao.PayConfigDao
import br.com.obnomex.logistica.data.local.dao.PnrCaseDao
import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.PayConfigEntity
import br.com.obnomex.logistica.data.local.entity.PnrCaseEntity
import br.com.obnomex.logistica.data.prefs.SessionPrefs
import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.ApiClientFactory
import br.com.obnomex.logistica.data.remote.HubPerformanceDto
import br.com.obnomex.logistica.data.remote.HubDriverPerformanceDetailDto
import br.com.obnomex.logistica.data.remote.PnrCaseDto
import br.com.obnomex.logistica.data.remote.OpenPnrRequestDto
import br.com.obnomex.logistica.data.remote.ConfirmPnrRequestDto
import br.com.obnomex.logistica.data.remote.CreateDriverPaymentRequestDto
import br.com.obnomex.logistica.data.remote.DriverReservesDto
import br.com.obnomex.logistica.data.remote.DsConfigDto
import br.com.obnomex.logistica.data.remote.DsPreviewDto
import br.com.obnomex.logistica.data.remote.ManagementDashboardDto
import br.com.obnomex.logistica.data.remote.PayRulesDto
import br.com.obnomex.logistica.data.remote.ReverseDriverPaymentRequestDto
import br.com.obnomex.logistica.domain.finance.AgencyFinanceCalculator
import br.com.obnomex.logistica.domain.finance.AgencyManagementDashboard
import br.com.obnomex.logistica.domain.finance.DriverPeriodStats
import br.com.obnomex.logistica.domain.finance.AgencyPayConfig
import br.com.obnomex.logistica.domain.finance.DriverEarningsBreakdown
import br.com.obnomex.logistica.domain.finance.DriverEarningsCalculator
import br.com.obnomex.logistica.domain.finance.DriverEarningsLedgerTotals
import br.com.obnomex.logistica.domain.finance.DriverFinanceSnapshot
import br.com.obnomex.logistica.domain.finance.DriverOccurrenceView
import br.com.obnomex.logistica.domain.finance.FinancialPeriod
import br.com.obnomex.logistica.domain.finance.FinancialPeriodResolver
import br.com.obnomex.logistica.domain.finance.LedgerEntryType
import br.com.obnomex.logistica.domain.finance.PayRules
import br.com.obnomex.logistica.domain.finance.PeriodLedgerKeys
import br.com.obnomex.logistica.domain.finance.PeriodStatement
import br.com.obnomex.logistica.domain.finance.parseDeliveryMeta
import br.com.obnomex.logistica.domain.time.DateFormatUtil
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Razão financeiro local dos motoristas: ganhos e reservas por entrega, extrato do motorista.
 * Valores em centavos; períodos no horário de Brasília.
 */
class FinanceRepository(
    private val payConfigDao: PayConfigDao,
    private val ledgerDao: LedgerDao,
    private val pnrCaseDao: PnrCaseDao,
    private val localUserDao: LocalUserDao,
    private val packageDao: PackageDao,
    private val packageEventDao: PackageEventDao,
    private val sessionPrefs: SessionPrefs,
) {
    /**
     * Lança o ganho da entrega e a reserva de PNR com os mesmos operationId que o servidor gera
     * para a conferência (`<operationId>_earn` / `<operationId>_pnr`), para o pull não duplicar.
     * Uma operação já lançada não é lançada de novo.
     */
    suspend fun recordDeliveryEarnings(
        agencyId: String,
        driverUserId: String,
        packageId: String,
        packageCode: String,
        operationId: String,
        occurredAtMillis: Long = System.currentTimeMillis(),
    ) {
        // With no stored rules for the agency, the domain defaults apply. The earning then falls
        // back again to the default constant when the configured amount is zero or negative, but
        // the reserve has no such fallback.
        val config = payConfigDao.findByAgency(agencyId)?.toDomain() ?: AgencyPayConfig()
        // Same fallback the sync heal applies to zeroed earnings.
        val earningCents = config.deliveryEarningCents.takeIf { it > 0L }
            ?: PayRules.DEFAULT_DELIVERY_EARNING_CENTS
        // Both rows carry the same package, driver and time and differ only in type, amount and
        // operationId suffix.
        val entries = listOf(
            Triple(LedgerEntryType.DELIVERY_EARNING, earningCents, "${operationId}_earn"),
            Triple(LedgerEntryType.PNR_RESERVE, config.pnrReserveCents, "${operationId}_pnr"),
        )
        // A pnrReserveCents of 0 writes only the earning row. A repeated call for the same
        // operationId writes nothing, nor does a call made after the pull has already brought the
        // server's rows with those suffixed ids.
        for ((type, amountCents, entryOperationId) in entries) {
            if (amountCents <= 0L || ledgerDao.findByOperationId(entryOperationId) != null) continue
            // The row id is a fresh UUID, so only the suffixed operationId identifies the entry
            // when duplicates are checked.
            ledgerDao.insert(
                LedgerEntryEntity(
                    id = UUID.randomUUID().toString(),
                    agencyId = agencyId,
                    driverId = driverUserId,
                    packageId = packageId,
                    packageCode = packageCode,
                    entryType = type.name,
                    amountCents = amountCents,
                    operationId = entryOperationId,
                    createdAtEpochMs = occurredAtMillis,
                ),
            )
        }
    }

    /** Desfaz o ganho e a reserva da entrega do pacote (entrega cancelada ou pacote de volta). */
    suspend fun reverseDeliveryEarnings(packageId: String) {
        // The DAO decides which rows count as delivery entries. A later recordDeliveryEarnings
        // call can then write new rows, but only under operationIds not already present in the
        // ledger.
        ledgerDao.deleteDeliveryEntriesByPackageId(packageId)
    }

    /** Motorista do ganho de entrega mais recente do pacote, ou null. */
    suspend fun findDeliveryDriverId(packageId: String): String? =
        ledgerDao.listByPackageId(packageId)
            .filter { it.entryType == LedgerEntryType.DELIVERY_EARNING.name }
            .maxByOrNull { it.createdAtEpochMs }
            ?.driverId
            ?.takeIf { it.isNotBlank() }

    /**
     * Ganhos do período atual e o extrato do período anterior (null quando não há nada nele),
     * recalculados a cada mudança no razão, nas ocorrências ou nas regras de pagamento.
     */
    fun observeDriverFinance(userId: String): Flow<DriverFinanceSnapshot> {
        // When the session's agency changes, flatMapLatest drops the previous DAO flow. A blank
        // agency emits null, which becomes the default config below.
        val payConfig = sessionPrefs.sessionFlow.flatMapLatest { session ->
            val agencyId = session?.agencyId.orEmpty()
            if (agencyId.isBlank()) flowOf(null) else payConfigDao.observeByAgency(agencyId)
        }
        // combine emits only after all three sources have emitted once. The current time is read
        // per emission, so the period advances only when the ledger, the cases or the config
        // change, not on a timer.
        return combine(
            ledgerDao.observeByDriver(userId),
            pnrCaseDao.observeByDriver(userId),
            payConfig,
        ) { ledger, cases, config ->
            buildDriverFinance(
                userId = userId,
                ledger = ledger,
                cases = cases,
                config = config?.toDomain() ?: AgencyPayConfig(),
                nowEpochMs = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Depends only on its arguments, including nowEpochMs, so it gives the same snapshot for the
     * same data and time. The occurrence views are built once and shared by both periods.
     */
    internal fun buildDriverFinance(
        userId: String,
        ledger: List<LedgerEntryEntity>,
        cases: List<PnrCaseEntity>,
        config: AgencyPayConfig,
        nowEpochMs: Long,
    ): DriverFinanceSnapshot {
        // Each view takes the viewing userId for the at-fault flag and sums debits from the ledger
        // passed in.
        val occurrences = cases.map { it.toView(userId, ledger) }
        // Both periods are resolved from the same config and instant, so the current and previous
        // periods are consecutive under the resolver's rules.
        val current = FinancialPeriodResolver.resolve(
            nowEpochMs, config.analysisDaysAfterClose, config.periodType, config.periodStartDay,
        )
        val previous = FinancialPeriodResolver.resolvePrevious(
            nowEpochMs, config.analysisDaysAfterClose, config.periodType, config.periodStartDay,
        )
        // The previous period's statement is kept only when its hasBalance is true; otherwise the
        // snapshot carries null.
        return DriverFinanceSnapshot(
            current = currentBreakdown(current, config, ledger, occurrences),
            statement = periodStatement(previous, config, ledger, occurrences).takeIf { it.hasBalance },
        )
    }

    /**
     * Also serves breakdownForDriverInPeriod. Of the config, only analysisDaysAfterClose is read
     * here, for the forecast date.
     */
    private fun currentBreakdown(
        period: FinancialPeriod,
        config: AgencyPayConfig,
        ledger: List<LedgerEntryEntity>,
        occurrences: List<DriverOccurrenceView>,
    ): DriverEarningsBreakdown {
        // The end is exclusive, so an entry exactly at endExclusiveMs falls into the next period.
        val (startMs, endExclusiveMs) = period.bounds()
        val periodLedger = ledger.filter { it.belongsTo(period, startMs, endExclusiveMs) }
        val earnings = periodLedger.ofType(LedgerEntryType.DELIVERY_EARNING)
        val reserves = periodLedger.ofType(LedgerEntryType.PNR_RESERVE)
        // The delivery count counts distinct packageIds, while gross sums every row. For example,
        // earnings of 800, 800 and 900 on packages A, A and B give 2 deliveries and 2500 gross.
        val totals = DriverEarningsLedgerTotals(
            confirmedDeliveryCount = earnings.map { it.packageId }.distinct().size,
            grossEarningsCents = earnings.sumOf { it.amountCents },
            periodReserveContributionCents = reserves.sumOf { it.amountCents },
            // The reserve is held until the driver leaves, so its balance spans every period.
            reserveContributedCents = ledger.ofType(LedgerEntryType.PNR_RESERVE).sumOf { it.amountCents },
            reserveUsedByOccurrencesCents = ledger.ofType(LedgerEntryType.PNR_DEBIT).sumOf { it.amountCents },
            otherConfirmedDebitsCents = periodLedger.ofType(LedgerEntryType.DRIVER_PAYMENT).sumOf { it.amountCents },
            periodStartEpochMs = startMs,
            periodEndEpochMs = endExclusiveMs - 1,
            openOccurrences = occurrences.filter { it.isOpen },
            confirmedOccurrences = occurrences.filter { it.isConfirmed },
            earningGroups = DriverEarningsCalculator.groupByAmount(earnings.map { it.amountCents }),
            reserveGroups = DriverEarningsCalculator.groupByAmount(reserves.map { it.amountCents }),
        )
        // The calculator's result is copied to add the period label and the release date,
        // formatted as dd/MM/yyyy.
        return DriverEarningsCalculator.fromLedgerTotals(totals).copy(
            periodLabel = period.label,
            paymentForecastDateText = period.releaseDate(config.analysisDaysAfterClose).format(DATE_FORMAT),
        )
    }

    /** Extrato de um período, com a mesma conta por motorista da gestão de pagamentos. */
    private fun periodStatement(
        period: FinancialPeriod,
        config: AgencyPayConfig,
        ledger: List<LedgerEntryEntity>,
        occurrences: List<DriverOccurrenceView>,
    ): PeriodStatement {
        // Example: older reserves of 500 and older debits of 200 give an opening reserve of 300.
        // With gross 10000, reserve 1000, debit 1800 and no payment, available is 1300, usedByPnr
        // 1300, deficit 500, closing 0 and frozenNet 10000 - 1000 - 500 - 0 = 8500.
        val (startMs, endExclusiveMs) = period.bounds()
        val periodLedger = ledger.filter { it.belongsTo(period, startMs, endExclusiveMs) }
        val earnings = periodLedger.ofType(LedgerEntryType.DELIVERY_EARNING)
        val reserves = periodLedger.ofType(LedgerEntryType.PNR_RESERVE)
        val payments = periodLedger.ofType(LedgerEntryType.DRIVER_PAYMENT)
        // Entries before the period are picked by creation time for every type, without the
        // payment rule from belongsTo.
        val older = ledger.filter { it.createdAtEpochMs < startMs }
        // The opening reserve is floored at zero, so debits beyond earlier reserves never carry
        // into this period as a negative balance.
        val openingReserve = (
            older.ofType(LedgerEntryType.PNR_RESERVE).sumOf { it.amountCents } -
                older.ofType(LedgerEntryType.PNR_DEBIT).sumOf { it.amountCents }
            ).coerceAtLeast(0L)
        val gross = earnings.sumOf { it.amountCents }.coerceAtLeast(0L)
        // The reserve is clamped to the range from 0 to gross. For example, reserves of 1200
        // against gross 1000 count as 1000, so the reserve never makes the net negative by itself.
        val reserve = reserves.sumOf { it.amountCents }.coerceIn(0L, gross)
        // Debits are not clamped; whatever the available reserve cannot absorb becomes the
        // deficit.
        val debit = periodLedger.ofType(LedgerEntryType.PNR_DEBIT).sumOf { it.amountCents }
        // PNR debits come out of the reserve first; what it cannot cover comes out of the payment.
        val available = openingReserve + reserve
        // usedByPnr plus deficit always equals debit, and closing reserve is available minus
        // usedByPnr.
        val usedByPnr = minOf(available, debit)
        val deficit = (debit - available).coerceAtLeast(0L)
        // Several payment rows in the period add up; paidAtEpochMs below takes the latest one's
        // time, or null when there is none.
        val paid = payments.sumOf { it.amountCents }.coerceAtLeast(0L)
        return PeriodStatement(
            period = period,
            deliveryCount = earnings.map { it.packageId }.distinct().size,
            earningGroups = DriverEarningsCalculator.groupByAmount(earnings.map { it.amountCents }),
            reserveGroups = DriverEarningsCalculator.groupByAmount(reserves.map { it.amountCents }),
            grossCents = gross,
            reserveCents = reserve,
            openingReserveCents = openingReserve,
            closingReserveCents = available - usedByPnr,
            pnrDebitCents = debit,
            reserveUsedByPnrCents = usedByPnr,
            reserveDeficitCents = deficit,
            paidCents = paid,
            paidAtEpochMs = payments.maxOfOrNull { it.createdAtEpochMs },
            frozenNetCents = gross - reserve - deficit - paid,
            releaseDate = period.releaseDate(config.analysisDaysAfterClose),
            analysisDays = config.analysisDaysAfterClose,
            confirmedOccurrences = occurrences.filter {
                // A null confirmation time becomes 0, which lies before any period start after the
                // epoch, so such a case is left out.
                it.isConfirmed && (it.confirmedAtEpochMs ?: 0L) in startMs until endExclusiveMs
            },
        )
    }

    /** Start of the first day and start of the day after the last, in epoch ms. */
    private fun FinancialPeriod.bounds(): Pair<Long, Long> =
        start.atStartOfDay(ZONE).toInstant().toEpochMilli() to
            end.plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli()

    /** Payments belong to the period they close; other entries by creation time. */
    private fun LedgerEntryEntity.belongsTo(period: FinancialPeriod, startMs: Long, endExclusiveMs: Long): Boolean =
        if (entryType == LedgerEntryType.DRIVER_PAYMENT.name) {
            // A payment's membership is decided by PeriodLedgerKeys from its packageId, time and
            // the bounds, not by the plain time check used for the other entries.
            PeriodLedgerKeys.paymentBelongsToPeriod(packageId, period, createdAtEpochMs, startMs, endExclusiveMs)
        } else {
            // until makes the end exclusive, matching the bounds built above.
            createdAtEpochMs in startMs until endExclusiveMs
        }

    /**
     * Entry types are stored as strings, so the match is against the enum name; a row with an
     * unknown type matches no type.
     */
    private fun List<LedgerEntryEntity>.ofType(type: LedgerEntryType) = filter { it.entryType == type.name }

    /**
     * A null faultDriverId never equals userId, so the case then shows as not the driver's fault.
     */
    private fun PnrCaseEntity.toView(userId: String, ledger: List<LedgerEntryEntity>): DriverOccurrenceView {
        // The snapshot JSON may be null; the destructured name and CPF come from
        // parseDeliveryMeta.
        val (recipientName, recipientCpf) = parseDeliveryMeta(deliverySnapshotJson)
        return DriverOccurrenceView(
            id = id,
            packageCode = packageCode,
            status = status,
            reason = reason,
            productValueCents = productValueCents,
            recipientName = recipientName,
            recipientCpf = recipientCpf,
            openedAtEpochMs = openedAtEpochMs,
            confirmedAtEpochMs = confirmedAtEpochMs,
            isDriverAtFault = faultDriverId == userId,
            debitCents = ledger.ofType(LedgerEntryType.PNR_DEBIT)
                .filter { it.packageId == packageId }
                .sumOf { it.amountCents },
        )
    }

    // ── Gerência: painel local (Room) ──

    fun observePayConfig(agencyId: String): Flow<AgencyPayConfig> =
        payConfigDao.observeByAgency(agencyId).map { it?.toDomain() ?: AgencyPayConfig() }

    /**
     * Raw ledger rows for the agency, with no period filtering.
     */
    fun observeAgencyLedger(agencyId: String): Flow<List<LedgerEntryEntity>> = ledgerDao.observeByAgency(agencyId)

    /**
     * Raw PNR cases for the agency, unfiltered.
     */
    fun observeAgencyPnrs(agencyId: String): Flow<List<PnrCaseEntity>> = pnrCaseDao.observeByAgency(agencyId)

    /** Abre a ocorrência de um pacote entregue no servidor; ainda não desconta da reserva. */
    suspend fun openPnr(packageCode: String, reason: String, productValueCents: Long): PnrCaseDto {
        // Unlike requireSession, this checks only that a session exists, not its userId. error
        // throws IllegalStateException, and network failures propagate to the caller.
        val session = sessionPrefs.sessionFlow.first() ?: error("Sem sessão")
        return ApiClientFactory.create(session.apiBaseUrl)
            .openPnr(session.bearer, OpenPnrRequestDto(packageCode, reason, productValueCents))
    }

    /** Confirma a ocorrência; o servidor lança o desconto na reserva do motorista responsável. */
    suspend fun confirmPnr(pnrId: String, faultDriverId: String?): PnrCaseDto {
        // Same session check as openPnr; a null faultDriverId is sent as given.
        val session = sessionPrefs.sessionFlow.first() ?: error("Sem sessão")
        return ApiClientFactory.create(session.apiBaseUrl)
            .confirmPnr(session.bearer, pnrId, ConfirmPnrRequestDto(faultDriverId = faultDriverId))
    }

    /** Ranking dos motoristas do hub (GET api/hub/performance); null sem sessão. */
    suspend fun fetchHubPerformance(): HubPerformanceDto? {
        // Returns null only when there is no session; HTTP and network errors still throw.
        val session = sessionPrefs.sessionFlow.first() ?: return null
        return ApiClientFactory.create(session.apiBaseUrl).hubPerformance(session.bearer)
    }

    /** Desempenho de um motorista (GET api/hub/performance/drivers/{driverId}); null sem sessão. */
    suspend fun fetchHubDriverPerformance(driverId: String): HubDriverPerformanceDetailDto? {
        // Same contract as fetchHubPerformance, for a single driver.
        val session = sessionPrefs.sessionFlow.first() ?: return null
        return ApiClientFactory.create(session.apiBaseUrl).hubDriverPerformance(session.bearer, driverId)
    }

    /** Painel da agência no período atual, calculado dos dados locais. */
    fun observeManagementDashboard(agencyId: String): Flow<AgencyManagementDashboard> = observeDashboard(agencyId, previous = false)

    /** Painel da agência no período anterior, calculado dos dados locais. */
    fun observePreviousPeriodDashboard(agencyId: String): Flow<AgencyManagementDashboard> = observeDashboard(agencyId, previous = true)

    /**
     * Packages and events are observed for the whole table, so a change to any of them recomputes
     * this agency's dashboard. The agency filter applies only to the ledger, the config and the
     * users.
     */
    private fun observeDashboard(agencyId: String, previous: Boolean): Flow<AgencyManagementDashboard> = combine(
        observePayConfig(agencyId),
        packageDao.observeAll(),
        packageEventDao.observeAll(),
        ledgerDao.observeByAgency(agencyId),
        localUserDao.observeAll(),
    ) { config, packages, events, ledger, users ->
        val now = System.currentTimeMillis()
        // previous picks the period before the current one from the same config and instant.
        val period = if (previous) {
            FinancialPeriodResolver.resolvePrevious(now, config.analysisDaysAfterClose, config.periodType, config.periodStartDay)
        } else {
            FinancialPeriodResolver.resolve(now, config.analysisDaysAfterClose, config.periodType, config.periodStartDay)
        }
        // Only users of this agency feed the name and Pix key maps; with duplicate ids, associate
        // keeps the last user.
        val drivers = users.filter { it.agencyId == agencyId }
        AgencyFinanceCalculator.build(
            config, period, now, packages, events, ledger,
            drivers.associate { it.id to it.displayName }, drivers.associate { it.id to it.pixKey },
        )
    }

    /** Ganhos de um motorista num período dado, com as ocorrências dele. */
    fun breakdownForDriverInPeriod(
        driverId: String,
        period: FinancialPeriod,
        ledger: List<LedgerEntryEntity>,
        pnrs: List<PnrCaseEntity>,
        analysisDaysAfterClose: Int,
    ): DriverEarningsBreakdown {
        // Entries and cases are narrowed to the driver before the views are built, so the debit
        // sums and the at-fault flags cover only that driver.
        val driverLedger = ledger.filter { it.driverId == driverId }
        val occurrences = pnrs.filter { it.driverId == driverId }.map { it.toView(driverId, driverLedger) }
        // A default config with only analysisDaysAfterClose set is enough, because
        // currentBreakdown reads no other config field.
        return currentBreakdown(period, AgencyPayConfig(analysisDaysAfterClose = analysisDaysAfterClose), driverLedger, occurrences)
    }

    // ── Gerência: painel, pagamentos, reservas, regras e DS (servidor) ──

    /** Painel do período atual e do anterior vindo do servidor; null em qualquer falha. */
    suspend fun fetchManagementDashboardSnapshot(): Pair<AgencyManagementDashboard, AgencyManagementDashboard?>? =
        runCatching {
            // requireSession runs inside runCatching, so a missing login also yields null rather
            // than throwing.
            val session = requireSession()
            val dto = ApiClientFactory.create(session.apiBaseUrl).managementDashboard(session.bearer)
            // The previous period stays null when the server sends none.
            dto.current.toDomain() to dto.previous?.toDomain()
        }.getOrNull()

    /** Registra o pagamento do motorista no período (servidor). */
    suspend fun processDriverPayment(driverId: String, period: FinancialPeriod, paymentMethod: String = "PIX") {
        // period.start and period.end are LocalDate values, so toString gives the ISO yyyy-MM-dd
        // form the request expects.
        val session = requireSession()
        ApiClientFactory.create(session.apiBaseUrl).createDriverPayment(
            session.bearer,
            CreateDriverPaymentRequestDto(driverId, period.start.toString(), period.end.toString(), paymentMethod),
        )
    }

    /** Desfaz o pagamento do motorista no período (servidor). */
    suspend fun reverseDriverPayment(driverId: String, period: FinancialPeriod) {
        // Uses the same ISO dates as processDriverPayment, so the reversal names the period the
        // same way.
        val session = requireSession()
        ApiClientFactory.create(session.apiBaseUrl).reverseDriverPayment(
            session.bearer,
            ReverseDriverPaymentRequestDto(driverId, period.start.toString(), period.end.toString()),
        )
    }

    /**
     * Throws when no user is logged in or the request fails; nothing is cached locally.
     */
    suspend fun fetchDriverReserves(): DriverReservesDto {
        val session = requireSession()
        return ApiClientFactory.create(session.apiBaseUrl).driverReserves(session.bearer)
    }

    /** Regras de pagamento guardadas no aparelho (o sync as traz do servidor); sem cache, os padrões. */
    suspend fun getPayConfig(agencyId: String): AgencyPayConfig =
        payConfigDao.findByAgency(agencyId)?.toDomain() ?: AgencyPayConfig()

    /** Grava as regras no servidor e guarda no aparelho o que ele devolveu. */
    suspend fun updatePayConfig(agencyId: String, config: AgencyPayConfig) {
        // The server is called first and the local row is written from its reply. If the call
        // throws, the local rules stay unchanged.
        val session = requireSession()
        val saved = ApiClientFactory.create(session.apiBaseUrl).updatePayRules(
            session.bearer,
            PayRulesDto(
                config.mlBaseCents, config.bonusPerDeliveryCents, config.successTargetPermille,
                config.deliveryEarningCents, config.pnrReserveCents, config.analysisDaysAfterClose,
                config.periodType, config.periodStartDay,
            ),
        ).toDomain()
        // updatedAtEpochMs is taken from the device clock, not from the server.
        payConfigDao.upsert(
            PayConfigEntity(
                agencyId, saved.mlBaseCents, saved.bonusPerDeliveryCents, saved.successTargetPermille,
                saved.deliveryEarningCents, saved.pnrReserveCents, saved.analysisDaysAfterClose,
                saved.periodType, saved.periodStartDay, System.currentTimeMillis(),
            ),
        )
    }

    /**
     * Server config as returned; nothing is stored locally.
     */
    suspend fun fetchDsConfig(): DsConfigDto {
        val session = requireSession()
        return ApiClientFactory.create(session.apiBaseUrl).dsConfig(session.bearer)
    }

    /**
     * Sends the draft config and returns the agency's counts without saving anything.
     */
    suspend fun previewDsConfig(config: DsConfigDto): DsPreviewDto {
        val session = requireSession()
        return ApiClientFactory.create(session.apiBaseUrl).previewDsConfig(session.bearer, config)
    }

    /**
     * Returns the config the server saved, which callers can show in place of what they sent.
     */
    suspend fun saveDsConfig(config: DsConfigDto): DsConfigDto {
        val session = requireSession()
        return ApiClientFactory.create(session.apiBaseUrl).updateDsConfig(session.bearer, config)
    }

    /**
     * A stored session with a blank userId counts as logged out.
     */
    private suspend fun requireSession(): StoredSession =
        sessionPrefs.sessionFlow.first()?.takeIf { it.userId.isNotBlank() }
            ?: error("Faça login antes de operar.")

    /**
     * Arguments are positional, so their order must follow the AgencyPayConfig constructor;
     * swapping two Long or Int fields would compile and silently mix the values.
     */
    private fun PayRulesDto.toDomain() = AgencyPayConfig(
        mlBaseCents, bonusPerDeliveryCents, successTargetPermille, deliveryEarningCents,
        pnrReserveCents, analysisDaysAfterClose, periodType, periodStartDay,
    )

    /**
     * LocalDate.parse throws on a date that is not ISO. fetchManagementDashboardSnapshot catches
     * that and returns null.
     */
    private fun ManagementDashboardDto.toDomain() = AgencyManagementDashboard(
        period = FinancialPeriod(
            start = LocalDate.parse(periodStart),
            end = LocalDate.parse(periodEnd),
            label = periodLabel,
            isClosed = periodClosed,
            isInAnalysis = periodInAnalysis,
            isFinalized = periodFinalized,
            periodType = config.periodType,
        ),
        config = config.toDomain(),
        eligibleCount = eligibleCount,
        deliveredCount = deliveredCount,
        failedCount = failedCount,
        pendingCount = pendingCount,
        inAnalysisCount = inAnalysisCount,
        successRatePermille = successRatePermille,
        bonusActive = bonusActive,
        pointsToTargetPermille = pointsToTargetPermille,
        mlBaseForecastCents = mlBaseForecastCents,
        bonusForecastCents = bonusForecastCents,
        mlRevenueForecastCents = mlRevenueForecastCents,
        totalDriverGrossCents = totalDriverGrossCents,
        totalDriverReserveCents = totalDriverReserveCents,
        totalDriverNetCents = totalDriverNetCents,
        totalDriverUnpaidCents = totalDriverUnpaidCents,
        totalDriverPaidCents = totalDriverPaidCents,
        marginBeforeOtherCostsCents = marginBeforeOtherCostsCents,
        drivers = drivers.map {
            // paidAtUtc is converted to epoch ms only when present; null stays null.
            DriverPeriodStats(
                driverId = it.driverId,
                driverName = it.driverName,
                assignedCount = it.assignedCount,
                deliveredCount = it.deliveredCount,
                failedCount = it.failedCount,
                pendingCount = it.pendingCount,
                successRatePermille = it.successRatePermille,
                mlRevenueCents = it.mlRevenueCents,
                grossCents = it.grossCents,
                reserveCents = it.reserveCents,
                pnrDebitCents = it.pnrDebitCents,
                reserveCoveredByPnrCents = it.reserveCoveredByPnrCents,
                reserveDeficitCents = it.reserveDeficitCents,
                netCents = it.netCents,
                paidCents = it.paidCents,
                paidAtEpochMs = it.paidAtUtc?.let { raw -> DateFormatUtil.parseUtcEpochMs(raw) },
                unpaidCents = it.unpaidCents,
                pixKey = it.pixKey,
                ledgerDeliveryCount = it.ledgerDeliveryCount,
                paidMethod = it.paidMethod,
            )
        },
    )

    private fun PayConfigEntity.toDomain() = AgencyPayConfig(
        mlBaseCents = mlBaseCents,
        bonusPerDeliveryCents = bonusPerDeliveryCents,
        successTargetPermille = successTargetPermille,
        deliveryEarningCents = deliveryEarningCents,
        pnrReserveCents = pnrReserveCents,
        analysisDaysAfterClose = analysisDaysAfterClose,
        periodType = periodType,
        periodStartDay = periodStartDay,
    )

    private companion object {
        // A fixed zone keeps period bounds in Brasília time whatever the device's zone is.
        val ZONE: ZoneId = ZoneId.of("America/Sao_Paulo")
        // Used for the payment forecast date shown in the current breakdown.
        val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))
    }
}
