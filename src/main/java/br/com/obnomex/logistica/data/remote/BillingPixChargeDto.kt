package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * A Pix charge. status is PENDING until the bank confirms (PAID) or the charge ends (EXPIRED,
 * CANCELLED); the copy-and-paste code comes as pixCopiaCola or, from some providers, qrCode.
 */
@Serializable
data class BillingPixChargeDto(
    val id: String = "",
    val status: String = "",
    val amount: Double = 0.0,
    val pixCopiaCola: String? = null,
    val qrCode: String? = null,
)
