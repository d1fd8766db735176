/*
 * Serializable request body whose omitted fields default to a null driver ID and zero debit cents.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmPnrRequestDto(
    val faultDriverId: String? = null,
    val debitCents: Long = 0L
)
