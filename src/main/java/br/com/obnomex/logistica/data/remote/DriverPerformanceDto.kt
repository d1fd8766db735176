package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode; successRate and the paces stay null rather
 * than zero, and monthRollover is null when the server sends none.
 */
@Serializable
data class DriverPerformanceDto(
    val periodDays: Int = 0,
    val periodStart: String = "",
    val periodEnd: String = "",
    val periodLabel: String = "",
    val processedUntil: String = "",
    val successRate: Double? = null,
    val deliveredPackages: Int = 0,
    val failedPackages: Int = 0,
    val packagesPerHour: Double? = null,
    val averagePackagesPerActiveDay: Double? = null,
    val activeDays: Int = 0,
    val last7Days: List<DriverDayDeliveriesDto> = emptyList(),
    val monthRollover: MonthRolloverDto? = null,
)

/**
 * One day of the 7-day chart; date is an ISO date (yyyy-MM-dd).
 */
@Serializable
data class DriverDayDeliveriesDto(
    val date: String = "",
    val deliveredPackages: Int = 0,
)
