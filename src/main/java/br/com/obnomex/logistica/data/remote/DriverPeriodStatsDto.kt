/*
 * Carries one driver's delivery counts and money totals for a period as a serializable record,
 * with amounts in whole cents and every field defaulted.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Since each field has a default, kotlinx.serialization treats it as optional, so an absent key
 * decodes to zero, empty or null.
 */
@Serializable
data class DriverPeriodStatsDto(
    val driverId: String = "",
    val driverName: String = "",
    val assignedCount: Int = 0,
    val deliveredCount: Int = 0,
    val failedCount: Int = 0,
    val pendingCount: Int = 0,
    val successRatePermille: Int = 0,
    val mlRevenueCents: Long = 0L,
    val grossCents: Long = 0L,
    val reserveCents: Long = 0L,
    val pnrDebitCents: Long = 0L,
    val reserveCoveredByPnrCents: Long = 0L,
    val reserveDeficitCents: Long = 0L,
    val netCents: Long = 0L,
    val paidCents: Long = 0L,
    val unpaidCents: Long = 0L,
    val pixKey: String = "",
    val paidAtUtc: String? = null,
    val ledgerDeliveryCount: Int = 0,
    val paidMethod: String = "",
)
