/*
 * Click handler that negates the shared expanded flag, so successive calls alternate between true
 * and false.
 */
package br.com.obnomex.logistica.ui.finance.management

import androidx.compose.runtime.MutableState

internal class DriverExtratoCardToggle(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
