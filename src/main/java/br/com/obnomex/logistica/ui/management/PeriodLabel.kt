/*
 * Composable prompt for the period-length field that reads periodMode from the shared UI state, so
 * it recomposes whenever the mode changes.
 */
package br.com.obnomex.logistica.ui.management

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class PeriodLabel(
    private val state: State<DsConfigUiState>
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val s = state.value.periodMode
        // Only MESES gets the months prompt; any other mode, including PERIODO_PAGAMENTO, shows
        // the days prompt.
        Text(
            text = if (s == DsPeriodMode.MESES) "Quantos meses (1–12)" else "Quantos dias (1–365)",
        )
    }
}
