/*
 * Serializable delivery settings; both flags default to true when missing from input.
 */
package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeliverySettingsDto(
    val requireRecipientCpf: Boolean = true,
    val allowPackageSelection: Boolean = true,
)
