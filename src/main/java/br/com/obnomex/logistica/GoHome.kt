/*
 * Callback that switches the shared screen state to the home screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class GoHome(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() { screen.setScreen(Screen.Home) }
}
