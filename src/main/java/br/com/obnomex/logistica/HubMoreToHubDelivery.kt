/*
 * Marks HubMore as the screen to return to, then opens HubDelivery by writing the screen state.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToHubDelivery(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.HubDelivery
    }
}
