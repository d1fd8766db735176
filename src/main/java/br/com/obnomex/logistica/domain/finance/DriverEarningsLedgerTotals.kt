package br.com.obnomex.logistica.domain.finance

/**
 * Aggregated ledger movements for one driver in a period.
 */
data class DriverEarningsLedgerTotals(
    val confirmedDeliveryCount: Int,
    val grossEarningsCents: Long,
    val periodReserveContributionCents: Long,
    val reserveContributedCents: Long,
    val reserveUsedByOccurrencesCents: Long = 0L,
    val otherConfirmedDebitsCents: Long = 0L,
    val otherConfirmedCreditsCents: Long = 0L,
    val periodStartEpochMs: Long? = null,
    val periodEndEpochMs: Long? = null,
    val openOccurrences: List<DriverOccurrenceView> = emptyList(),
    val confirmedOccurrences: List<DriverOccurrenceView> = emptyList(),
    /** Rate groups for confirmed delivery line items. */
    val earningGroups: List<LedgerAmountGroup> = emptyList(),
    /** Rate groups for positive reserve line items in the period. */
    val reserveGroups: List<LedgerAmountGroup> = emptyList(),
)
