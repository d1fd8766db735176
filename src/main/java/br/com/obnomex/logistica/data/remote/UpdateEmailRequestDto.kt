/*
 * Holds one new email string, serialized by kotlinx.serialization under the JSON key email.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class UpdateEmailRequestDto(
    val email: String,
)
