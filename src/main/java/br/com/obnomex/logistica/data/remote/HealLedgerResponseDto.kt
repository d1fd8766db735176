/*
 * Serializable response holding two integer counts, each defaulting to zero when absent from
 * input.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HealLedgerResponseDto(
    val fixedEarnings: Int = 0,
    val fixedReserves: Int = 0
)
