/*
 * Immutable screen state holding the loaded drivers, pending custody counts and period stats keyed
 * by string, form text fields, and a message with error and loading flags.
 */
package br.com.obnomex.logistica.ui.drivers

import br.com.obnomex.logistica.data.prefs.StoredSession
import br.com.obnomex.logistica.data.remote.DriverDto
import br.com.obnomex.logistica.domain.finance.DriverPeriodStats

/**
 * Every field has a default, so DriversUiState() gives an empty, not-loading state.
 */
data class DriversUiState(
    val session: StoredSession? = null,
    val drivers: List<DriverDto> = emptyList(),
    val custodyPendingByDriver: Map<String, Int> = emptyMap(),
    val driverStats: Map<String, DriverPeriodStats> = emptyMap(),
    val statsPeriodLabel: String = "",
    val login: String = "",
    val password: String = "",
    val displayName: String = "",
    val pixKey: String = "",
    val email: String = "",
    val myEmail: String = "",
    val myEmailDraft: String = "",
    val formMessage: String = "",
    val isError: Boolean = false,
    val isLoading: Boolean = false,
)
