/*
 * Holds the fields of a login response, which kotlinx.serialization decodes into one immutable
 * object.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Only agencyNumber has a default, so it alone may be missing from the decoded input.
 */
@Serializable
data class LoginResponseDto(
    val accessToken: String,
    val userId: String,
    val login: String,
    val displayName: String,
    val role: String,
    val agencyId: String,
    val agencyName: String,
    val agencyNumber: String = "",     // numero da agencia (opcional)
    val deviceId: String,
)
