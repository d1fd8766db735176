/*
 * Kotlinx-serializable auth status: needsBootstrap must be present, while userCount falls back to
 * zero.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthStatusDto(
    val needsBootstrap: Boolean,
    val userCount: Int = 0
)
