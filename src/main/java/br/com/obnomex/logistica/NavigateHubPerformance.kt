/*
 * No-argument callback that switches the current screen state to HubPerformance each call.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class NavigateHubPerformance(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.HubPerformance
    }
}
