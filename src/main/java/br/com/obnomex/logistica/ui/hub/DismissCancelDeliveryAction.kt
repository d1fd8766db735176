/*
 * Dismiss handler that sets the shared cancel-delivery code to null without calling the view
 * model.
 */
package br.com.obnomex.logistica.ui.hub

import androidx.compose.runtime.MutableState

private class DismissCancelDeliveryAction(
    private val confirmCancelDeliveryCode: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() = setConfirmCancelDeliveryCode(confirmCancelDeliveryCode, null)
}
