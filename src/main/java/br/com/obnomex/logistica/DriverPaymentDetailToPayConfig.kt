/*
 * Serves as the callback that sets the shared screen state to the pay configuration screen each
 * time it is invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

internal class DriverPaymentDetailToPayConfig(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.PayConfig
    }
}
