/*
 * Opens the driver reserves screen after recording PayConfig in hubReturnTo, so a callback that
 * later reads hubReturnTo leads back to pay configuration.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

internal class PayConfigToDriverReserves(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.PayConfig
        screen.value = Screen.DriverReserves
    }
}
