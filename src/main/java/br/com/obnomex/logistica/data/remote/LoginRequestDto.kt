/*
 * Serializable login request body carrying agency number, credentials and optional device
 * identity.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Device fields default to null, so callers may omit them.
 */
@Serializable
data class LoginRequestDto(
    val agencyNumber: String,
    val login: String,
    val password: String,
    val deviceId: String? = null,
    val deviceName: String? = null,
)
