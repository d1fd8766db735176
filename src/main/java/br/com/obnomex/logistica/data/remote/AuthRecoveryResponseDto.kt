/*
 * Kotlinx-serializable recovery response; missing JSON fields default to ok true and an empty
 * message.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthRecoveryResponseDto(
    val ok: Boolean = true,
    val message: String = ""
)
