/*
 * Carries one driver's reserve figures as a kotlinx.serialization data class, with money amounts
 * held as whole cents in Long fields.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding succeeds when keys are absent; only lastContributionAtUtc
 * is nullable, and it stays null when missing.
 */
@Serializable
data class DriverReserveDto(
    val driverId: String = "",
    val name: String = "",
    val active: Boolean = true,
    val deliveriesCount: Int = 0,
    val reserveEntriesCount: Int = 0,
    val deliveriesWithoutReserve: Int = 0,
    val contributedCents: Long = 0L,
    val usedByPnrCents: Long = 0L,
    val balanceCents: Long = 0L,
    val displayBalanceCents: Long = 0L,
    val currentPeriodContributedCents: Long = 0L,
    val balanceAsOfPreviousPeriodEndCents: Long = 0L,
    val displayBalanceAsOfPreviousPeriodEndCents: Long = 0L,
    val lastContributionAtUtc: String? = null
)
