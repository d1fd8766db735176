package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Corpo da requisição de bootstrap.
 *
 * Apenas [login] e [password] são obrigatórios; os demais campos são opcionais
 * e têm null como valor padrão.
 */
@Serializable
data class BootstrapRequestDto(
    val login:       String,
    val password:    String,
    val displayName: String? = null,
    val agencyName:  String? = null,
    val email:       String? = null,
    val deviceId:    String? = null,
    val deviceName:  String? = null,
)
