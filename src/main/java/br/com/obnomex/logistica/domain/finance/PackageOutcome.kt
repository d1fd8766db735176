package br.com.obnomex.logistica.domain.finance

import java.time.LocalDate

/**
 * Resultado de um pacote para um motorista na janela de medição.
 *
 * @property assumedDriverId motorista que assumiu o pacote; null quando nenhum assumiu.
 * @property receivedDate data em que o pacote foi recebido.
 * @property assumedAtEpochMs quando o motorista assumiu o pacote.
 * @property deliveredAtEpochMs quando o pacote foi entregue.
 * @property isHubDelivery true quando entregue pelo hub.
 * @property returnedAtEpochMs quando o pacote foi devolvido.
 */
data class PackageOutcome(
    val packageId: String,
    val packageCode: String,
    val assumedDriverId: String?,
    val kind: PackageOutcomeKind,
    val receivedDate: LocalDate,
    val assumedAtEpochMs: Long? = null,
    val deliveredAtEpochMs: Long? = null,
    val isHubDelivery: Boolean = false,
    val returnedAtEpochMs: Long? = null,
)
