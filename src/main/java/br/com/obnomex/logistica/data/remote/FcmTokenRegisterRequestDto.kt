package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Corpo do registro do token FCM.
 *
 * [platform] padrão: "android".
 */
@Serializable
data class FcmTokenRegisterRequestDto(
    val token: String,
    val platform: String = "android",
)
