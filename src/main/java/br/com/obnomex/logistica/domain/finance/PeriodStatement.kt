/*
 * Holds one period's cent totals for a statement and derives status text, dates and an itemised
 * breakdown from them. The analysis and release flags come from the period object. The paid state
 * and the last steps of the status text come from the stored amounts. auditLines uses per-rate
 * groups when present and otherwise falls back to one summary line. Every derived value is
 * computed again on each access, and nothing is cached.
 */
package br.com.obnomex.logistica.domain.finance

import br.com.obnomex.logistica.domain.time.DateFormatUtil
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

data class PeriodStatement(
    val period: FinancialPeriod,
    val deliveryCount: Int,
    val earningGroups: List<LedgerAmountGroup> = emptyList(),
    val reserveGroups: List<LedgerAmountGroup> = emptyList(),
    val grossCents: Long,
    val reserveCents: Long,
    val openingReserveCents: Long,
    val closingReserveCents: Long,
    val pnrDebitCents: Long,
    val reserveUsedByPnrCents: Long,
    val reserveDeficitCents: Long,
    val paidCents: Long,
    val paidAtEpochMs: Long? = null,
    val frozenNetCents: Long,
    val releaseDate: LocalDate,
    val analysisDays: Int,
    val confirmedOccurrences: List<DriverOccurrenceView> = emptyList(),
) {
    val isInAnalysis: Boolean get() = period.isInAnalysis
    val isReleased: Boolean get() = period.isFinalized

    /**
     * Gives day, month and four-digit year separated by slashes.
     */
    val releaseDateText: String
        get() = releaseDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR")))

    /**
     * Order matters. An open period always reads as open, even if paid. isPaid is checked before
     * analysis, so a paid period still in analysis shows as settled. Example: closed, paidCents
     * 5000 and frozenNetCents 0 gives "Quitado".
     */
    val statusText: String
        get() = when {
            !period.isClosed -> "Período em aberto"
            isPaid -> "Quitado"
            isInAnalysis && frozenNetCents > 0L -> "Em análise — liberação até $releaseDateText"
            isInAnalysis -> "Em análise até $releaseDateText"
            frozenNetCents > 0L -> "Liberado para pagamento"
            else -> "Sem saldo neste Extrato"
        }

    /**
     * Null when no payment timestamp is stored.
     */
    val paidAtText: String? get() = paidAtEpochMs?.let { DateFormatUtil.formatDate(it) }

    /**
     * Something must have been paid and no positive frozen net may remain. For example, paidCents
     * 5000 with frozenNetCents 200 is not paid.
     */
    val isPaid: Boolean
        get() = paidCents > 0L && frozenNetCents <= 0L

    val auditLines: List<EarningsBreakdownLine>
        get() = buildList {
            // Earning groups replace the gross summary line. With no groups and zero gross, no
            // earning line is added at all.
            if (earningGroups.isNotEmpty()) {
                earningGroups.forEach { group ->
                    add(
                        EarningsBreakdownLine(
                            label = "Entregas",
                            detail = "${group.count} × ${PayRules.formatBrl(group.amountCents)}",
                            amountCents = group.totalCents,
                            isDebit = false,
                        ),
                    )
                }
            } else if (grossCents > 0L) {
                add(
                    EarningsBreakdownLine(
                        label = "Bruto acumulado",
                        detail = "$deliveryCount entrega(s)",
                        amountCents = grossCents,
                        isDebit = false,
                    ),
                )
            }
            // Reserve lines need a positive reserveCents even when reserveGroups is non-empty. If
            // groups exist, they replace the single line.
            if (reserveCents > 0L) {
                if (reserveGroups.isNotEmpty()) {
                    reserveGroups.forEach { group ->
                        add(
                            EarningsBreakdownLine(
                                label = "Retido para reserva",
                                detail = "${group.count} × ${PayRules.formatBrl(group.amountCents)}",
                                amountCents = group.totalCents,
                                isDebit = true,
                            ),
                        )
                    }
                } else {
                    add(
                        EarningsBreakdownLine(
                            label = "Retido para reserva",
                            detail = "Desta quinzena",
                            amountCents = reserveCents,
                            isDebit = true,
                        ),
                    )
                }
            }
            if (reserveUsedByPnrCents > 0L) {
                // Joins the occurrence package codes with ", ". An empty list falls back to a
                // fixed label.
                val hint = confirmedOccurrences.takeIf { it.isNotEmpty() }
                    ?.joinToString { it.packageCode }
                    ?: "Ocorrência confirmada"
                add(
                    EarningsBreakdownLine(
                        label = "Descontado da reserva (PNR)",
                        detail = hint,
                        amountCents = reserveUsedByPnrCents,
                        isDebit = true,
                    ),
                )
            }
            // The part of the debit that the reserve did not cover is listed as a separate
            // deduction from the payment.
            if (reserveDeficitCents > 0L) {
                add(
                    EarningsBreakdownLine(
                        label = "Desconto no pagamento (PNR)",
                        detail = "Além do saldo da reserva",
                        amountCents = reserveDeficitCents,
                        isDebit = true,
                    ),
                )
            }
            if (paidCents > 0L) {
                add(
                    EarningsBreakdownLine(
                        label = "Já pago",
                        detail = "Nesta quinzena",
                        amountCents = paidCents,
                        isDebit = true,
                    ),
                )
            }
        }

    /**
     * frozenNetCents uses != so a negative net still counts as balance. Every other term requires
     * a positive value.
     */
    val hasBalance: Boolean
        get() = frozenNetCents != 0L || paidCents > 0L || deliveryCount > 0 ||
            pnrDebitCents > 0L || openingReserveCents > 0L || closingReserveCents > 0L
}
