/*
 * Returns the RowScope content for the preview button. It reads previewBusy inside the lambda, so
 * the label switches between busy and idle text on recomposition.
 */
package br.com.obnomex.logistica.ui.management

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal fun previewButtonLabel(state: State<DsConfigUiState>): @Composable RowScope.() -> Unit = {
    Text(
        if (state.value.previewBusy) "Calculando…" else "Calcular com dados reais",
    )
}
