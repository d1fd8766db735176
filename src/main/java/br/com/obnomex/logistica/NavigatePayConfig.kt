/*
 * Private no-argument callback that sets the current screen state to PayConfig when invoked.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class NavigatePayConfig(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.PayConfig
    }
}
