/*
 * Serializable payload pairing one driver's identity with nested performance figures.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty strings, active true and a default performance object.
 */
@Serializable
data class HubDriverPerformanceDetailDto(
    val driverId: String = "",
    val name: String = "",
    val active: Boolean = true,
    val login: String = "",
    val performance: DriverPerformanceDto = DriverPerformanceDto(),
)
