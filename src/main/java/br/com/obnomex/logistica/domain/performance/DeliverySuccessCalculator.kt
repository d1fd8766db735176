package br.com.obnomex.logistica.domain.performance

import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.domain.finance.AgencyFinanceCalculator
import br.com.obnomex.logistica.domain.finance.FinancialPeriod
import br.com.obnomex.logistica.domain.finance.PackageOutcome
import br.com.obnomex.logistica.domain.finance.PackageOutcomeKind
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.ceil

/**
 * Cálculo do DS (taxa de sucesso na entrega) por motorista.
 *
 * DS% = entregas bem-sucedidas / entregas encerradas no período * 100
 *
 * Entregas não encerradas e entregas concluídas no HUB NÃO entram no DS.
 */
object DeliverySuccessCalculator {

    data class ClosedCounts(val success: Int, val failed: Int) {
        val total: Int get() = success + failed
        /**
         * Null, not zero, when nothing closed, so the absence of data is not shown as a 0% DS.
         */
        val dsPercentage: Double? get() = if (total > 0) round3(success * 100.0 / total) else null
    }

    data class DsResult(
        val periodStart: LocalDate,
        val periodEnd: LocalDate,
        val processedUntil: LocalDate,
        val periodLabel: String,
        val totalDeliveries: Int,
        val successfulDeliveries: Int,
        val failedDeliveries: Int,
        val dsPercentage: Double?
    )

    /**
     * DS do período definido por [DeliverySuccessPeriodService] para a data informada.
     *
     * [referenceDate] define o ciclo; [processedUntil] é repassado ao cálculo do período.
     */
    fun getDs(
        driverId: String?,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        referenceDate: LocalDate,
        processedUntil: LocalDate
    ): DsResult {
        val period = DeliverySuccessPeriodService.getPeriod(referenceDate, processedUntil)
        val counts = countClosed(driverId, packages, events, period)
        return DsResult(
            periodStart = period.periodStart,
            periodEnd = period.periodEnd,
            processedUntil = period.processedUntil,
            periodLabel = period.label,
            totalDeliveries = counts.total,
            successfulDeliveries = counts.success,
            failedDeliveries = counts.failed,
            dsPercentage = counts.dsPercentage
        )
    }

    /**
     * Conta encerradas (sucesso/falha) no período, no mesmo motor do Financeiro.
     * [driverId] null = visão agência (todos os motoristas).
     */
    fun countClosed(
        driverId: String?,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        period: DeliverySuccessPeriodService.DsPeriod
    ): ClosedCounts {
        // An inverted period counts nothing instead of classifying packages over an empty range.
        if (period.periodEnd < period.periodStart) return ClosedCounts(0, 0)
        // The period end at 23:59:59 in the São Paulo zone stands in for "now", so the
        // classification does not depend on the real clock and recomputing a past period gives the
        // same result.
        val nowMillis = period.periodEnd
            .atTime(LocalTime.of(23, 59, 59))
            .atZone(DeliverySuccessPeriodService.ZONE_SP)
            .toInstant().toEpochMilli()
        // The DS period is always treated as closed, never as the current or a future one.
        val financialPeriod = FinancialPeriod(
            start = period.periodStart,
            end = period.periodEnd,
            label = period.label,
            isClosed = true, isInAnalysis = false, isFinalized = false
        )
        val classified = AgencyFinanceCalculator.classifyPackages(
            period = financialPeriod,
            nowEpochMs = nowMillis,
            analysisDays = 0,
            packages = packages,
            events = events
        )
        // DS usa o mesmo recorte financeiro do período.
        val closed = classified
            .mapNotNull { AgencyFinanceCalculator.belongToPeriod(it, financialPeriod) }
            .filterNot { it.isHubDelivery }
            .filter {
                it.kind == PackageOutcomeKind.SUCCESS || it.kind == PackageOutcomeKind.FAILURE
            }
            .filter { driverId == null || it.assumedDriverId == driverId }
            // Decisão resolvida por timestamp pode ficar em data posterior ao
            // período; o DS conta pela data da decisão.
            .filter { out ->
                val decision = decisiveDate(out)
                // Outcomes without a decisive date are dropped, and those decided outside the
                // period are excluded even if the financial cut kept them.
                decision != null &&
                    !decision.isBefore(period.periodStart) &&
                    !decision.isAfter(period.periodEnd)
            }
        return ClosedCounts(
            success = closed.count { it.kind == PackageOutcomeKind.SUCCESS },
            failed = closed.count { it.kind == PackageOutcomeKind.FAILURE }
        )
    }

