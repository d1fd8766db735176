/*
 * Describes one serializable ledger entry that links a driver and a package to an amount in cents.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LedgerEntryDto(
    val id: String,
    val driverId: String,
    val packageId: String,
    val packageCode: String,
    val entryType: String,
    val amountCents: Long,
    val operationId: String,
    val createdAtUtc: String? = null
)
