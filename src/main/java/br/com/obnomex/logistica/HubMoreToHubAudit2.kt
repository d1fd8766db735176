/*
 * Private callback that saves HubMore as the hub return target, then sets the screen to HubAudit.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class HubMoreToHubAudit2(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.HubAudit
    }
}