    /**
     * Quantas entregas com sucesso adicionais ainda são necessárias para atingir
     * a DS alvo.
     * Retorna `null` quando a DS alvo não pode ser alcançada (alvo de 100% com falhas já registradas).
     */
    fun calculateRequiredSuccessfulDeliveries(
        successfulDeliveries: Int,
        totalDeliveries: Int,
        targetDs: Double
    ): Int? {
        require(successfulDeliveries >= 0)
        // Negative totals are treated as zero here, so any positive success count with a negative
        // total fails the check.
        require(successfulDeliveries <= totalDeliveries.coerceAtLeast(0))
        require(targetDs > 0.0 && targetDs <= 100.0)

        // With no closed deliveries, one success already gives 100%, which meets any target
        // allowed by the check above.
        if (totalDeliveries == 0) {
            return if (targetDs > 0.0) 1 else 0
        }

        // The 1e-9 tolerance keeps a ratio such as 2/3*100 from falling just under a target of
        // 66.667 by floating-point error and asking for one more delivery.
        if ((successfulDeliveries * 100.0 / totalDeliveries) >= (targetDs - 0.000000001)) {
            return 0
        }

        // With a 100% target the denominator would be zero; adding only successes can never erase
        // a failure, so any failure makes the target unreachable.
        if (targetDs >= 100.0) {
            return if (successfulDeliveries == totalDeliveries) 0 else null
        }

        val targetRatio = targetDs / 100.0
        val numerator = (totalDeliveries * targetRatio) - successfulDeliveries
        val denominator = 1.0 - targetRatio
        if (denominator <= 0.0) return null

        // Solves (s + x) / (t + x) >= r for x: x = (t*r - s) / (1 - r). Example: s=8, t=10, target
        // 90% gives (9 - 8) / 0.1 = 10, and 18/20 = 90%. The 1e-9 keeps an exact integer result
        // from rounding up by one.
        return ceil(numerator / denominator - 0.000000001)
            .toInt()
            .coerceAtLeast(0)
    }

    /**
     * Projeta uma nova DS após acrescentar somente entregas com sucesso
     * ao total já conhecido.
     */
    fun projectWithAdditionalSuccesses(
        successfulDeliveries: Int,
        totalDeliveries: Int,
        additionalSuccesses: Int
    ): Double? {
        require(additionalSuccesses >= 0)

        val projectedTotal = totalDeliveries + additionalSuccesses
        // Null when nothing would be counted, matching ClosedCounts.dsPercentage for an empty
        // total.
        if (projectedTotal <= 0) return null

        return round3(
            ((successfulDeliveries + additionalSuccesses) * 100.0) / projectedTotal
        )
    }

    /** Projeção da virada do mês. */
    data class MonthRolloverProjection(
        val currentDs: Double?,
        val dsAfterRollover: Double?,
        val leavingTotal: Int,
        val leavingSuccess: Int,
        val leavingFailed: Int,
        val deltaPercentage: Double?,
        val leavingMonthLabel: String
    )

    /**
     * Impacto da próxima virada na visão do motorista: o trecho do mês mais antigo
     * da janela deixa de contar. Usa o mesmo motor/critérios da DS atual.
     */
    fun projectMonthRollover(
        driverId: String?,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        referenceDate: LocalDate,
        processedUntil: LocalDate
    ): MonthRolloverProjection {
        val period = DeliverySuccessPeriodService.getPeriod(referenceDate, processedUntil)
        val current = countClosed(driverId, packages, events, period)

        // Saem os dias desde o início do mês mais antigo até o dia anterior a
        // (início do mês atual - 1 mês), limitado ao fim do período atual.
        val prevEnd = period.currentMonthStart.minusMonths(1).minusDays(1)
        /**
         * Caps the leaving range at the period end when the period ends before the month that
         * leaves.
         */
        val leavingEnd = if (prevEnd >= period.periodEnd) period.periodEnd else prevEnd
        /**
         * An empty leaving range counts nothing, which avoids calling countClosed with an inverted
         * period.
         */
        val leaving = if (leavingEnd < period.oldestMonthStart) {
            ClosedCounts(0, 0)
        } else {
            countClosed(
                driverId, packages, events,
                period.copy(
                    periodStart = period.oldestMonthStart,
                    periodEnd = leavingEnd,
                    label = "leaving"
                )
            )
        }

        /**
         * The subtraction assumes the leaving counts are a subset of the current ones; the clamp
         * at zero keeps any outcome counted only in the sub-period from producing negative counts.
         */
        val withoutLeaving = ClosedCounts(
            success = (current.success - leaving.success).coerceAtLeast(0),
            failed = (current.failed - leaving.failed).coerceAtLeast(0)
        )
        /**
         * Month label in pt-BR, for example "jan./25"-style abbreviations depend on the JDK locale
         * data.
         */
        val monthFormatter = DateTimeFormatter.ofPattern("MMM/yy", Locale("pt", "BR"))
        return MonthRolloverProjection(
            currentDs = current.dsPercentage,
            dsAfterRollover = withoutLeaving.dsPercentage,
            leavingTotal = leaving.total,
            leavingSuccess = leaving.success,
            leavingFailed = leaving.failed,
            // Variação calculada sobre os valores já arredondados.
            deltaPercentage =
                if (current.dsPercentage != null && withoutLeaving.dsPercentage != null) {
                    // Both values are already rounded to 3 decimals, so the delta can differ in
                    // the last digit from the delta of the raw ratios.
                    round3(withoutLeaving.dsPercentage!! - current.dsPercentage!!)
                } else null,
            leavingMonthLabel = period.oldestMonthStart.format(monthFormatter)
        )
    }

