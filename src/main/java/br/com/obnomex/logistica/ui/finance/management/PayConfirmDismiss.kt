/*
 * Sets the shared confirmPay flag to false without calling any payment callback.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class PayConfirmDismiss(
    private val confirmPay: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmPay.value = false
    }
}
