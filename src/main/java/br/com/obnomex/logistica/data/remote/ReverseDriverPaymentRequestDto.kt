package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Names the driver and period (ISO dates) whose payment is reversed.
 */
@Serializable
data class ReverseDriverPaymentRequestDto(
    val driverId: String,
    val periodStart: String,
    val periodEnd: String,
)
