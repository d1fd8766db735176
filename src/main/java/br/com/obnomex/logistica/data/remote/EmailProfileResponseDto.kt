package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * [email] e [ownerEmail] ficam vazios quando ausentes na resposta.
 */
@Serializable
data class EmailProfileResponseDto(
    val email: String = "",
    val ownerEmail: String = "",
)
