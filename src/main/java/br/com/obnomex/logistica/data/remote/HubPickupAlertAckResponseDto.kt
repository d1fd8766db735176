/*
 * Serializable response whose ok flag decodes as true when absent.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HubPickupAlertAckResponseDto(
    val ok: Boolean = true,
)
