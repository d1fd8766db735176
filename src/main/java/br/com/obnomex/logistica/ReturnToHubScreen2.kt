/*
 * Private callback that sets screen to whatever hubReturnTo holds, such as HubMore after
 * HubMoreToDrivers ran.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class ReturnToHubScreen2(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = hubReturnTo.value
    }
}
