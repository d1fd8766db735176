/*
 * Callback that switches the shared screen state to the finance screen.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class GoToFinance(private val screen: MutableState<Screen>) : () -> Unit {
    override fun invoke() { screen.setScreen(Screen.Finance) }
}
