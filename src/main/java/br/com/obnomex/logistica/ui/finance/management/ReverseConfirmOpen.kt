/*
 * Sets the shared confirmReverse flag to true; ReverseConfirmDismiss and ReverseConfirmAction set
 * it back to false.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class ReverseConfirmOpen(
    private val confirmReverse: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmReverse.value = true
    }
}
