/*
 * Kotlinx-serializable reply to a driver purge; if a field is missing, decoding uses true and an
 * empty driverId.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PurgeDriverResponseDto(
    val deleted: Boolean = true,
    val driverId: String = ""
)
