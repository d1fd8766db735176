package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

// =====================================================================
//  Resposta com a chave Pix
// =====================================================================

@Serializable
data class PixKeyResponseDto(
    val pixKey: String
)
