package br.com.obnomex.logistica.ui.finance

import br.com.obnomex.logistica.domain.finance.DriverEarningsBreakdown
import br.com.obnomex.logistica.domain.finance.PeriodStatement

/** Estado da tela de ganhos do motorista; começa carregando até a primeira emissão. */
data class FinanceUiState(
    val isLoading: Boolean = true,
    val isSyncing: Boolean = false,
    val warningMessage: String? = null,
    val snapshot: DriverEarningsBreakdown = DriverEarningsBreakdown(),
    val statement: PeriodStatement? = null,
    val pixKey: String = "",
    val pixDraft: String = "",
    val pixEditing: Boolean = false,
    val pixMessage: String? = null,
    val pixMessageIsError: Boolean = false,
    val pixSaving: Boolean = false,
    val accountEmail: String = "",
    val accountEmailDraft: String = "",
    val accountEmailMessage: String? = null,
    val accountEmailMessageIsError: Boolean = false,
    val accountEmailSaving: Boolean = false,
)
