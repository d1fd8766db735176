/*
 * Serializable payload holding a single integer `driverSeats` value.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PlanChangeRequestDto(val driverSeats: Int)
