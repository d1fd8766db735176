/*
 * Stores HubMore as the hub return target and then switches the current screen to HubPnr.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToHubPnr(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.HubPnr
    }
}
