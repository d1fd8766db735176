/*
 * Private no-argument callback that sets the shared screen state to Home when invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class NavigateHome2(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.Home
    }
}
