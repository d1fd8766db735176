/*
 * Builds an agency's financial dashboard for one period from packages, their event timelines and
 * ledger entries. `build` first runs `classifyPackages` to give each package an outcome kind. It
 * then passes each outcome through `belongToPeriod`, which may drop it or change its kind. Next it
 * merges the outcomes with the period's DELIVERY_EARNING credits to count successes and failures,
 * and derives the success rate and the base and bonus revenue. Per-driver figures come from
 * `buildDriverStats`, which uses `computeDeliveryPace`. Every date boundary and day grouping goes
 * through the single `zone` field, and the object keeps no mutable state between calls.
 */
package br.com.obnomex.logistica.domain.finance

import br.com.obnomex.logistica.data.local.entity.LedgerEntryEntity
import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object AgencyFinanceCalculator {

    /**
     * Every epoch-to-date conversion and every period boundary uses this zone, so changing it
     * moves which local day a late-evening event or ledger entry falls on.
     */
    private val zone: ZoneId = ZoneId.of("America/Sao_Paulo")

    /** Prazo de baixa antes da meia-noite, em horário de Brasília. */
    const val DAY_CUTOFF_HOUR: Int = 23

    /**
     * Order matters: outcomes are classified and filtered to the period before the ledger is cut,
     * because the success set is the union of both. The bonus flag computed here is agency-wide
     * and is handed down to every driver's stats.
     */
    fun build(
        config: AgencyPayConfig,
        period: FinancialPeriod,
        nowEpochMs: Long,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        ledger: List<LedgerEntryEntity>,
        driverNames: Map<String, String>,
        /** Chaves PIX por motorista (`driverId -> chave`); motorista sem chave fica com valor vazio. */
        driverPixKeys: Map<String, String> = emptyMap(),
    ): AgencyManagementDashboard {
        // Packages with no events or no receive event disappear in `classifyPackages`, and
        // `belongToPeriod` returns null for those with nothing in the period; `mapNotNull` drops
        // both.
        val classified = classifyPackages(period, nowEpochMs, config.analysisDaysAfterClose, packages, events)
            .mapNotNull { belongToPeriod(it, period) }

        val successOrFailure = classified.filter {
            it.kind == PackageOutcomeKind.SUCCESS || it.kind == PackageOutcomeKind.FAILURE
        }
        val successFromOutcomes = classified
            .filter { it.kind == PackageOutcomeKind.SUCCESS }
            .map { it.packageId }
            .toSet()
        // Pending and in-analysis counts are taken straight from outcome kinds and are not
        // adjusted against ledger credits.
        val pending = classified.count { it.kind == PackageOutcomeKind.PENDING }
        val review = classified.count { it.kind == PackageOutcomeKind.IN_ANALYSIS }

        // The window is half-open in São Paulo time, from midnight of `period.start` to midnight
        // of the day after `period.end`, so an entry at 23:59 on the last day is still inside.
        val periodStartMs = period.start.atStartOfDay(zone).toInstant().toEpochMilli()
        val periodEndExclusiveMs = period.end.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        // Lançamentos do período pela data de criação; pagamentos (DRIVER_PAYMENT) seguem o recorte de
        // PeriodLedgerKeys.paymentBelongsToPeriod.
        val periodLedger = ledger.filter { entry ->
            if (entry.entryType == "DRIVER_PAYMENT") {
                // Payments are not cut by creation time here; the decision is delegated with the
                // package id and both bounds.
                PeriodLedgerKeys.paymentBelongsToPeriod(
                    packageId = entry.packageId,
                    period = period,
                    createdAtEpochMs = entry.createdAtEpochMs,
                    periodStartMs = periodStartMs,
                    periodEndExclusiveMs = periodEndExclusiveMs,
                )
            } else {
                entry.createdAtEpochMs in periodStartMs until periodEndExclusiveMs
            }
        }
        // Pacotes com crédito de entrega (DELIVERY_EARNING) no ledger do período também contam como sucesso.
        val entreguesCreditoPeriodo = periodLedger
            .filter { entry -> entry.entryType == "DELIVERY_EARNING" }
            .map { entry -> entry.packageId }
            .toSet()
        // Set union counts a package once even when it has both a SUCCESS outcome and a credit;
        // for example, outcomes {A,B} plus credits {B,C} give 3 successes.
        val successPackages = successFromOutcomes + entreguesCreditoPeriodo
        // A package with a delivery credit is not counted as a failure even if its outcome says so.
        val failures = successOrFailure.count {
            // A FAILURE outcome is ignored when the same package also has a delivery credit in the
            // period.
            it.kind == PackageOutcomeKind.FAILURE && it.packageId !in successPackages
        }
        val successCountCredit = successPackages.size
        // Integer permille truncates: 7 successes and 2 failures give 7000/9 = 777. With no
        // decided packages the rate is 0 instead of a division by zero.
        val successRatePermille = (successCountCredit + failures).takeIf { it > 0 }?.let { total ->
            (successCountCredit * 1000) / total
        } ?: 0
        // The `> 0` guard keeps an empty period from meeting a target of 0. With a target of 950
        // and a rate of 777, the shortfall is 173; it is floored at 0 once the target is reached.
        val bonusMet = (successCountCredit + failures) > 0 && successRatePermille >= config.successTargetPermille
        val missingForBonus = (config.successTargetPermille - successRatePermille).coerceAtLeast(0)

        // The bonus is all-or-nothing: when the target is met it applies to every counted success,
        // not only to those above the target.
        val baseEarnedCents = config.mlBaseCents * successCountCredit.toLong()
        val bonusEarnedCents = if (bonusMet) {
            config.bonusPerDeliveryCents * successCountCredit.toLong()
        } else {
            0L
        }
        val companyEarningsCreditedCents = baseEarnedCents + bonusEarnedCents
        // The driver gross is the sum of credits in the period ledger, independent of the ML base
        // computed above.
        val fromCreditedEarnings = resolveGrossCents(
            periodLedger.filter { entry -> entry.entryType == "DELIVERY_EARNING" },
        )
        // Reserves are capped by that gross, so the reserve total can never exceed what drivers
        // were credited.
        val reservedCents = resolveReserveCents(
            periodLedger.filter { entry -> entry.entryType == "PNR_RESERVE" },
            fromCreditedEarnings,
        )
        // "Ganhos dos motoristas" na empresa = créditos de entrega no ledger do período.
        val companyPaidDriverEarningsCents = fromCreditedEarnings
        // Total paid in the period, floored at zero if refunds or negative entries outweigh
        // payments.
        val paidCents = periodLedger
            .filter { entry -> entry.entryType == "DRIVER_PAYMENT" }
            .sumOf { entry -> entry.amountCents }
            .coerceAtLeast(0L)
        // The margin subtracts only driver credits from ML revenue; reserves and payments already
        // made do not change it.
        val eaitaResultCents = companyEarningsCreditedCents - companyPaidDriverEarningsCents

        // The full ledger is passed as well so each driver's PNR reserve carried over from before
        // `periodStartMs` can be computed.
        val driverStats = buildDriverStats(
            config = config,
            outcomes = classified,
            periodLedger = periodLedger,
            allLedger = ledger,
            periodStartMs = periodStartMs,
            driverNames = driverNames,
            driverPixKeys = driverPixKeys,
            bonusActive = bonusMet,
        )

        // This sum is not floored, so a driver whose deficit exceeds their gross lowers the total;
        // the open balance below sums per-driver values that are each already floored.
        val companyNetDriverEarningsCents = driverStats.sumOf { it.netCents }
        val companyOpenBalanceCents = driverStats.sumOf { it.unpaidCents }.coerceAtLeast(0L)

        // A package known only through a delivery credit, with no qualifying timeline, still
        // counts as eligible.
        val totalPackages = (classified.map { it.packageId }.toSet() + successPackages).size

        return AgencyManagementDashboard(
            period = period,
            config = config,
            eligibleCount = totalPackages,
            deliveredCount = successCountCredit,
            failedCount = failures,
            pendingCount = pending,
            inAnalysisCount = review,
            successRatePermille = successRatePermille,
            bonusActive = bonusMet,
            pointsToTargetPermille = missingForBonus,
            mlBaseForecastCents = baseEarnedCents,
            bonusForecastCents = bonusEarnedCents,
            mlRevenueForecastCents = companyEarningsCreditedCents,
            totalDriverGrossCents = companyPaidDriverEarningsCents,
            totalDriverReserveCents = reservedCents,
            totalDriverNetCents = companyNetDriverEarningsCents,
            totalDriverUnpaidCents = companyOpenBalanceCents,
            totalDriverPaidCents = paidCents,
            marginBeforeOtherCostsCents = eaitaResultCents,
            drivers = driverStats,
        )
    }

    /**
     * Classifies every package that has events and a receive event into SUCCESS, FAILURE, PENDING
     * or IN_ANALYSIS. Timing is judged against `nowEpochMs` and a deadline set by the receive day
     * and `analysisDays`.
     */
    fun classifyPackages(
        period: FinancialPeriod,
        nowEpochMs: Long,
        analysisDays: Int,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
    ): List<PackageOutcome> {
        val today = java.time.Instant.ofEpochMilli(nowEpochMs).atZone(zone).toLocalDate()
        // The last day of the analysis window, inclusive; with `analysisDays` 0 it equals
        // `period.end`, so IN_ANALYSIS can never be chosen.
        val analysisDeadline = period.end.plusDays(analysisDays.toLong())
        val nowInstant = java.time.Instant.ofEpochMilli(nowEpochMs)
        val eventsByPackage = events.groupBy { it.packageId }

        return packages.mapNotNull { pkg ->
            val timeline = eventsByPackage[pkg.id]?.sortedBy { it.createdAtEpochMs } ?: return@mapNotNull null
            // Any of three markers counts as a delivery; the latest one found sets the delivery
            // time and the driver attribution.
            val delivered = timeline.lastOrNull { evt ->
                evt.eventType == "ENTREGA_CONFIRMADA" || evt.eventType == "BAIXA_HUB_ENTREGUE" || evt.newState == "ENTREGUE"
            }
            // Hub deliveries stay in agency totals but are left out of per-driver outcome counts
            // in `buildDriverStats`.
            val isHubDelivery = delivered?.let { evt -> evt.eventType.equals("BAIXA_HUB_ENTREGUE", true) } == true

            // Pacote excluído da agência sem nenhuma entrega sai da apuração.
            if (pkg.state.equals("EXCLUIDO_DA_AGENCIA", ignoreCase = true) && delivered == null) {
                return@mapNotNull null
            }

            // The first receive event fixes the receive day used for the same-day deadline; a
            // package with none is left out.
            val receivedEvt = timeline.firstOrNull { evt ->
                evt.eventType == "RECEBIDO_NA_AGENCIA" || evt.newState == "RECEBIDO_NA_AGENCIA"
            } ?: return@mapNotNull null

            val receiveDate = java.time.Instant.ofEpochMilli(receivedEvt.createdAtEpochMs).atZone(zone).toLocalDate()
            // Custody is only recognised when both the event type and the new state match.
            val assumeEvt = timeline.lastOrNull { evt ->
                evt.eventType == "TRANSFERENCIA_CUSTODIA" && evt.newState == "EM_CUSTODIA_DO_MOTORISTA"
            }
            val returnedEvt = timeline.lastOrNull { evt ->
                evt.eventType.equals("DEVOLUCAO_PARA_AGENCIA", ignoreCase = true) ||
                    evt.newState.equals("DEVOLVIDO_AGENCIA", ignoreCase = true)
            }
            // For delivered packages the delivery event's metadata or actor takes priority, and
            // the custody event is the fallback.
            val assumedDriver = if (delivered != null) {
                resolveDeliveryDriverId(delivered) ?: resolveAssumedDriverId(assumeEvt, delivered)
            } else {
                resolveAssumedDriverId(assumeEvt, null)
            }

            // Prazo: baixa até DAY_CUTOFF_HOUR do horário de Brasília do mesmo dia da chegada. Até lá o
            // pacote fica PENDENTE; depois, EM ANÁLISE dentro da janela de análise após o fechamento do
            // período, ou INSUCESSO.
            val deadline = receiveDate
                .atTime(DAY_CUTOFF_HOUR, 0)
                .atZone(zone)
                .toInstant()
            // A return counts as a failure only if it happened at or after the latest custody
            // transfer and after any delivery. A return with no custody event is not treated as a
            // failure here and falls through to the deadline checks.
            val returnedAuthoritative = returnedEvt != null &&
                assumeEvt != null &&
                returnedEvt.createdAtEpochMs >= assumeEvt.createdAtEpochMs &&
                (
                    delivered == null ||
                        delivered.createdAtEpochMs < returnedEvt.createdAtEpochMs
                    )
            // Branch order matters. For example, a delivery at 12:00 after a return at 10:00 is
            // SUCCESS, while a return at 12:00 after a delivery at 10:00 fails the first branch
            // and becomes FAILURE through `returnedAuthoritative`.
            val kind = when {
                delivered != null && (
                    returnedEvt == null ||
                        delivered.createdAtEpochMs >= returnedEvt.createdAtEpochMs
                    ) -> PackageOutcomeKind.SUCCESS

                returnedAuthoritative -> PackageOutcomeKind.FAILURE

                // The deadline is inclusive. A package received on a Monday is PENDING until 23:00
                // that Monday.
                nowInstant <= deadline -> PackageOutcomeKind.PENDING

                // After the deadline, a package is IN_ANALYSIS only while today is after
                // `period.end` and no later than the analysis deadline. For a period ending Jan 31
                // with 3 analysis days, that is Feb 1 to Feb 3. A package still undecided while
                // the period is open becomes FAILURE.
                today.isAfter(period.end) && !today.isAfter(analysisDeadline) ->
                    PackageOutcomeKind.IN_ANALYSIS

                else -> PackageOutcomeKind.FAILURE
            }

            // The custody, delivery and return timestamps are kept so `belongToPeriod` can re-date
            // the outcome.
            PackageOutcome(
                packageId = pkg.id,
                packageCode = pkg.code,
                assumedDriverId = assumedDriver,
                kind = kind,
                receivedDate = receiveDate,
                assumedAtEpochMs = assumeEvt?.createdAtEpochMs,
                deliveredAtEpochMs = delivered?.createdAtEpochMs,
                isHubDelivery = isHubDelivery,
                returnedAtEpochMs = returnedEvt?.createdAtEpochMs,
            )
        }
    }

    /**
     * Decide se o pacote entra no período: chegada no período mantém o resultado; chegada fora dele só
     * entra se a entrega, a custódia ou a devolução aconteceu no período.
     */
    internal fun belongToPeriod(outcome: PackageOutcome, period: FinancialPeriod): PackageOutcome? {
        // Both ends of the period are inclusive.
        val receiveInPeriod = !outcome.receivedDate.isBefore(period.start) &&
            !outcome.receivedDate.isAfter(period.end)
        val deliveredDate = outcome.deliveredAtEpochMs?.let { ms ->
            java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
        }
        val assumedDate = outcome.assumedAtEpochMs?.let { ms ->
            java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
        }
        val returnedDate = outcome.returnedAtEpochMs?.let { ms ->
            java.time.Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
        }
        val deliveredInPeriod = deliveredDate != null &&
            !deliveredDate.isBefore(period.start) &&
            !deliveredDate.isAfter(period.end)
        val assumedInPeriod = assumedDate != null &&
            !assumedDate.isBefore(period.start) &&
            !assumedDate.isAfter(period.end)
        val returnedInPeriod = returnedDate != null &&
            !returnedDate.isBefore(period.start) &&
            !returnedDate.isAfter(period.end)

        // Chegada em outro período: entrega no período conta como sucesso; custódia ou devolução no
        // período mantém o sucesso/insucesso; só a custódia no período, com outro resultado, vira pendente.
        if (!receiveInPeriod) {
            // Branch order matters. A delivery inside the period forces SUCCESS even if
            // classification said otherwise, for example a package received last period and
            // delivered on day 2 of this one.
            return when {
                deliveredInPeriod -> outcome.copy(kind = PackageOutcomeKind.SUCCESS)
                // A failure whose return happened inside the period stays attributed here.
                returnedInPeriod && outcome.kind == PackageOutcomeKind.FAILURE -> outcome
                // Custody inside the period keeps a SUCCESS (even one delivered outside the
                // period), or a FAILURE whose return is also inside the period.
                assumedInPeriod && (
                    outcome.kind == PackageOutcomeKind.SUCCESS ||
                        (
                            outcome.kind == PackageOutcomeKind.FAILURE &&
                                returnedInPeriod
                            )
                    ) -> outcome
                // Any other custody inside the period, such as IN_ANALYSIS or a FAILURE without a
                // return here, is shown as PENDING.
                assumedInPeriod -> outcome.copy(kind = PackageOutcomeKind.PENDING)
                else -> null
            }
        }

        // A package received within the period keeps its kind whatever the dates of its later
        // events.
        return outcome
    }

    private fun epochMsToLocalDate(epochMs: Long): LocalDate =
        java.time.Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate()

    /**
     * The metadata driver id wins, and the event's actor is used only when the metadata gives none
     * and the actor id is not blank.
     */
    internal fun resolveDeliveryDriverId(deliveryEvt: PackageEventEntity): String? {
        return parseDriverIdFromMeta(deliveryEvt.metadataJson)
            ?: deliveryEvt.actorUserId.takeIf { id -> id.isNotBlank() }
    }

    internal fun resolveAssumedDriverId(assumedEvt: PackageEventEntity?, deliveryEvt: PackageEventEntity?): String? {
        // Metadata on the custody event wins outright.
        parseDriverIdFromMeta(assumedEvt?.metadataJson)?.let { return it }
        val source = parseSourceFromMeta(assumedEvt?.metadataJson)
        // The actor of a custody event is skipped when its source is GERENCIA_MANUAL (ignoring
        // case); a missing source does not skip it.
        if (assumedEvt != null &&
            !source.equals("GERENCIA_MANUAL", ignoreCase = true)
        ) {
            assumedEvt.actorUserId.takeIf { id -> id.isNotBlank() }?.let { return it }
        }
        // When the custody event gives no driver, the delivery event's attribution is used; it is
        // null if both are absent.
        return deliveryEvt?.let { resolveDeliveryDriverId(it) }
    }

    /**
     * Scans the raw JSON text with regexes rather than parsing it. `targetDriverId` is preferred
     * over `driverId`, the first match anywhere in the text is used, and the capture stops at the
     * next double quote.
     */
    private fun parseDriverIdFromMeta(json: String?): String? {
        if (json.isNullOrBlank()) return null
        Regex(""""targetDriverId"\s*:\s*"([^"]+)"""").find(json)?.groupValues?.getOrNull(1)
            ?.takeIf { it.isNotBlank() }?.let { return it }
        return Regex(""""driverId"\s*:\s*"([^"]+)"""").find(json)?.groupValues?.getOrNull(1)
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Same text scan for `source`; unlike the driver id, a match is returned as is.
     */
    private fun parseSourceFromMeta(json: String?): String? {
        if (json.isNullOrBlank()) return null
        return Regex(""""source"\s*:\s*"([^"]+)"""").find(json)?.groupValues?.getOrNull(1)
    }

    /** Soma dos créditos de entrega informados, nunca negativa. */
    internal fun resolveGrossCents(earningEntries: List<LedgerEntryEntity>): Long =
        earningEntries.sumOf { it.amountCents }.coerceAtLeast(0L)

    /** Soma das reservas de PNR informadas, limitada entre zero e o bruto. */
    internal fun resolveReserveCents(reserveEntries: List<LedgerEntryEntity>, grossCents: Long): Long =
        reserveEntries
            .sumOf { it.amountCents }
            .coerceAtLeast(0L)
            .coerceAtMost(grossCents.coerceAtLeast(0L))

    /**
     * A driver is any non-blank id that either has an attributed outcome or appears in the period
     * ledger. Ids are deduplicated in first-seen order, and the result is finally sorted by unpaid
     * amount, highest first.
     */
    private fun buildDriverStats(
        config: AgencyPayConfig,
        outcomes: List<PackageOutcome>,
        periodLedger: List<LedgerEntryEntity>,
        allLedger: List<LedgerEntryEntity>,
        periodStartMs: Long,
        driverNames: Map<String, String>,
        driverPixKeys: Map<String, String>,
        bonusActive: Boolean,
    ): List<DriverPeriodStats> {
        val driverIds = (outcomes.mapNotNull { it.assumedDriverId } + periodLedger.map { it.driverId })
            .filter { it.isNotBlank() }
            .distinct()

        return driverIds.map { driverId ->
            val driverOutcomes = outcomes.filter { it.assumedDriverId == driverId && !it.isHubDelivery }
            val driverEarnings = periodLedger.filter { it.driverId == driverId && it.entryType == "DELIVERY_EARNING" }
            val driverReserves = periodLedger.filter { it.driverId == driverId && it.entryType == "PNR_RESERVE" }
            val successFromEarnings = driverEarnings.map { it.packageId }.toSet()
            val successFromOutcomes = driverOutcomes
                .filter { it.kind == PackageOutcomeKind.SUCCESS }
                .map { it.packageId }
                .toSet()
            val successIds = successFromOutcomes + successFromEarnings
            val totalCount = (driverOutcomes.map { it.packageId }.toSet() + successIds).size
            val entregues = successIds.size
            // Counts only ledger-credited packages, exposed as `ledgerDeliveryCount`, while
            // `entregues` also includes outcome-only successes.
            val delivered = successFromEarnings.size
            val insucessos = driverOutcomes.count {
                it.kind == PackageOutcomeKind.FAILURE && it.packageId !in successIds
            }
            // In-analysis packages are counted as pending at driver level.
            val pendentes = driverOutcomes.count {
                (it.kind == PackageOutcomeKind.PENDING || it.kind == PackageOutcomeKind.IN_ANALYSIS) &&
                    it.packageId !in successIds
            }
            val successPermille = (entregues + insucessos).takeIf { it > 0 }?.let { total ->
                (entregues * 1000) / total
            } ?: 0

            val driverLedger = periodLedger.filter { it.driverId == driverId }
            val grossCents = resolveGrossCents(driverEarnings)
            val reserveCents = resolveReserveCents(driverReserves, grossCents)
            val availableBeforeDebitCents = grossCents
            // PNR debits are summed without a floor.
            val debitCents = driverLedger
                .filter { it.entryType == "PNR_DEBIT" }
                .sumOf { it.amountCents }
            val paymentEntries = driverLedger.filter { it.entryType == "DRIVER_PAYMENT" }
            val paidCents = paymentEntries
                .sumOf { it.amountCents }
                .coerceAtLeast(0L)
            // Momento do pagamento mais recente do motorista no período.
            val lastPaidAtMs = paymentEntries.maxOfOrNull { it.createdAtEpochMs }
            // Método de pagamento gravado no packageCode do lançamento mais recente; vazio se não houver.
            val paymentMethod = paymentEntries
                .maxByOrNull { it.createdAtEpochMs }
                ?.packageCode
                ?.let { DriverPaymentMethod.parseFromPackageCode(it) }
                ?: ""
            // The opening PNR balance comes from the whole ledger before the period: reserves
            // minus debits, floored at zero. For example, 5000 reserved and 2000 debited earlier
            // give 3000.
            val carryoverCents = allLedger
                .filter { it.driverId == driverId && it.createdAtEpochMs < periodStartMs }
                .let { older ->
                    val reserved = older.filter { it.entryType == "PNR_RESERVE" }.sumOf { it.amountCents }
                    val used = older.filter { it.entryType == "PNR_DEBIT" }.sumOf { it.amountCents }
                    (reserved - used).coerceAtLeast(0L)
                }

            // Example: a carryover of 3000 plus a reserve of 1000 gives 4000 available. A debit of
            // 5000 consumes all 4000, leaves a deficit of 1000 and a closing balance of 0.
            val pnrAvailableCents = carryoverCents + reserveCents
            val pnrConsumedCents = minOf(pnrAvailableCents, debitCents)
            val pnrUnpaidCents = (debitCents - pnrAvailableCents).coerceAtLeast(0L)
            val pnrBalanceLeftCents = (pnrAvailableCents - pnrConsumedCents).coerceAtLeast(0L)
            // Continuing the example with a gross of 20000, the net is 20000 − 1000 − 1000 =
            // 18000, and after paying 15000 the unpaid amount is 3000.
            val netCents = availableBeforeDebitCents - reserveCents - pnrUnpaidCents
            val unpaidCents = (netCents - paidCents).coerceAtLeast(0L)
            val baseCents = config.mlBaseCents * entregues.toLong()
            // The bonus uses the agency-wide flag, so a driver below target still earns it when
            // the agency meets it.
            val bonusCents = if (bonusActive) config.bonusPerDeliveryCents * entregues.toLong() else 0L

            // Cadência pelo horário da entrega registrado no outcome; sem ele, usa o lançamento de
            // crédito mais recente do pacote no ledger.
            val deliveryEpochs = driverOutcomes
                .filter { it.kind == PackageOutcomeKind.SUCCESS }
                .map { it.packageId }
                .toSet()
                .plus(successFromEarnings)
                .mapNotNull { packageId ->
                    val deliveredMs = driverOutcomes
                        .firstOrNull { it.packageId == packageId }?.deliveredAtEpochMs
                    // The outcome's delivery time is preferred when positive. Otherwise the latest
                    // credit time for that package is used, and packages with neither are left out
                    // of the pace.
                    when {
                        deliveredMs != null && deliveredMs > 0L -> deliveredMs
                        else -> driverEarnings
                            .filter { it.packageId == packageId }
                            .maxOfOrNull { it.createdAtEpochMs }
                            ?.takeIf { ms -> ms > 0L }
                    }
                }
            val pace = computeDeliveryPace(deliveryEpochs)

            // An unknown name falls back to a label built from the first six characters of the id,
            // and a missing PIX key becomes an empty string.
            DriverPeriodStats(
                driverId = driverId,
                driverName = driverNames[driverId] ?: "Motorista ${driverId.take(6)}",
                assignedCount = totalCount,
                deliveredCount = entregues,
                failedCount = insucessos,
                pendingCount = pendentes,
                successRatePermille = successPermille,
                mlRevenueCents = baseCents + bonusCents,
                grossCents = grossCents,
                reserveCents = reserveCents,
                pnrDebitCents = debitCents,
                reserveCoveredByPnrCents = pnrConsumedCents,
                reserveDeficitCents = pnrUnpaidCents,
                netCents = netCents,
                paidCents = paidCents,
                paidAtEpochMs = lastPaidAtMs,
                unpaidCents = unpaidCents,
                pixKey = driverPixKeys[driverId] ?: "",
                activeDeliveryDays = pace.activeDays,
                avgDeliveriesPerDay = pace.avgPerDay,
                avgDeliveriesPerHour = pace.avgPerHour,
                ledgerDeliveryCount = delivered,
                earningGroups = DriverEarningsCalculator.groupByAmount(driverEarnings.map { it.amountCents }),
                reserveGroups = DriverEarningsCalculator.groupByAmount(driverReserves.map { it.amountCents }),
                openingReserveCents = carryoverCents,
                closingReserveCents = pnrBalanceLeftCents,
                paidMethod = paymentMethod,
            )
        }.sortedByDescending { it.unpaidCents }
    }

    /** Velocidade de entrega a partir da baixa (epoch) de cada pacote entregue do motorista. */
    data class DeliveryPace(
        val activeDays: Int,
        val avgPerDay: Double?,
        val avgPerHour: Double?,
    )

    /**
     * Média de entregas por dia de jornada e, onde houver ≥2 baixas no mesmo dia (span ≥15 min), a
     * média por hora sobre o conjunto desses dias. `avgPerDay` é null sem dias; `avgPerHour`, null
     * sem dia elegível.
     */
    internal fun computeDeliveryPace(deliveryEpochMs: List<Long>): DeliveryPace {
        /**
         * Example: day 1 has deliveries at 08:00, 09:00 and 11:00, and day 2 has one at 10:00.
         * That gives 2 active days and 4/2 = 2.0 per day.
         */
        if (deliveryEpochMs.isEmpty()) return DeliveryPace(activeDays = 0, avgPerDay = null, avgPerHour = null)
        val byDay = deliveryEpochMs.groupBy { epochMsToLocalDate(it) }
        val activeDays = byDay.size
        val avgPerDay = deliveryEpochMs.size.toDouble() / activeDays
        var eligibleCount = 0
        var eligibleHours = 0.0
        /**
         * Continuing the example, only day 1 qualifies with a 3 h span, giving 3/3.0 = 1.0 per
         * hour. A day with two deliveries 10 minutes apart is skipped.
         */
        byDay.values.forEach { dayEpochs ->
            if (dayEpochs.size >= 2) {
                val sorted = dayEpochs.sorted()
                val span = sorted.last() - sorted.first()
                if (span >= 15 * 60_000L) {
                    eligibleCount += dayEpochs.size
                    eligibleHours += span / 3_600_000.0
                }
            }
        }
        /**
         * The hourly rate is pooled over all eligible days rather than averaged per day.
         */
        val avgPerHour = if (eligibleHours > 0.0) eligibleCount / eligibleHours else null
        return DeliveryPace(activeDays = activeDays, avgPerDay = avgPerDay, avgPerHour = avgPerHour)
    }
}
