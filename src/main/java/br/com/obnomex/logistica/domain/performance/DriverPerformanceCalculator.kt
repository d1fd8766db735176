package br.com.obnomex.logistica.domain.performance

import br.com.obnomex.logistica.data.local.entity.PackageEntity
import br.com.obnomex.logistica.data.local.entity.PackageEventEntity
import br.com.obnomex.logistica.data.remote.DriverPerformanceDto
import br.com.obnomex.logistica.domain.finance.AgencyFinanceCalculator
import br.com.obnomex.logistica.domain.finance.PackageOutcomeKind
import java.time.LocalDate

/**
 * Calcula a [DriverPerformanceSnapshot] do entregador.
 *
 *  - **DS + gráfico de 7 dias** usam o [DeliverySuccessCalculator] (janela de
 *    3 meses até o dia fechado mais recente).
 *  - **Ritmo** (pacotes/h) vem do [AgencyFinanceCalculator.computeDeliveryPace].
 */
object DriverPerformanceCalculator {

    /**
     * Mapeia a resposta da API para a UI. Cada entrada do gráfico vira um
     * [DayDeliveries] com `date` parseada do ISO recebido.
     *
     * Tolerância: uma `date` malformada/vazia não derruba o snapshot nem
     * descarta a linha; cai para o "hoje" em São Paulo.
     */
    fun fromDto(dto: DriverPerformanceDto): DriverPerformanceSnapshot {
        // Order and count of entries follow the API list as received; nothing is sorted,
        // deduplicated or trimmed to 7 here.
        val days = dto.last7Days.map { e ->
            val date = runCatching { LocalDate.parse(e.date) }
                .getOrElse { DeliverySuccessPeriodService.todaySaoPaulo() }
            DayDeliveries(date = date, deliveredPackages = e.deliveredPackages)
        }
        // A null monthRollover in the response stays null, while compute always fills it in.
        val rollover = dto.monthRollover?.let {
            MonthRolloverUi(
                currentDs = it.currentDs,
                dsAfterRollover = it.dsAfterRollover,
                leavingTotal = it.leavingTotal,
                leavingSuccess = it.leavingSuccess,
                leavingFailed = it.leavingFailed,
                deltaPercentage = it.deltaPercentage,
                leavingMonthLabel = it.leavingMonthLabel,
            )
        }
        // Values pass through untouched, with no rounding, unlike compute, which rounds to one
        // decimal place.
        return DriverPerformanceSnapshot(
            periodDays = dto.periodDays,
            periodStart = dto.periodStart,
            periodEnd = dto.periodEnd,
            // Rótulo vazio cai no rótulo padrão — sem a UI exibir um período em branco.
            periodLabel = dto.periodLabel.ifBlank { "3 meses de competência" },
            processedUntil = dto.processedUntil,
            successRatePercent = dto.successRate,
            deliveredPackages = dto.deliveredPackages,
            failedPackages = dto.failedPackages,
            packagesPerHour = dto.packagesPerHour,
            averagePackagesPerActiveDay = dto.averagePackagesPerActiveDay,
            activeDays = dto.activeDays,
            last7Days = days,
            monthRollover = rollover,
        )
    }

    /**
     * Builds the same snapshot locally from stored packages and events, with "today" taken in São
     * Paulo from nowEpochMs.
     */
    fun compute(
        driverId: String,
        packages: List<PackageEntity>,
        events: List<PackageEventEntity>,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): DriverPerformanceSnapshot {
        // Referências: hoje (SP) e o último dia completo processado.
        val today = DeliverySuccessPeriodService.todaySaoPaulo(nowEpochMs)
        // By default the last closed day is yesterday, so today's partial activity never counts
        // toward DS.
        val processedUntil = DeliverySuccessPeriodService.defaultProcessedUntil(today)

        // The DS totals and the outcome list both use today and processedUntil, so the rate and
        // the chart cover the same closed days.
        val ds = DeliverySuccessCalculator.getDs(driverId, packages, events, today, processedUntil)
        val period = DeliverySuccessPeriodService.getPeriod(today, processedUntil)

        // Outcomes fechados do período: usados no gráfico (entregue por dia) e no ritmo.
        val outcomes = DeliverySuccessCalculator.listClosedOutcomes(
            driverId, packages, events, period,
        )

        // Último dia fechado = fim da janela do gráfico.
        val reference = if (processedUntil < today) processedUntil else today
        // Gráfico: 7 dias [reference-6 .. reference]; dias sem sucesso valem 0.
        val start = reference.minusDays(6)
        // Example: reference 2024-05-16 gives 2024-05-10 through 2024-05-16, always 7 entries in
        // ascending order, because start plus 6 equals reference.
        val last7Days = (0..6)
            .map { offset ->
                val date = start.plusDays(offset.toLong())
                // This branch can never be taken, because no offset goes past reference; the same
                // applies to the filter below.
                val count = if (date > reference) {
                    0 // dia futuro
                } else {
                    // Only successes count; a failure on the same day leaves that bar unchanged.
                    outcomes.count { o ->
                        o.kind == PackageOutcomeKind.SUCCESS &&
                            DeliverySuccessCalculator.decisiveDate(o) == date
                    }
                }
                DayDeliveries(date = date, deliveredPackages = count)
            }
            .filterNot { it.date.isAfter(reference) } // omite futuros
        // Successes without a deliveredAtEpochMs are left out of the pace calculation but still
        // count in the chart and the DS.
        val pace = AgencyFinanceCalculator.computeDeliveryPace(
            outcomes.filter { it.kind == PackageOutcomeKind.SUCCESS }
                .mapNotNull { it.deliveredAtEpochMs },
        )
        // The projection comes from packages and events, not from outcomes, so it works out its
        // own window from today and processedUntil.
        val rollover = DeliverySuccessCalculator.projectMonthRollover(
            driverId, packages, events, today, processedUntil,
        )

        // periodDays is inclusive: a period from 2024-03-01 to 2024-05-16 gives 77 days.
        return DriverPerformanceSnapshot(
            periodDays = (ds.periodEnd.toEpochDay() - ds.periodStart.toEpochDay()).toInt() + 1,
            periodStart = ds.periodStart.toString(),
            periodEnd = ds.periodEnd.toString(),
            periodLabel = ds.periodLabel,
            processedUntil = ds.processedUntil.toString(),
            successRatePercent = ds.dsPercentage?.let { round1(it) },
            deliveredPackages = ds.successfulDeliveries,
            failedPackages = ds.failedDeliveries,
            packagesPerHour = pace.avgPerHour?.let { round1(it) },
            averagePackagesPerActiveDay = pace.avgPerDay?.let { round1(it) },
            activeDays = pace.activeDays,
            last7Days = last7Days,
            monthRollover = MonthRolloverUi(
                currentDs = rollover.currentDs,
                dsAfterRollover = rollover.dsAfterRollover,
                leavingTotal = rollover.leavingTotal,
                leavingSuccess = rollover.leavingSuccess,
                leavingFailed = rollover.leavingFailed,
                deltaPercentage = rollover.deltaPercentage,
                leavingMonthLabel = rollover.leavingMonthLabel,
            ),
        )
    }

    /**
     * Rounds half up: 87.25 becomes 87.3 and -0.05 becomes -0.0. A null input stays null through
     * the call sites' let.
     */
    private fun round1(v: Double): Double = kotlin.math.round(v * 10.0) / 10.0
}
