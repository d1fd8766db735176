/*
 * Serves as the callback that sets the shared screen state back to Home on every call.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class HomeNavigation66(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.Home
    }
}
