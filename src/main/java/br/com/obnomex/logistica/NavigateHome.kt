package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

/**
 * Returns to Home regardless of the current screen, without touching hubReturnTo.
 */
private class NavigateHome(
    private val screen: MutableState<Screen>,
) : () -> Unit {
    override fun invoke() { screen.setScreen(Screen.Home) }
}
