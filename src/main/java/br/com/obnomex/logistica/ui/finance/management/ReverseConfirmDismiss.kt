/*
 * Sets the shared confirmReverse flag to false without invoking any reversal callback.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class ReverseConfirmDismiss(
    private val confirmReverse: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmReverse.value = false
    }
}
