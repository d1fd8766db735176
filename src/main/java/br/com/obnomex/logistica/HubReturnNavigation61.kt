/*
 * Serves as the callback that moves to whatever screen hubReturnTo holds when it is invoked, not
 * the one it held at construction.
 */
package br.com.obnomex.logistica

import androidx.compose.runtime.MutableState

private class HubReturnNavigation61(
    private val hubReturnTo: MutableState<Screen>,
    private val screen: MutableState<Screen>
) : () -> Unit {
    override fun invoke() {
        screen.value = hubReturnTo.value
    }
}
