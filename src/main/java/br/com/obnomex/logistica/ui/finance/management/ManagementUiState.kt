/*
 * Screen state for management earnings: loading flag, error text, and current and previous
 * dashboards, null until loaded.
 */
package br.com.obnomex.logistica.ui.finance.management

import br.com.obnomex.logistica.domain.finance.AgencyManagementDashboard

data class ManagementUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val dashboard: AgencyManagementDashboard? = null,
    val previousDashboard: AgencyManagementDashboard? = null,
)
