/*
 * Immutable state for the pay-rules edit form: each numeric input is kept as raw text, alongside a
 * status message and error and busy flags.
 */
package br.com.obnomex.logistica.ui.finance.management

import br.com.obnomex.logistica.domain.finance.PeriodType

/**
 * The numeric defaults use a comma as the decimal separator, so whatever parses these fields must
 * accept commas.
 */
data class PayRulesEditUiState(
    val mlBaseText: String = "2,60",
    val bonusText: String = "0,30",
    val targetText: String = "98,0",
    val earningText: String = "2,05",
    val reserveText: String = "0,10",
    val analysisDaysText: String = "10",
    val periodType: String = PeriodType.QUINZENA,
    val periodStartDayText: String = "1",
    val message: String = "",
    val isError: Boolean = false,
    val isBusy: Boolean = false
)
