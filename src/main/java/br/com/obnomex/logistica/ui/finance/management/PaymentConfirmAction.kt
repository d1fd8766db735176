/*
 * Confirm handler that clears confirmPay before calling onPay with the selected method, so the
 * flag is already false even if onPay throws.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class PaymentConfirmAction(
    private val onPay: (String) -> Unit,
    private val confirmPay: MutableState<Boolean>,
    private val selectedMethod: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        confirmPay.value = false
        onPay(selectedMethod.value)
    }
}
