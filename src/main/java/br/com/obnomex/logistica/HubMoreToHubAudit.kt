/*
 * Navigation callback that stores HubMore in hubReturnTo and then changes the current screen to
 * HubAudit.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class HubMoreToHubAudit(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        hubReturnTo.value = Screen.HubMore
        screen.value = Screen.HubAudit
    }
}
