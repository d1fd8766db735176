/*
 * Serializable payload holding one required package count, with no default value.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HubPickupAlertCreateRequestDto(
    val packageCount: Int,
)
