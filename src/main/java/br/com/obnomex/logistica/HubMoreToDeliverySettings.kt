/*
 * Navigation callback that stores HubMore as the hub return target, then switches the screen to
 * DeliverySettings.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToDeliverySettings(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.DeliverySettings
    }
}
