/*
 * Serializable per-driver finance summary: delivered count plus gross, reserve and net amounts,
 * each stored as whole cents.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DriverFinanceTotalDto(
    val driverId: String,
    val driverName: String,
    val deliveredCount: Int,
    val grossCents: Long,
    val reserveCents: Long,
    val netCents: Long,
)
