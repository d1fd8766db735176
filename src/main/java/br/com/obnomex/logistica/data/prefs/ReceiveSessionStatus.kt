/*
 * Serializable states a receive session snapshot can carry; a new snapshot defaults to ABERTA.
 */
package br.com.obnomex.logistica.data.prefs

import kotlinx.serialization.Serializable

@Serializable
enum class ReceiveSessionStatus {
    ABERTA,
    FINALIZANDO,
    FINALIZADA,
    FALHA
}
