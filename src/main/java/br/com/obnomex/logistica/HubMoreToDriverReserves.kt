/*
 * Callback that marks HubMore as where ReturnToHubScreen should lead back, then shows the
 * DriverReserves screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToDriverReserves(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.DriverReserves
    }
}
