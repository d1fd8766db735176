package br.com.obnomex.logistica.domain.performance

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Calcula o período de Taxa de Sucesso (DS) por data de referência.
 *
 * Janela fixa de 3 meses de competência até o último dia completo processado:
 *
 *  - `currentMonthStart`  → `referenceDate.withDayOfMonth(1)`,
 *  - `oldestMonthStart`   → `currentMonthStart − 2 meses`,
 *  - `periodStart`        → `oldestMonthStart` (1º dia do mês mais antigo),
 *  - `periodEnd`          → `min(processedUntil, referenceDate)`.
 */
object DeliverySuccessPeriodService {

    /** Fuso de São Paulo. */
    val ZONE_SP: ZoneId = ZoneId.of("America/Sao_Paulo")

    /**
     * Construção pura do período a partir das duas datas recebidas.
     *
     * @param referenceDate   "hoje" da competência vigente.
     * @param processedUntil último dia completo processado; limita o fim do período.
     */
    fun getPeriod(referenceDate: LocalDate, processedUntil: LocalDate): DsPeriod {
        // End is the earlier of the two dates, so a processedUntil after referenceDate never
        // extends the period past "today".
        val periodEnd = if (processedUntil <= referenceDate) processedUntil else referenceDate

        // Example: referenceDate 2024-05-17 gives currentMonthStart 2024-05-01, oldestMonthStart
        // 2024-03-01.
        val currentMonthStart = referenceDate.withDayOfMonth(1)
        // Competência fixa de 3 meses: o mês mais antigo está sempre a 2 do atual.
        val oldestMonthStart = currentMonthStart.minusMonths(2)
        // The start has no link to processedUntil, so the window always opens on the first day of
        // the oldest month, even early in the current month.
        val periodStart = oldestMonthStart

        // Example: oldest 2024-03-01, current 2024-05-01, end 2024-05-16 gives "mar./24–mai./24
        // (até 16/05)"; the month abbreviations come from the pt-BR locale.
        val label = formatLabel(oldestMonthStart, currentMonthStart, periodEnd)

        return DsPeriod(
            referenceDate = referenceDate,
            processedUntil = processedUntil,
            periodStart = periodStart,
            periodEnd = periodEnd,
            oldestMonthStart = oldestMonthStart,
            currentMonthStart = currentMonthStart,
            label = label,
        )
    }

    /**
     * Default do [DsPeriod.processedUntil]: o dia anterior ao `referenceDate`.
     */
    fun defaultProcessedUntil(referenceDate: LocalDate): LocalDate =
        referenceDate.minusDays(1)

    /**
     * Data de "hoje" no fuso de São Paulo para o instante [nowEpochMs]
     * (padrão: relógio do sistema).
     */
    fun todaySaoPaulo(nowEpochMs: Long = System.currentTimeMillis()): LocalDate =
        Instant.ofEpochMilli(nowEpochMs).atZone(ZONE_SP).toLocalDate()

    /** Rótulo "MMM/yy–MMM/yy (até dd/MM)". */
    private fun formatLabel(oldest: LocalDate, current: LocalDate, end: LocalDate): String {
        // The pt-BR locale fixes the month abbreviations, so the label does not change with the
        // device's locale.
        val m = DateTimeFormatter.ofPattern("MMM/yy", Locale("pt", "BR"))
        val d = DateTimeFormatter.ofPattern("dd/MM", Locale("pt", "BR"))
        return "${oldest.format(m)}–${current.format(m)} (até ${end.format(d)})"
    }

    /**
     * Janela de competência usada na apuração:
     *
     *  - [referenceDate]      → data de referência,
     *  - [processedUntil]     → último dia completo processado,
     *  - [oldestMonthStart]   → `currentMonth − 2` (mais antigo dos 3 meses),
     *  - [currentMonthStart]  → `referenceDate.withDayOfMonth(1)`,
     *  - [periodStart]        → `oldestMonthStart` (1º dia do mês mais antigo),
     *  - [periodEnd]          → `min(processedUntil, referenceDate)`,
     *  - [label]              → "MMM/yy–MMM/yy (até dd/MM)" formatado.
     */
    data class DsPeriod(
        val referenceDate: LocalDate,
        val processedUntil: LocalDate,
        val periodStart: LocalDate,
        val periodEnd: LocalDate,
        val oldestMonthStart: LocalDate,
        val currentMonthStart: LocalDate,
        val label: String,
    )
}
