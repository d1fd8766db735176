/*
 * Builds the hub audit list: one row per expected agency package, marked by whether its code is in
 * the checked set, then one warning row per unexpected code.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

private class HubAuditLazyListContent(
    private val state: State<HubAuditUiState>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        val expected = uiStateOf(state).agencyPackages
        lazyColumn.items(expected.size) { index ->
            val pkg = expected[index]
            // State is read inside the item lambda, so each row uses the checked set current when
            // it composes.
            val done = pkg.code in uiStateOf(state).checked
            Text(
                text = "${if (done) "✓" else "○"} ${pkg.code}",
                color = if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp
            )
        }
        val unexpected = uiStateOf(state).unexpected
        lazyColumn.items(unexpected.size) { index ->
            Text("⚠ ${unexpected.elementAt(index)}", color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
        }
    }
}

private fun uiStateOf(state: State<HubAuditUiState>): HubAuditUiState = state.value
