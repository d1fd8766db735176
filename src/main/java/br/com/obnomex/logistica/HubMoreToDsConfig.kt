/*
 * Records HubMore as the return target and then moves the shared screen state to DsConfig.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToDsConfig(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.DsConfig
    }
}
