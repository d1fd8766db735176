/*
 * Serializable portal token; absent fields decode as empty strings and 30 minutes.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BillingPortalTokenDto(
    val token: String = "",
    val expiresInMinutes: Int = 30,
    val path: String = ""
)
