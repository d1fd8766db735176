package br.com.obnomex.logistica.domain.finance

import kotlinx.serialization.Serializable

/**
 * Metadados associados a uma entrega (delivery) de produtos.
 *
 * Pode incluir a identidade de quem recebeu a mercadoria.
 *
 * @property recipientName Nome da pessoa que recebeu a entrega, se informado.
 * @property recipientCpf CPF da pessoa que recebeu a entrega, se informado.
 */
@Serializable
data class DeliveryMeta(
    val recipientName: String? = null,
    val recipientCpf: String? = null,
)
