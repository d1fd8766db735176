package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * An absent message decodes as empty; the caller then shows its own text.
 */
@Serializable
data class BillingVerifyResponseDto(
    val message: String = "",
)
