/*
 * No-argument callback that writes Subscription into the shared screen state each call.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

class NavigateSubscription(
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = Screen.Subscription
    }
}
