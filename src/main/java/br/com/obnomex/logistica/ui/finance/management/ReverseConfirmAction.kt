/*
 * Clears confirmReverse before calling onReverse, so the flag is already false even if onReverse
 * throws.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class ReverseConfirmAction(
    private val onReverse: () -> Unit,
    private val confirmReverse: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        confirmReverse.value = false
        onReverse()
    }
}
