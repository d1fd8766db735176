package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * The code is the one sent by e-mail after forgot-password.
 */
@Serializable
data class ResetPasswordRequestDto(
    val email: String,
    val code: String,
    val newPassword: String,
)
