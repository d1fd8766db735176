package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Agency reserve summary plus one row per driver. Every field has a default, so absent keys decode
 * as zero cents, empty labels or an empty list.
 */
@Serializable
data class DriverReservesDto(
    val drivers: List<DriverReserveDto> = emptyList(),
    val totalDisplayBalanceCents: Long = 0L,
    val totalDisplayBalanceAsOfPreviousPeriodEndCents: Long = 0L,
    val totalContributedCents: Long = 0L,
    val totalUsedByPnrCents: Long = 0L,
    val totalDeficitCents: Long = 0L,
    val currentPeriodContributedCents: Long = 0L,
    val reservePerDeliveryCents: Long = 0L,
    val currentPeriodLabel: String = "",
    val previousPeriodLabel: String = "",
)
