/*
 * Serves as the callback that sets the shared screen state to the pay rules editing screen each
 * time it is invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

internal class PayConfigToPayRulesEdit(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.PayRulesEdit
    }
}
