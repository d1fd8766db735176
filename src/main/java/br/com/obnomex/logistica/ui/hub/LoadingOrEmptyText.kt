/*
 * Shows the line that appears when a filter has no packages. The lazy-item class holds the State
 * object rather than a snapshot of it, so the text follows later state changes.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.obnomex.logistica.ui.management.managementMuted

private class LoadingOrEmptyText(
    private val state: State<HubInventoryUiState>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        // Reading state.value inside invoke subscribes this item to the state, so it recomposes
        // when ready flips.
        HubInventoryEmpty(state.value)
    }
}

/** Shown when a filter has no packages; reads as loading until the state is ready. */
@Composable
internal fun HubInventoryEmpty(uiState: HubInventoryUiState) {
    Text(
        text = if (!uiState.ready) "Carregando…" else "Nenhum pacote neste filtro.",
        modifier = Modifier.padding(vertical = 12.dp),
        color = managementMuted
    )
}
