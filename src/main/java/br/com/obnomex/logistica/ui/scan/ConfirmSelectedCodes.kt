/*
 * Confirms a multi-select list by passing onConfirm the codes that are currently in the selected
 * set.
 */
package br.com.obnomex.logistica.ui.scan

import androidx.compose.runtime.MutableState

internal class ConfirmSelectedCodes(
    private val onConfirm: (List<String>) -> Unit,
    private val codes: List<String>,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Filtering codes keeps their original order and drops any selected entry that is not in
        // codes.
        onConfirm(codes.filter { selected.value.contains(it) })
    }
}
