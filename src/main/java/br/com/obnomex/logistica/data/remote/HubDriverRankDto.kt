/*
 * Carries one driver's delivery statistics as a record that kotlinx.serialization can encode and
 * decode.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode to that value; both rates stay null when
 * absent.
 */
@Serializable
data class HubDriverRankDto(
    val driverId: String = "",
    val name: String = "",
    val active: Boolean = true,
    val deliveredPackages: Int = 0,
    val successRate: Double? = null,
    val packagesPerHour: Double? = null,
    val activeDays: Int = 0,
    val failedPackages: Int = 0
)
