/*
 * Works out which pay period holds a given instant in São Paulo local time, and which period came
 * before it. resolve clamps the start day and picks a monthly or fortnightly splitter by
 * normalized type. resolvePrevious reruns that splitter on the day before the current start. Both
 * hand the range to withFlags, which sets the status flags against today and builds a Portuguese
 * label.
 */
package br.com.obnomex.logistica.domain.finance

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object FinancialPeriodResolver {
    private val zone = ZoneId.of("America/Sao_Paulo")
    /**
     * The empty first entry lets monthValue 1–12 index the names directly.
     */
    private val monthsPt = listOf(
        "", "janeiro", "fevereiro", "março", "abril", "maio", "junho",
        "julho", "agosto", "setembro", "outubro", "novembro", "dezembro",
    )

    fun resolve(
        nowEpochMs: Long = System.currentTimeMillis(),
        analysisDays: Int = PayRules.DEFAULT_ANALYSIS_DAYS,
        periodType: String = PayRules.DEFAULT_PERIOD_TYPE,
        periodStartDay: Int = PayRules.DEFAULT_PERIOD_START_DAY,
    ): FinancialPeriod {
        val today = Instant.ofEpochMilli(nowEpochMs).atZone(zone).toLocalDate()
        // Capping at 28 keeps the start day valid in every month, February included.
        val startDay = periodStartDay.coerceIn(1, 28)
        val normalized = PeriodType.normalize(periodType)
        val (start, end) = when (normalized) {
            PeriodType.MENSAL -> resolveMonthly(today, startDay)
            else -> resolveBiweekly(today, startDay)
        }
        return withFlags(start, end, today, analysisDays, normalized)
    }

    fun resolvePrevious(
        nowEpochMs: Long = System.currentTimeMillis(),
        analysisDays: Int = PayRules.DEFAULT_ANALYSIS_DAYS,
        periodType: String = PayRules.DEFAULT_PERIOD_TYPE,
        periodStartDay: Int = PayRules.DEFAULT_PERIOD_START_DAY,
    ): FinancialPeriod {
        val today = Instant.ofEpochMilli(nowEpochMs).atZone(zone).toLocalDate()
        val current = resolve(nowEpochMs, analysisDays, periodType, periodStartDay)
        // The day before the current start lies in the preceding period, so splitting it yields
        // that period. The flags are still measured against the real today.
        val lastDayOfPrevious = current.start.minusDays(1)
        val startDay = periodStartDay.coerceIn(1, 28)
        val normalized = PeriodType.normalize(periodType)
        val (start, end) = when (normalized) {
            PeriodType.MENSAL -> resolveMonthly(lastDayOfPrevious, startDay)
            else -> resolveBiweekly(lastDayOfPrevious, startDay)
        }
        return withFlags(start, end, today, analysisDays, normalized)
    }

    private fun withFlags(start: LocalDate, end: LocalDate, today: LocalDate, analysisDays: Int, type: String): FinancialPeriod {
        val label = buildLabel(type, start, end)
        val isClosed = today.isAfter(end)
        val releaseDate = end.plusDays(analysisDays.coerceAtLeast(0).toLong())
        // Example: end on the 15th with 3 analysis days. The 16th–18th are in analysis and the
        // 19th onward is finalized. Up to the 15th all three flags are false.
        val inAnalysis = isClosed && !today.isAfter(releaseDate)
        val finalized = today.isAfter(releaseDate)
        return FinancialPeriod(
            start = start,
            end = end,
            label = label,
            isClosed = isClosed,
            isInAnalysis = inAnalysis,
            isFinalized = finalized,
            periodType = type,
        )
    }

    /**
     * Start day 1 splits the month into 1–15 and 16–end. Any other start day gives a 15-day first
     * half, and a second half that runs to the day before next month's start day.
     */
    private fun resolveBiweekly(today: LocalDate, startDay: Int): Pair<LocalDate, LocalDate> {
        if (startDay == 1) {
            return if (today.dayOfMonth <= 15) {
                // Quinzena 1: dias 1-15
                val start = LocalDate.of(today.year, today.month, 1)
                val end = LocalDate.of(today.year, today.month, 15)
                start to end
            } else {
                // Quinzena 2: dias 16-último dia do mês
                val start = LocalDate.of(today.year, today.month, 16)
                val end = LocalDate.of(today.year, today.month, today.lengthOfMonth())
                start to end
            }
        }

        val safeStartDay = startDay.coerceAtMost(today.lengthOfMonth())
        val firstStart = LocalDate.of(today.year, today.month, safeStartDay)
        val firstEnd = firstStart.plusDays(14)
        val secondStart = firstEnd.plusDays(1)
        // Example, start day 10 in March: first half 10–24 March, second half 25 March–9 April.
        val secondEnd = firstStart.plusMonths(1)
            .withDayOfMonth(startDay.coerceAtMost(firstStart.plusMonths(1).lengthOfMonth()))
            .minusDays(1)

        return when {
            !today.isBefore(firstStart) && !today.isAfter(firstEnd) -> firstStart to firstEnd
            !today.isBefore(secondStart) && !today.isAfter(secondEnd) -> secondStart to secondEnd
            // Dates before this month's start day belong to last month's cycle. Example, start day
            // 10 and today 5 March: the halves are 10–24 February and 25 February–9 March, so the
            // second is chosen.
            today.isBefore(firstStart) -> {
                val prevFirstStart = firstStart.minusMonths(1).withDayOfMonth(startDay.coerceAtMost(firstStart.minusMonths(1).lengthOfMonth()))
                val prevFirstEnd = prevFirstStart.plusDays(14)
                val prevSecondStart = prevFirstEnd.plusDays(1)
                val prevSecondEnd = firstStart.minusDays(1)
                if (!today.isBefore(prevSecondStart)) prevSecondStart to prevSecondEnd else prevFirstStart to prevFirstEnd
            }
            else -> secondStart to secondEnd
        }
    }

    /**
     * A month runs from the start day to the day before next month's start day, with the start day
     * capped at each month's length.
     */
    private fun resolveMonthly(today: LocalDate, startDay: Int): Pair<LocalDate, LocalDate> {
        val safe = startDay.coerceAtMost(today.lengthOfMonth())
        val thisMonthStart = LocalDate.of(today.year, today.month, safe)
        if (!today.isBefore(thisMonthStart)) {
            val nextMonth = thisMonthStart.plusMonths(1)
            val nextSafe = startDay.coerceAtMost(nextMonth.lengthOfMonth())
            val nextMonthStart = nextMonth.withDayOfMonth(nextSafe)
            return thisMonthStart to nextMonthStart.minusDays(1)
        }
        // Example, start day 5: 3 April is before 5 April, giving 5 March–4 April. 20 April takes
        // the branch above and gives 5 April–4 May.
        val prevMonth = thisMonthStart.minusMonths(1)
        val prevSafe = startDay.coerceAtMost(prevMonth.lengthOfMonth())
        val prevMonthStart = prevMonth.withDayOfMonth(prevSafe)
        val prevDayEnd = thisMonthStart.minusDays(1)
        return prevMonthStart to prevDayEnd
    }

    private fun buildLabel(type: String, start: LocalDate, end: LocalDate): String {
        // Only the start month is named, so 25 March–9 April reads "25–09 de março".
        val dates = "${start.dayOfMonth.toString().padStart(2, '0')}–${end.dayOfMonth.toString().padStart(2, '0')} de ${monthsPt[start.monthValue]}"
        return when (type) {
            PeriodType.MENSAL -> "Mensal · $dates"
            else -> "Quinzena · $dates"
        }
    }
}
