/*
 * Serializable forgot-password request: required email, optional agency number and login
 * defaulting to null.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequestDto(
    val email: String,
    val agencyNumber: String? = null,
    val login: String? = null
)
