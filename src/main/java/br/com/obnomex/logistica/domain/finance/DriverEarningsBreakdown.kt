/*
 * Holds one driver's earnings figures for a period, all money in cents, and turns them into
 * ordered display lines. Derived getters split the signed reserve balance into a clamped display
 * value and a deficit, and format the period range through DateFormatUtil. On every read,
 * breakdownLines rebuilds its list in a fixed order: delivery earnings, reserve contributions,
 * reserve used for PNR, the PNR discount, other credits, then amounts already received.
 * Per-delivery lines come from ledger groups when present, otherwise from a uniform per-delivery
 * amount, otherwise from a single total.
 */
package br.com.obnomex.logistica.domain.finance

import br.com.obnomex.logistica.domain.time.DateFormatUtil

data class DriverEarningsBreakdown(
    val periodLabel: String = "Período atual",
    val periodStartEpochMs: Long? = null,
    val periodEndEpochMs: Long? = null,
    val paymentForecastDateText: String? = null,
    val confirmedDeliveryCount: Int = 0,
    val grossEarningsCents: Long = 0L,
    /** Total guardado nas entregas confirmadas do período atual. */
    val periodReserveContributionCents: Long = 0L,
    /** Saldo da reserva; pode ser negativo quando há déficit. */
    val reserveBalanceCents: Long = 0L,
    val openOccurrences: List<DriverOccurrenceView> = emptyList(),
    val confirmedOccurrences: List<DriverOccurrenceView> = emptyList(),
    /** Desconto real: apenas PNR confirmada. */
    val reserveUsedByOccurrencesCents: Long = 0L,
    /** Outros descontos confirmados (ex.: Já recebido). */
    val otherConfirmedDebitsCents: Long = 0L,
    /** Outros créditos confirmados. */
    val otherConfirmedCreditsCents: Long = 0L,
    val expectedNetPaymentCents: Long = 0L,
    val earningGroups: List<LedgerAmountGroup> = emptyList(),
    val reserveGroups: List<LedgerAmountGroup> = emptyList(),
    val uniformEarningPerDeliveryCents: Long? = null,
    val uniformReservePerDeliveryCents: Long? = null
) {
    val rawReserveBalanceCents: Long
        get() = reserveBalanceCents

    /**
     * Turns a negative balance into a positive deficit: a balance of -1500 gives 1500, and a
     * balance of 200 gives 0.
     */
    val reserveDeficitCents: Long
        get() = if (reserveBalanceCents < 0L) -reserveBalanceCents else 0L

    /**
     * Never below zero, so a deficit shows as an empty reserve rather than a negative amount.
     */
    val displayReserveBalanceCents: Long
        get() = reserveBalanceCents.coerceAtLeast(0L)

    val hasAnyOccurrence: Boolean
        get() = openOccurrences.isNotEmpty() || confirmedOccurrences.isNotEmpty()

    val hasConfirmedDeliveries: Boolean
        get() = confirmedDeliveryCount > 0

    val periodDateRangeText: String?
        get() = DateFormatUtil.formatDateRange(periodStartEpochMs, periodEndEpochMs)

    /**
     * Adds the PNR usage back to the balance to estimate what was in the reserve before covering
     * it. A balance of -300 with 1000 used gives 700, while a balance of -1500 with 1000 used
     * gives -500, which is clamped to 0.
     */
    private val reserveContributedForCoverageCents: Long
        get() = (reserveBalanceCents + reserveUsedByOccurrencesCents).coerceAtLeast(0L)

    /**
     * Recomputed on each access, so the lines always follow the current field values.
     */
    val breakdownLines: List<EarningsBreakdownLine>
        get() = buildBreakdownLines()

    private fun buildBreakdownLines(): List<EarningsBreakdownLine> {
        // With no confirmed deliveries and no PNR usage the list is empty, even when other credits
        // or debits are positive.
        if (!hasConfirmedDeliveries && reserveUsedByOccurrencesCents <= 0L) {
            return emptyList()
        }

        return buildList {
            if (hasConfirmedDeliveries) {
                // Prefers the ledger groups. When they are empty, it builds a single group from
                // the uniform amount and the delivery count. When that amount is null, the result
                // is empty and the gross-total line below is used.
                val earningGroups =
                    earningGroups.ifEmpty {
                        uniformEarningPerDeliveryCents?.let {
                            listOf(LedgerAmountGroup(it, confirmedDeliveryCount))
                        }.orEmpty()
                    }
                if (earningGroups.isNotEmpty()) {
                    // Adds one line per group, showing the group count times its unit amount, with
                    // the group total as the amount.
                    earningGroups.forEach { group ->
                        add(
                            EarningsBreakdownLine(
                                label = "Entregas",
                                detail = "${group.count} × ${PayRules.formatBrl(group.amountCents)}",
                                amountCents = group.totalCents,
                                isDebit = false
                            )
                        )
                    }
                } else {
                    // Without any per-delivery amount, the gross earnings are shown as one lump
                    // line.
                    add(
                        EarningsBreakdownLine(
                            label = "Entregas",
                            detail = "$confirmedDeliveryCount entregas confirmadas",
                            amountCents = grossEarningsCents,
                            isDebit = false
                        )
                    )
                }
            }

            val reserveLine = periodReserveContributionCents
            // The positive contribution only gates these lines. When groups exist, each line's
            // amount comes from its group total rather than from periodReserveContributionCents.
            if (hasConfirmedDeliveries && reserveLine > 0L) {
                val reserveGroups =
                    reserveGroups.ifEmpty {
                        uniformReservePerDeliveryCents?.let {
                            listOf(LedgerAmountGroup(it, confirmedDeliveryCount))
                        }.orEmpty()
                    }
                if (reserveGroups.isNotEmpty()) {
                    reserveGroups.forEach { group ->
                        add(
                            EarningsBreakdownLine(
                            label = "Guardado na reserva",
                            detail = "${group.count} × ${PayRules.formatBrl(group.amountCents)}",
                            amountCents = group.totalCents,
                            isDebit = true
                        )
                        )
                    }
                } else {
                    // This fallback line carries the period contribution itself.
                    add(
                        EarningsBreakdownLine(
                            label = "Guardado na reserva",
                            detail = "Retido até saída da operação",
                            amountCents = reserveLine,
                            isDebit = true
                        )
                    )
                }
            }

            if (reserveUsedByOccurrencesCents > 0L) {
                // The credit line cannot exceed the estimated prior reserve. If 700 was
                // contributed and 1000 is used, it shows 700, while the debit below still shows
                // 1000.
                val usedFromContribution =
                    minOf(reserveContributedForCoverageCents, reserveUsedByOccurrencesCents)
                // No credit line is shown when the reserve was already empty before the PNR usage.
                if (usedFromContribution > 0L) {
                    add(
                        EarningsBreakdownLine(
                            label = "Reserva usada na ocorrência",
                            detail = "Usado para cobrir PNR",
                            amountCents = usedFromContribution,
                            isDebit = false
                        )
                    )
                }
                add(
                    EarningsBreakdownLine(
                        label = "Desconto PNR confirmada",
                        detail = "${confirmedOccurrences.size.coerceAtLeast(1)} ocorrência(s)",
                        amountCents = reserveUsedByOccurrencesCents,
                        isDebit = true
                    )
                )
            }

            if (otherConfirmedCreditsCents > 0L) {
                add(
                    EarningsBreakdownLine(
                        label = "Outros créditos confirmados",
                        detail = "",
                        amountCents = otherConfirmedCreditsCents,
                        isDebit = false
                    )
                )
            }

            // Only positive amounts produce a line, and they appear as debits labelled as already
            // received.
            if (otherConfirmedDebitsCents > 0L) {
                add(
                    EarningsBreakdownLine(
                        label = "Já recebido",
                        detail = "Descontado do valor a receber neste período",
                        amountCents = otherConfirmedDebitsCents,
                        isDebit = true
                    )
                )
            }
        }
    }
}
