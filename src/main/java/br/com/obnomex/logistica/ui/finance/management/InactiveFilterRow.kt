/*
 * Draws two filter chips in a row that switch one shared showInactive flag between active-only and
 * all reserves. Both chips read the same boolean, one of them negated, so exactly one is selected
 * at a time. A click on either chip writes the flag through ShowActiveAction or ShowAllAction.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import br.com.obnomex.logistica.ui.management.ManagementFilterChip

/**
 * Active/All switch. The second chip's label shows how many inactive reserves exist.
 */
internal class InactiveFilterRow(
    private val inactiveCount: Int,
    private val showInactive: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each remember keeps one action instance across recompositions instead of building a
            // new one each time.
            ManagementFilterChip(
                text = "Ativos",
                selected = showInactive.value.not(),
                onClick = remember { ShowActiveAction(showInactive) },
            )
            ManagementFilterChip(
                text = "Todos (+$inactiveCount inativos)",
                selected = showInactive.value,
                onClick = remember { ShowAllAction(showInactive) },
            )
        }
    }
}
