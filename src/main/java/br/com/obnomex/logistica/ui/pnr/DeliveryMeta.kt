/*
 * Holds optional recipient name and CPF; absent JSON fields decode as null.
 */
package br.com.obnomex.logistica.ui.pnr

import kotlinx.serialization.Serializable

@Serializable
private data class DeliveryMeta(
    val recipientName: String? = null,
    val recipientCpf: String? = null
)
