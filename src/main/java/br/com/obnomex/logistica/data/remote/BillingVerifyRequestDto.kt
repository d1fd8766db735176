package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * A Play purchase to verify on the server.
 */
@Serializable
data class BillingVerifyRequestDto(
    val purchaseToken: String,
    val productId: String,
)
