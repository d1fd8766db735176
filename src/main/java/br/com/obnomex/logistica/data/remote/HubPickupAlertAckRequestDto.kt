/*
 * Serializable request carrying one required alertId string; decoding fails without it.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HubPickupAlertAckRequestDto(
    val alertId: String,
)
