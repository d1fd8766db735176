/*
 * Immutable state for a stepwise form, starting at step 1 with a prompt asking for the delivered
 * package code.
 */
package br.com.obnomex.logistica.ui.pnr

import br.com.obnomex.logistica.data.remote.PackageDeliveryContextDto

/**
 * OCCURRENCE_TYPES must be non-empty, because first() throws when building the default.
 */
data class HubPnrUiState(
    val step: Int = 1,
    val packageCode: String = "",
    val occurrenceType: String = OCCURRENCE_TYPES.first(),
    val reason: String = "",
    val productValueText: String = "",
    val context: PackageDeliveryContextDto? = null,
    val message: String = "Informe o código do pacote entregue.",
    val isError: Boolean = false,
    val isBusy: Boolean = false
)
