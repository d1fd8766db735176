package br.com.obnomex.logistica.data.remote

import kotlinx.serialization.Serializable

/**
 * Payload da configuracao.
 *
 * - [periodMode]: como [periodLength] eh interpretado.
 * - [periodLength]: tamanho da janela.
 * - [cutoff]: corte do periodo.
 * - [formula]: expressao da formula.
 *
 * Campos ausentes no payload assumem os valores padrao abaixo.
 */
@Serializable
data class DsConfigDto(
    val periodMode: String = "MESES",
    val periodLength: Int = 3,
    val cutoff: String = "ONTEM",
    val formula: String = "S / (S + F) * 100",
)
