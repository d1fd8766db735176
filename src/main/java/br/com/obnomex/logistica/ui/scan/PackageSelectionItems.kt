/*
 * Adds one tappable row per package code to a lazy list, each showing a checkbox and the code, and
 * flips that code's membership in a shared selected-code set. The class is a function object that
 * is invoked with a LazyListScope. Each row reads selectedCodes when it is composed and writes a
 * new set back when tapped, so rows recompose when the state changes. All rows are disabled while
 * isProcessing is true.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Linhas da lista de códigos de pacote, cada uma alternando sua seleção. */
private class PackageSelectionItems(
    private val visibleCodes: List<String>,
    private val isProcessing: Boolean,
    private val selectedCodes: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The codes themselves are the item keys, so visibleCodes must not repeat a code, because
        // Compose rejects duplicate keys in a lazy list.
        scope.items(
            count = visibleCodes.size,
            key = { index -> visibleCodes[index] },
            contentType = { null }
        ) { index ->
            val code = visibleCodes[index]
            val selected = selectedCodes.value.contains(code)
            val isEnabled = !isProcessing
            // The lambda is remembered per code, and it reads selectedCodes.value when it is
            // called, so it always edits the current set. For example, toggling B on when the set
            // is {A} gives {A, B}. Adding a code that is already present, or removing one that is
            // absent, leaves the set as it was.
            val toggleSelection = remember(code) {
                { checked: Boolean ->
                    selectedCodes.value =
                        if (checked) selectedCodes.value + code else selectedCodes.value - code
                }
            }

            // The whole row is toggleable with a checkbox role, so a tap anywhere on the row flips
            // the selection.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        shape = RoundedCornerShape(10.dp)
                    )
                    .toggleable(
                        value = selected,
                        enabled = isEnabled,
                        role = Role.Checkbox,
                        onValueChange = toggleSelection
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null onCheckedChange makes the checkbox display only, so the row's toggleable
                // handles every click and forms a single accessibility target.
                Checkbox(
                    checked = selected,
                    onCheckedChange = null
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = code,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
