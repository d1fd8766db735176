/*
 * Holds one immutable state of the driver performance panel: period bounds and labels, delivered
 * and failed counts, rates that stay null when not computed, a seven-day breakdown, an optional
 * month-rollover item, and loading and error flags, with defaults forming an empty state.
 */
package br.com.obnomex.logistica.domain.performance

/**
 * Instantâneo do painel de desempenho do motorista.
 */
data class DriverPerformanceSnapshot(
    val periodDays: Int = 0,
    val periodStart: String = "",
    val periodEnd: String = "",
    val periodLabel: String = "",
    val processedUntil: String = "",
    val successRatePercent: Double? = null,
    val deliveredPackages: Int = 0,
    val failedPackages: Int = 0,
    val packagesPerHour: Double? = null,
    val averagePackagesPerActiveDay: Double? = null,
    val activeDays: Int = 0,
    val last7Days: List<DayDeliveries> = emptyList(),
    val monthRollover: MonthRolloverUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
) {
    /**
     * False only when both counts are zero, whatever the rate fields hold.
     */
    val hasEnoughData: Boolean get() = deliveredPackages > 0 || failedPackages > 0
}
