/*
 * Serializable driver record where id, login, displayName and active are required; createdAtUtc
 * defaults to null, and pixKey and email to empty.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DriverDto(
    val id: String,
    val login: String,
    val displayName: String,
    val active: Boolean,
    val createdAtUtc: String? = null,
    val pixKey: String = "",
    val email: String = "",
)
