/*
 * Serializable Pix charge request body; both fields are optional and default to null.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BillingPixChargeRequestDto(
    val driverSeats: Int? = null,
    val idempotencyKey: String? = null
)
