/*
 * Holds one period's dashboard snapshot as a serializable value: period dates and status flags,
 * nested pay rules, delivery counts, permille fields, cent amounts as Long, and per-driver stats.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts input that lacks any key; a
 * missing drivers list decodes as an empty list rather than null.
 */
@Serializable
data class ManagementDashboardDto(
    val periodLabel: String = "",
    val periodStart: String = "",
    val periodEnd: String = "",
    val periodClosed: Boolean = false,
    val periodInAnalysis: Boolean = false,
    val periodFinalized: Boolean = false,
    val config: PayRulesDto = PayRulesDto(),
    val eligibleCount: Int = 0,
    val deliveredCount: Int = 0,
    val failedCount: Int = 0,
    val pendingCount: Int = 0,
    val inAnalysisCount: Int = 0,
    val successRatePermille: Int = 0,
    val bonusActive: Boolean = false,
    val pointsToTargetPermille: Int = 0,
    val mlBaseForecastCents: Long = 0,
    val bonusForecastCents: Long = 0,
    val mlRevenueForecastCents: Long = 0,
    val totalDriverGrossCents: Long = 0,
    val totalDriverReserveCents: Long = 0,
    val totalDriverNetCents: Long = 0,
    val marginBeforeOtherCostsCents: Long = 0,
    val totalDriverUnpaidCents: Long = 0,
    val totalDriverPaidCents: Long = 0,
    val drivers: List<DriverPeriodStatsDto> = emptyList(),
)
