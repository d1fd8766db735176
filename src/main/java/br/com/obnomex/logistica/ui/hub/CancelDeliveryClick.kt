/*
 * Confirm action that cancels delivery of one package through the view model, then clears the
 * pending confirmation code.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

internal class CancelDeliveryClick(
    private val viewModel: HubInventoryViewModel,
    private val code: String,
    private val confirmCancelDeliveryCode: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelDelivery(code)
        confirmCancelDeliveryCode.value = null
    }
}
