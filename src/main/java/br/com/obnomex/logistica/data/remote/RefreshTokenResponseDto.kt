/*
 * Serializable reply carrying a new access token; accessToken has no default, so decoding fails
 * when it is missing.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenResponseDto(
    val accessToken: String
)
