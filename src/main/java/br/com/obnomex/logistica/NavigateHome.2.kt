package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class NavigateHome(
    private val screen: MutableState<Screen>
) : () -> Unit {
    /**
     * Goes straight to Home without touching hubReturnTo.
     */
    override fun invoke() {
        screen.value = Screen.Home
    }
}
