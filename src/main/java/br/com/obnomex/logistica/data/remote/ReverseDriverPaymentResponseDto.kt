package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Reply of the payment reversal. Callers reload the ledger afterwards and read nothing from it,
 * so it holds no fields and any keys the server sends are ignored.
 */
@Serializable
class ReverseDriverPaymentResponseDto
