/*
 * Confirm handler that cancels the captured delivery code through the view model.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

private class ConfirmCancelDeliveryAction(
    private val viewModel: HubAuditViewModel,
    private val code: String,
    private val confirmCancelDeliveryCode: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelDelivery(code)
        // The code was fixed at construction, so nulling the shared state afterwards cannot change
        // what was cancelled.
        setConfirmCancelDeliveryCode(confirmCancelDeliveryCode, null)
    }
}
