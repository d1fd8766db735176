/*
 * Holds what the delivery settings screen shows: loading or load error, the current settings, a
 * busy flag while saving, and a result message.
 */
package br.com.obnomex.logistica.ui.management

import br.com.obnomex.logistica.data.prefs.SessionPrefs

data class DeliverySettingsUiState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val settings: SessionPrefs.DeliverySettings = SessionPrefs.DeliverySettings(),
    val isBusy: Boolean = false,
    val message: String = "",
    val isError: Boolean = false,
)
