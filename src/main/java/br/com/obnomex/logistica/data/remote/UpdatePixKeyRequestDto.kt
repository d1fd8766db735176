/*
 * Holds one pixKey string, serialized by kotlinx.serialization under the JSON key pixKey.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePixKeyRequestDto(
    val pixKey: String,
)
