/*
 * Toggles one code in the shared selection: checked adds it and unchecked removes it, always
 * assigning a new set to the state.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class SetCodeSelected(
    private val code: String,
    private val selected: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selected.value =
            if (checked) {
                // Adding a code that is already present leaves the set equal, so duplicates never
                // arise.
                selected.value + code
            } else {
                selected.value - code
            }
    }
}
