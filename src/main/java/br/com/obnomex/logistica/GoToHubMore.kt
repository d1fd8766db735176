/*
 * Callback that switches the shared screen state to Screen.HubMore.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class GoToHubMore(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() { screen.setScreen(Screen.HubMore) }
}
