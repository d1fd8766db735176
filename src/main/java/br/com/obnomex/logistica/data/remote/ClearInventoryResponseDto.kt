/*
 * Serializable response holding deleted counts for packages, events, ledger entries, PNR records
 * and routes.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ClearInventoryResponseDto(
    val deletedPackages: Int,
    val deletedEvents: Int,
    val deletedLedger: Int,
    val deletedPnr: Int,
    val deletedRoutes: Int
)
