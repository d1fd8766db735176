/*
 * Sets the shared confirmPay flag to true; PayConfirmDismiss and PaymentConfirmAction reset it.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class PayConfirmOpen(
    private val confirmPay: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmPay.value = true
    }
}
