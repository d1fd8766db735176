/*
 * Click handler for the general assign button: it refreshes drivers, clears code and driver, and
 * then sets the flag that shows the dialog.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class OpenAssignDialogAction(
    private val viewModel: HubInventoryViewModel,
    private val assignCode: MutableState<String>,
    private val assignDriverId: MutableState<String?>,
    private val showAssignDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshDrivers()
        assignCode.value = ""
        assignDriverId.value = null
        showAssignDialog.value = true
    }
}
