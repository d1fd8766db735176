/*
 * Decodes a health-check reply; absent keys leave ok false and service null.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HealthDto(
    val ok: Boolean = false,
    val service: String? = null,
)
