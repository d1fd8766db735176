/*
 * Builds period-closing keys of the form "period:start:end" and uses them to decide whether a
 * payment belongs to a period.
 */
package br.com.obnomex.logistica.domain.finance

/**
 * Chave estável de encerramento de período.
 */
object PeriodLedgerKeys {
    fun packageId(periodStart: String, periodEnd: String): String = "period:$periodStart:$periodEnd"

    fun packageId(period: FinancialPeriod): String =
        packageId(period.start.toString(), period.end.toString())

    /**
     * A payment matches either through its own period key or, when its id is not a period key,
     * through a creation time in the half-open window, so a key for another period never matches
     * on timestamp.
     */
    fun paymentBelongsToPeriod(
        packageId: String,
        period: FinancialPeriod,
        createdAtEpochMs: Long,
        periodStartMs: Long,
        periodEndExclusiveMs: Long,
    ): Boolean =
        packageId == packageId(period) ||
            (!packageId.startsWith("period:") && createdAtEpochMs in periodStartMs until periodEndExclusiveMs)
}
