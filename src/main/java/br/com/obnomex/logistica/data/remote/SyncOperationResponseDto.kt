/*
 * Serializable per-operation sync reply with status, optional JSON result text, and an
 * already-applied flag defaulting to false.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SyncOperationResponseDto(
    val operationId: String,
    val status: String,
    val resultJson: String? = null,
    val alreadyApplied: Boolean = false
)
