/*
 * Serializable request body that holds only the email address sent when recovering an agency.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RecoverAgencyRequestDto(
    val email: String
)
