/*
 * Callback that records HubMore in hubReturnTo, so a later return goes there, then shows
 * HubInventory.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToHubInventory(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.HubInventory
    }
}
