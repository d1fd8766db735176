/*
 * Callback that opens the hub inventory after first recording home as the screen to return to from
 * there.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubInventoryNavigate(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.setHubReturnTo(Screen.Home)
        screen.setScreen(Screen.HubInventory)
    }
}
