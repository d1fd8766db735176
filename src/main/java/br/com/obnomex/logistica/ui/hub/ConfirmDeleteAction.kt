/*
 * Confirm handler that removes the captured code from the agency, then sets the shared
 * delete-confirmation state to null.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

private class ConfirmDeleteAction(
    private val viewModel: HubAuditViewModel,
    private val code: String,
    private val confirmDeleteCode: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.removeFromAgency(code)
        setConfirmDeleteCode(confirmDeleteCode, null)
    }
}
