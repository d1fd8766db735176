package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * With a pixCopiaCola the extra seats must be paid first (paymentId names the charge); without
 * one the change is already in effect and driverSeatLimit is the new limit.
 */
@Serializable
data class PlanChangeResponseDto(
    val driverSeatLimit: Int = 0,
    val message: String? = null,
    val paymentId: String? = null,
    val pixCopiaCola: String? = null,
    val amount: Double? = null,
    val prorationAmount: Double? = null,
)
