package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Resultado do registro do token FCM.
 *
 * `ok` vale `true` quando ausente na resposta.
 */
@Serializable
data class FcmTokenRegisterResponseDto(
    val ok: Boolean = true,
)
