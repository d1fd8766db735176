package br.com.obnomex.logistica.domain.custody

import kotlinx.serialization.Serializable

/**
 * Metadados opcionais de um evento de custódia. Todos os campos são opcionais e
 * omitidos na serialização quando nulos.
 */
@Serializable
data class EventMeta(
    val source: String? = null,
    // Alvo da ação: motorista que recebe a custódia.
    val targetDriverName: String? = null,
    val targetDriverId: String? = null,
    // Remetente da ação: de quem a custódia veio.
    // Simétrico ao targetDriverName/Id.
    val fromDriverName: String? = null,
    val fromDriverId: String? = null,
    val reason: String? = null,
    val context: String? = null,
    val outcome: String? = null,
    val recipientName: String? = null,
    // Posição no momento do evento. Nullable quando não há posição.
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationAccuracyM: Float? = null,
)
