/*
 * Holds one pay period's date range, label and status flags. It also has helpers that turn
 * percentages into permille integers (tenths of a percent) and back, for parsing and display.
 */
package br.com.obnomex.logistica.domain.finance

import java.time.LocalDate

data class FinancialPeriod(
    val start: LocalDate,
    val end: LocalDate,
    val label: String,
    val isClosed: Boolean,
    val isInAnalysis: Boolean,
    val isFinalized: Boolean,
    /** QUINZENA | MENSAL — espelha [PeriodType] */
    val periodType: String = PayRules.DEFAULT_PERIOD_TYPE,
) {
    /**
     * Negative analysisDays count as zero, so the release date is then the end date.
     */
    fun releaseDate(analysisDays: Int): LocalDate =
        end.plusDays(analysisDays.coerceAtLeast(0).toLong())
}

fun formatRatePermille(permille: Int): String {
    val whole = permille / 10
    val decimal = permille % 10
    return "$whole,$decimal%"
}

/**
 * Parse de percentual para "permille" (x10 = p.ex. 3,0% => 30).
 */
fun parsePercentToPermille(text: String): Int? {
    val cleaned = text.trim()
        .replace("%", "")
        .replace(" ", "")
        .replace(",", ".")
    val value = cleaned.toDoubleOrNull() ?: return null
    if (value < 0.0 || value > 100.0) return null
    // Truncates rather than rounds, so "2,55%" yields 25.
    return (value * 10).toInt()
}

fun permilleToPercentText(permille: Int): String {
    return "${permille / 10},${permille % 10}"
}
