/*
 * Holds one driver's delivery count and gross, reserve and net amounts, all in cents.
 */
package br.com.obnomex.logistica.data.repository

data class AgencyDriverFinance(
    val driverId: String,
    val driverName: String,
    val deliveredCount: Int,
    val grossCents: Long,
    val reserveCents: Long,
    val netCents: Long,
)