    /** Snapshot diário da DS de um motorista (ou da agência). */
    data class DailyDsSnapshot(
        val date: LocalDate,
        val driverId: String?,
        val periodStart: LocalDate,
        val periodEnd: LocalDate,
        val totalDeliveries: Int,
        val successfulDeliveries: Int,
        val failedDeliveries: Int,
        val dsPercentage: Double?
    )

    /** Monta snapshots diários (um por dia, calculado isoladamente no próprio dia). */
    fun buildDailySnapshots(
        driverId: String?,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        fromInclusive: LocalDate,
        toInclusive: LocalDate
    ): List<DailyDsSnapshot> {
        if (toInclusive < fromInclusive) return emptyList()
        val snapshots = mutableListOf<DailyDsSnapshot>()
        var day = fromInclusive
        while (!day.isAfter(toInclusive)) {
            // Each day uses itself as both reference date and processed-until, so a snapshot never
            // includes data processed after that day.
            val result = getDs(driverId, packages, events, referenceDate = day, processedUntil = day)
            snapshots += DailyDsSnapshot(
                date = day,
                driverId = driverId,
                periodStart = result.periodStart,
                periodEnd = result.periodEnd,
                totalDeliveries = result.totalDeliveries,
                successfulDeliveries = result.successfulDeliveries,
                failedDeliveries = result.failedDeliveries,
                dsPercentage = result.dsPercentage
            )
            day = day.plusDays(1)
        }
        return snapshots
    }

    fun decisiveDate(o: PackageOutcome): LocalDate? {
        // Sucesso/falha contam pela data do timestamp decisivo (entrega ou
        // devolução); sem ele, pela data de recebimento.
        o.deliveredAtEpochMs?.takeIf { o.kind == PackageOutcomeKind.SUCCESS }?.let {
            return Instant.ofEpochMilli(it).atZone(DeliverySuccessPeriodService.ZONE_SP).toLocalDate()
        }
        o.returnedAtEpochMs?.takeIf { o.kind == PackageOutcomeKind.FAILURE }?.let {
            return Instant.ofEpochMilli(it).atZone(DeliverySuccessPeriodService.ZONE_SP).toLocalDate()
        }
        // Without a matching timestamp the received date decides; other kinds get null and are
        // filtered out by the callers.
        return if (o.kind == PackageOutcomeKind.SUCCESS || o.kind == PackageOutcomeKind.FAILURE) {
            o.receivedDate
        } else null
    }

    /**
     * Lista os desfechos encerrados do período (mesma regra de [countClosed]).
     */
    fun listClosedOutcomes(
        driverId: String?,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        period: DeliverySuccessPeriodService.DsPeriod
    ): List<PackageOutcome> {
        // Keeps the same filters as countClosed so the listed outcomes match the counts; a change
        // in one must be repeated in the other.
        if (period.periodEnd < period.periodStart) return emptyList()
        val nowMillis = period.periodEnd
            .atTime(LocalTime.of(23, 59, 59))
            .atZone(DeliverySuccessPeriodService.ZONE_SP)
            .toInstant().toEpochMilli()
        val financialPeriod = FinancialPeriod(
            start = period.periodStart,
            end = period.periodEnd,
            label = period.label,
            isClosed = true, isInAnalysis = false, isFinalized = false
        )
        val classified = AgencyFinanceCalculator.classifyPackages(
            period = financialPeriod, nowEpochMs = nowMillis, analysisDays = 0,
            packages = packages, events = events
        )
        return classified
            .mapNotNull { AgencyFinanceCalculator.belongToPeriod(it, financialPeriod) }
            .filterNot { it.isHubDelivery }
            .filter { it.kind == PackageOutcomeKind.SUCCESS || it.kind == PackageOutcomeKind.FAILURE }
            .filter { driverId == null || it.assumedDriverId == driverId }
            .filter { out ->
                val decision = decisiveDate(out)
                decision != null &&
                    !decision.isBefore(period.periodStart) && !decision.isAfter(period.periodEnd)
            }
    }

    /**
     * Rounds to 3 decimals, e.g. 2/3*100 = 66.6666... becomes 66.667.
     */
    private fun round3(v: Double): Double = kotlin.math.round(v * 1000.0) / 1000.0
}
