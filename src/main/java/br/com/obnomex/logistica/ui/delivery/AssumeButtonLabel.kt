/*
 * Supplies the assume-custody button's text, reading the state inside the lambda so it switches to
 * "Assumindo…" whenever assumeBusy is true.
 */
package br.com.obnomex.logistica.ui.delivery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private fun assumeButtonLabel(state: State<DeliveryUiState>): @Composable RowScope.() -> Unit = {
    Text(text = if (state.value.assumeBusy) "Assumindo…" else "Sim, assumir")
}
