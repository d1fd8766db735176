/*
 * Serializable sync operation request carrying an id, a type and optional JSON text.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SyncOperationRequestDto(
    val operationId: String,
    val type: String,
    val payloadJson: String? = null
)
