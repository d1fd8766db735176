package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Pays one driver for one period; the dates are ISO (yyyy-MM-dd). paymentMethod is PIX or
 * DINHEIRO, PIX when omitted.
 */
@Serializable
data class CreateDriverPaymentRequestDto(
    val driverId: String,
    val periodStart: String,
    val periodEnd: String,
    val paymentMethod: String = "PIX",
)
