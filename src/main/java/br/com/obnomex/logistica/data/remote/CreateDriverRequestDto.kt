package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * login and password are required; the optional fields are left out of the request when null.
 */
@Serializable
data class CreateDriverRequestDto(
    val login: String,
    val password: String,
    val displayName: String? = null,
    val pixKey: String? = null,
    val email: String? = null,
)
