/*
 * Copies the screen held in hubReturnTo into screen, e.g. HubMore after a HubMoreTo callback ran.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class ReturnToHubScreen(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = hubReturnTo.value
    }
}
