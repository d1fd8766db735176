package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Reply of the DS config preview: the agency's real counts for the formula's variables (S, F, H, P).
 * The config the server echoes back is ignored.
 */
@Serializable
data class DsPreviewDto(
    val success: Int = 0,
    val failed: Int = 0,
    val hub: Int = 0,
    val pending: Int = 0,
)
