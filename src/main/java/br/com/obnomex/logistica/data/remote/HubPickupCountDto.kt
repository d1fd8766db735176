/*
 * Holds one serializable pickup count; a missing count field decodes as zero.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HubPickupCountDto(
    val count: Int = 0
)
