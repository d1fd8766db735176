/*
 * Confirm action that removes one package from the agency through the view model, then clears the
 * pending delete code.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class RemoveFromAgencyClick(
    private val viewModel: HubInventoryViewModel,
    private val code: String,
    private val confirmDeleteCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.removeFromAgency(code)
        confirmDeleteCode.value = null
    }
}
