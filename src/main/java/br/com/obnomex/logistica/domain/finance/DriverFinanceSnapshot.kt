package br.com.obnomex.logistica.domain.finance

/**
 * Driver finance snapshot: current earnings breakdown plus an optional period statement.
 */
data class DriverFinanceSnapshot(
    val current: DriverEarningsBreakdown = DriverEarningsBreakdown(),
    val statement: PeriodStatement? = null,
)
