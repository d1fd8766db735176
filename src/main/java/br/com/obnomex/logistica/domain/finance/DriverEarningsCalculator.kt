/*
 * Turns one driver's aggregated ledger totals into a display breakdown with pure arithmetic and no
 * shared state. fromLedgerTotals clamps every input at zero, keeps caller-supplied rate groups or
 * builds one uniform group, and computes per-delivery rates and the expected net. uniformRateCents
 * underlies both the fallback groups and the rates, while groupByAmount builds groups from raw
 * amounts for callers.
 */
package br.com.obnomex.logistica.domain.finance

/**
 * Deterministic arithmetic for driver earnings. No Android, Room, or clock dependencies.
 */
object DriverEarningsCalculator {

    /**
     * Net line items only; unreleased reserve is shown as balance, not an extra debit.
     *
     * net = gross − periodReserveContribution − max(0, reserveUsed − reserveContributed)
     *     − otherDebits + otherCredits
     *
     * [reserveBalanceCents] is contributed minus used (may be negative).
     */
    fun fromLedgerTotals(totals: DriverEarningsLedgerTotals): DriverEarningsBreakdown {
        // Each total is clamped at zero, so a negative input counts as absent rather than flipping
        // the sign of its term in net.
        val countConfirmed = totals.confirmedDeliveryCount.coerceAtLeast(0)
        val gross = totals.grossEarningsCents.coerceAtLeast(0L)
        val reserve = totals.periodReserveContributionCents.coerceAtLeast(0L)
        val contributedTotal = totals.reserveContributedCents.coerceAtLeast(0L)
        val usedTotal = totals.reserveUsedByOccurrencesCents.coerceAtLeast(0L)
        val otherDebits = totals.otherConfirmedDebitsCents.coerceAtLeast(0L)
        val otherCredits = totals.otherConfirmedCreditsCents.coerceAtLeast(0L)
        // Supplied groups take precedence; otherwise one group exists only when the total splits
        // evenly, e.g. 1500 over 3 deliveries gives a single group of 500 × 3.
        val earningGroups = if (totals.earningGroups.isNotEmpty()) {
            totals.earningGroups
        } else {
            groupUniformOrEmpty(gross, countConfirmed)
        }
        val reserveGroups = if (totals.reserveGroups.isNotEmpty()) {
            totals.reserveGroups
        } else {
            groupUniformOrEmpty(reserve, countConfirmed)
        }
        val earningRate = uniformRateCents(gross, countConfirmed)
        val reserveRate = uniformRateCents(reserve, countConfirmed)
        // Only an overdrawn reserve is debited: contributed 300 and used 500 gives a balance of
        // −200, lowering net by 200, while a positive balance deducts nothing.
        val reserveBalance = contributedTotal - usedTotal

        val net = gross -
            reserve -
            (if (reserveBalance < 0) -reserveBalance else 0L) -
            otherDebits +
            otherCredits

        return DriverEarningsBreakdown(
            periodStartEpochMs = totals.periodStartEpochMs,
            periodEndEpochMs = totals.periodEndEpochMs,
            confirmedDeliveryCount = countConfirmed,
            grossEarningsCents = gross,
            uniformEarningPerDeliveryCents = earningRate,
            periodReserveContributionCents = reserve,
            uniformReservePerDeliveryCents = reserveRate,
            reserveBalanceCents = reserveBalance,
            reserveUsedByOccurrencesCents = usedTotal,
            otherConfirmedDebitsCents = otherDebits,
            otherConfirmedCreditsCents = otherCredits,
            expectedNetPaymentCents = net,
            earningGroups = earningGroups,
            reserveGroups = reserveGroups,
            openOccurrences = totals.openOccurrences,
            confirmedOccurrences = totals.confirmedOccurrences
        )
    }

    /** Groups the positive amounts by value, counting each, sorted by amount. */
    fun groupByAmount(amounts: List<Long>): List<LedgerAmountGroup> =
        amounts.filter { it > 0 }
            .groupingBy { it }
            .eachCount()
            .entries
            .sortedBy { it.key }
            .map { LedgerAmountGroup(it.key, it.value) }

    private fun groupUniformOrEmpty(totalCents: Long, count: Int): List<LedgerAmountGroup> {
        val rate = uniformRateCents(totalCents, count)
        return if (rate != null) listOf(LedgerAmountGroup(rate, count)) else emptyList()
    }

    internal fun uniformRateCents(totalCents: Long, count: Int): Long? {
        // A zero or negative count returns null before dividing, which also rules out division by
        // zero.
        if (count <= 0 || totalCents <= 0L) return null
        val rate = totalCents / count
        // Multiplying back detects truncation, e.g. 1000 / 3 = 333, and 333 × 3 = 999, so no
        // uniform rate exists.
        return if (rate * count == totalCents) rate else null
    }
}
