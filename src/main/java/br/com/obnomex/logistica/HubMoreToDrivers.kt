/*
 * Sets the hub return target to HubMore before showing Drivers, so going back lands on HubMore.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToDrivers(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.Drivers
    }
}
